package com.pingan.iobs.error;

import com.pingan.iobs.NetworkResponse;

/** The server answered with a status outside 2xx. */
public class ResponseException extends RequestError {
    public ResponseException(NetworkResponse response) {
        // The body is decoded with the platform charset into the message.
        super("HTTP " + response.statusCode + " " + new String(response.data), response);
    }
}
