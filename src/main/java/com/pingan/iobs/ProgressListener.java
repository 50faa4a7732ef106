package com.pingan.iobs;

/** Told by a request while it reads its body (downloads). */
public interface ProgressListener {
    /**
     * RequestQueue forwards both values to the request's Listener.onProgress.
     */
    void onProgress(Request<?> request, long total, long current);

    void onFinish(Request<?> request);
}
