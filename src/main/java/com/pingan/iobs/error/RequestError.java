package com.pingan.iobs.error;

import com.pingan.iobs.NetworkResponse;

/** A request that did not end in a usable reply; carries the server's reply when there was one. */
public class RequestError extends Exception {
    public final NetworkResponse networkResponse;

    /**
     * No reply exists, so networkResponse is null.
     */
    public RequestError(String message) {
        super(message);
        this.networkResponse = null;
    }

    /**
     * response may be null; RequestCallback reads it to classify the failure.
     */
    public RequestError(String message, NetworkResponse response) {
        super(message);
        this.networkResponse = response;
    }
}
