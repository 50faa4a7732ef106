/*
 * Relays the uid upload result to the caller's callback, if one was given. Errors pass on the
 * request code and the exception message. Any success is reported as "200", whatever the response
 * body says.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

/**
 * 上传回调
 */

class UidUploadCallback implements HttpCallback {

    final UidUploadTask task;

    UidUploadCallback(UidUploadTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int i, Exception ex) {

        LogUtils.error(PushManager2.TAG, "uploadUid error : " + ex.getMessage());

        if (task.callback != null) {
            task.callback.customerPushSetError(i, ex.getMessage());
        }
    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.info(PushManager2.TAG, "uploadUid == " + response);

        if (task.callback != null) {
                task.callback.customerPushSetSuccess("200");
        }
    }
}
