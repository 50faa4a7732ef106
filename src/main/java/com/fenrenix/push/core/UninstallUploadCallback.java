/*
 * On success, removes the stored list of uninstalled packages so it is not sent again. Failure
 * keeps the list for the next UninstallUploadTask run.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.PushStorage;

/**
 * sdk 统计接口回调
 */
class UninstallUploadCallback implements HttpCallback {

    final UninstallUploadTask task;

    UninstallUploadCallback(UninstallUploadTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int i, Exception ex) {

    }

    @Override
    public void requestSuccess(String response) {

        //清空本地配置文件中的已卸载应用列表
        PushStorage.remove("uninstall_package_upload");

    }
}
