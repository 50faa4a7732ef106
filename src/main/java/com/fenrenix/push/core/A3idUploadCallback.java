/*
 * Completion handler for the a3id upload. Both outcomes are only logged, so a failed upload is
 * neither retried nor recorded anywhere here.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

/**
 * 上传回调
 */

class A3idUploadCallback implements HttpCallback {

    final A3idUploadTask task;

    A3idUploadCallback(A3idUploadTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int i, Exception ex) {

        LogUtils.logError(PushManager2.TAG, "uploadA3id err: " + i, ex);

    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.info(PushManager2.TAG, "uploadA3id done: " + response);
    }
}
