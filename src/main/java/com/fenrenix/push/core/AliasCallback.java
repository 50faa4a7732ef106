/*
 * Reports the result of an alias request started by AliasTask to that task's optional callback,
 * logging along the way.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.StorageUtil;

class AliasCallback implements HttpCallback {
    final AliasTask task;
    
    AliasCallback(AliasTask task) {
        this.task = task;
    }
    
    @Override
    public void requestError(int error, Exception e) {
        LogUtils.error(PushManager2.TAG, e.getMessage());
        String errorMsg = e.getMessage();
        if (task.callback != null)
            task.callback.customerPushSetError(error, errorMsg);
    }

    @Override
    public void requestSuccess(String msg) {
        LogUtils.debug(PushManager2.TAG, "alias success");
        // The alias is stored only on success, so setAlias skips resending the same alias within
        // the hour; a failed request leaves the old value, and the next call with this alias sends
        // again.
        StorageUtil.putPreference("mpush_shared_alias", (Object) task.alias);
        if (task.callback == null) {
            return;
        }
        task.callback.customerPushSetSuccess("set alias response is:" + msg);
    }
}
