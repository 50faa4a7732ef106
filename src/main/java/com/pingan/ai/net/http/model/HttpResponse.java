package com.pingan.ai.net.http.model;

/**
 * A reply: its HTTP status (0 when none came) and body.
 */
public class HttpResponse<T> {
    /**
     * 0 with a null body means the request failed before any reply.
     */
    private final int statusCode;
    private final T body;

    public HttpResponse(int statusCode, T body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getBody() {
        return body;
    }
}
