/*
 * Passes the result of the push-ignore request to the IgnoreTask's optional callback; the server
 * message is appended to the success text, and nothing is stored in either case.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

class IgnoreCallback implements HttpCallback {
    final IgnoreTask task;
    
    IgnoreCallback(IgnoreTask task) {
        this.task = task;
    }
    
    @Override
    public void requestError(int error, Exception e) {
        String errorMsg = e.getMessage();
        LogUtils.error(PushManager2.TAG, "ignore set err: " + e.getMessage());
        // With a null callback, a failure shows up only in the log.
        if (task.callback != null)
            task.callback.customerPushSetError(error, errorMsg);
    }

    @Override
    public void requestSuccess(String msg) {
        LogUtils.debug(PushManager2.TAG, "ignore success" + msg);
        if (task.callback != null) {
            task.callback.customerPushSetSuccess("ignore success" + msg);
        }
    }
}
