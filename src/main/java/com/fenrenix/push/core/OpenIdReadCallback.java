/*
 * When the read receipt upload succeeds, records the upload time and deletes the stored message
 * ids so they are not sent again. On failure the ids stay stored for a later OpenIdReadTask run.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StorageUtil;

/**
 * sdk 统计接口回调
 */
class OpenIdReadCallback implements HttpCallback {

    final OpenIdReadTask task;

    OpenIdReadCallback(OpenIdReadTask openIdTask) {
        this.task = openIdTask;
    }

    @Override
    public void requestError(int i, Exception ex) {
        LogUtils.error(PushManager2.TAG, ex.getMessage());
    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.error(PushManager2.TAG, "setOpenId response = " + response.toString());

        //保存上一次上传时间戳
        StorageUtil.putPreference("statis-openId-lastTime", System.currentTimeMillis());

        //清空openid数据
        PushStorage.remove("mpush_open_id");
    }
}
