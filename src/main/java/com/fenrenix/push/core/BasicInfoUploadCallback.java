/*
 * Handles the result of the basic info upload. Only success changes state, by storing the upload
 * time and resetting the stored error value to 0. Failure is just logged.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.StorageUtil;

final class BasicInfoUploadCallback implements HttpCallback {

    @Override
    public void requestError(int i, Exception ex) {

        LogUtils.logError(PushManager2.TAG, "upload basic info err: " + i, ex);
    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.debug(PushManager2.TAG, "upload basic info done: " + response);

        //保存上一次上传时间戳
        StorageUtil.putPreference("statis-set-lastTime", System.currentTimeMillis());

        //清空，上一次失败记录
        StorageUtil.putPreference("mpush_shared_line_error", 0);
    }
}
