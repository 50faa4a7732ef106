package com.pingan.ai.net.http.callback;

import com.pingan.ai.net.http.model.HttpResponse;

/**
 * Outcome of an enqueued request, on the HTTP client's thread: onSuccess for a 2xx reply,
 * onFailure otherwise or when no reply came.
 */
public interface HttpCallback<T> {
    /**
     * Runs on an OkHttp dispatcher thread, not the main thread.
     */
    void onSuccess(HttpResponse<T> response);

    void onFailure(HttpResponse<T> response);
}
