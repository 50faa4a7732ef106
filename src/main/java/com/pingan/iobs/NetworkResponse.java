package com.pingan.iobs;

import java.util.Map;

/** A server reply as read off the wire: status code, body bytes and headers. */
public final class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    /**
     * data and headers are kept as given. RequestQueue always passes a non-null data array.
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
