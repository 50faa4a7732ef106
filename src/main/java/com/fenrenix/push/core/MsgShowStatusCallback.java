/*
 * Receives the result of an UploadMsgStatusTask request and only logs it. A failed upload of
 * message display status is neither retried nor stored.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

/**
 * sdk 统计接口回调
 */
class MsgShowStatusCallback implements HttpCallback {

    final UploadMsgStatusTask task;

    MsgShowStatusCallback(UploadMsgStatusTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int i, Exception ex) {

        LogUtils.logError(PushManager2.TAG, "msg show status error:"+i, ex);

    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.debug(PushManager2.TAG, "msg show status upload success ...");

    }
}
