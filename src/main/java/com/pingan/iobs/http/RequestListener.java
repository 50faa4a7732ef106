package com.pingan.iobs.http;

import com.pingan.iobs.NetworkResponse;

/** What an app hears from RequestManager; progress comes as (total, current). */
public interface RequestListener {
    void onSuccess(int statusCode, String body);

    void onProgress(double total, double current);

    /**
     * response is null when no server reply exists, e.g. for an invalid upload token.
     */
    void onError(String message, NetworkResponse response);
}
