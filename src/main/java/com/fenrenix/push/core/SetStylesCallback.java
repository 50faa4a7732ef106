package com.fenrenix.push.core;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushStorage;

/**
 * Like SetTagsCallback for message styles not to push, under the keys "no_push_msg_style_<style>".
 */
final class SetStylesCallback implements HttpCallback {
    final String[] styles;
    final boolean ifSet;
    final CustomerPushSetCallback callback;

    SetStylesCallback(String[] styles, boolean ifSet, CustomerPushSetCallback callback) {
        this.styles = styles;
        this.ifSet = ifSet;
        this.callback = callback;
    }

    @Override
    public void requestError(int error, Exception e) {
        LogUtils.error(PushManager2.TAG, "set no push styles err: " + e.getMessage());
        // With no callback the stored marks are left as they were, so the styles stay pending.
        if (callback == null) {
            return;
        }
        // A failed set removes the marks, so these styles are not left marked pending.
        if (ifSet) {
            for (String style : styles) {
                PushStorage.remove("no_push_msg_style_" + style);
            }
        }
        callback.customerPushSetError(error, e.getMessage());
    }

    @Override
    public void requestSuccess(String msg) {
        for (String style : styles) {
            if (ifSet) {
                // Success turns the pending mark into the success value; an unset removes the key.
                PushStorage.putString("no_push_msg_style_" + style, "mpush_db_msg_no_push_success");
            } else {
                PushStorage.remove("no_push_msg_style_" + style);
            }
        }
        if (callback != null) {
            callback.customerPushSetSuccess(msg);
        }
    }
}
