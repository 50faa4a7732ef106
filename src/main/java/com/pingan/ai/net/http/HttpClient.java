package com.pingan.ai.net.http;

import com.pingan.ai.net.http.model.HttpHeaders;
import com.pingan.ai.net.http.request.PostRequest;

/**
 * Entry of the face SDK's HTTP requests; the headers set here go with every request.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private volatile HttpHeaders headers = new HttpHeaders();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void setHeaders(HttpHeaders headers) {
        // Replaces the whole set. Requests read it when enqueued, not when created.
        this.headers = headers;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
