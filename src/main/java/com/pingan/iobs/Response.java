package com.pingan.iobs;

import com.pingan.iobs.error.RequestError;

import java.util.Map;

/** The parsed outcome of a request: a result (with the headers it came with) or an error. */
public final class Response<T> {
    public final T result;
    public final int statusCode;
    public final Map<String, String> headers;
    public final RequestError error;

    private Response(T result, int statusCode, Map<String, String> headers, RequestError error) {
        this.result = result;
        this.statusCode = statusCode;
        this.headers = headers;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Map<String, String> headers) {
        // A statusCode of -1 means the status was not recorded.
        return new Response<T>(result, -1, headers, null);
    }

    public static <T> Response<T> success(T result, int statusCode, Map<String, String> headers) {
        return new Response<T>(result, statusCode, headers, null);
    }

    public static <T> Response<T> error(RequestError error) {
        return new Response<T>(null, -1, null, error);
    }

    /**
     * Only error is tested, so error(null) yields a success whose result is null.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
