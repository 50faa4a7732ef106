package com.pingan.iobs.exception;

import com.pingan.iobs.NetworkResponse;

/** A failed request as the callbacks see it; responseInfo is the server's reply, if any. */
public class RequestException extends Exception {
    /**
     * Public and mutable: RequestCallback.onError sets it after construction, and it is null when
     * there was no reply.
     */
    public NetworkResponse responseInfo;

    public RequestException(String message) {
        super(message);
    }
}
