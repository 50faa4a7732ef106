package com.pingan.iobs.exception;

/** A failure that another host would give again (the server refused the request: 4xx). */
public class NonRetryableException extends RequestException {
    /**
     * RequestCallback.onError creates this for replies with status 400–499.
     */
    public NonRetryableException(String message) {
        super(message);
    }
}
