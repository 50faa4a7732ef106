/*
 * Logs the outcome of a location upload. Neither success nor failure changes stored state or calls
 * anything else.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

final class LocationUploadCallback implements HttpCallback {

    LocationUploadCallback() {
    }

    @Override
    public void requestError(int i, Exception ex) {

        LogUtils.logError(PushManager2.TAG, "upload location err: " + i, ex);
    }

    @Override
    public void requestSuccess(String response) {

        LogUtils.debug(PushManager2.TAG, "upload location done: " + response);

    }
}
