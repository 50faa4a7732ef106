package com.fenrenix.push.net;

public interface HttpCallback {
    /**
     * code is the HTTP status, or -1 when the request failed before a status was read.
     */
    void requestError(int code, Exception e);

    void requestSuccess(String response);
}
