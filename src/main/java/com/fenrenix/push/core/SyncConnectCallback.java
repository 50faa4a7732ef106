/*
 * Fills a caller-owned PushStatus from the gateway's reply text, which must be exactly two
 * colon-separated parts. For example, ok:200 sets message ok and code 200; any other shape leaves
 * the status unchanged, and errors are only printed.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

final class SyncConnectCallback implements HttpCallback {
    final PushStatus result;
    
    SyncConnectCallback(PushStatus result) {
        this.result = result;
    }

    @Override
    public void requestError(int error, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void requestSuccess(String msg) {
        LogUtils.info(PushManager2.TAG, "syncConnect == " + msg);
        String[] items = msg.split(":");
        if (items.length == 2) {
            result.message = items[0];
            // A non-numeric second part makes Integer.valueOf throw NumberFormatException.
            result.code = Integer.valueOf(items[1]);
        }
    }
}
