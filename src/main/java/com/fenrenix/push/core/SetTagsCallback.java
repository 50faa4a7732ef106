/*
 * Applies the result of a tag add or remove request to the per-tag PushStorage keys and the shared
 * tag string, then notifies the optional callback. It is the only code here that marks a tag as
 * successful, which is what stops PushManager2.checkTags from resending that tag.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StorageUtil;

final class SetTagsCallback implements HttpCallback {
    final String[] tags;
    final boolean ifSet;
    final CustomerPushSetCallback callback;
    
    SetTagsCallback(String[] tags, boolean ifSet, CustomerPushSetCallback callback) {
        this.tags = tags;
        this.ifSet = ifSet;
        this.callback = callback;
    }

    @Override
    public void requestError(int error, Exception e) {
        LogUtils.error(PushManager2.TAG, e.getMessage());
        for (String t : tags) {
            LogUtils.debug(PushManager2.TAG, "set tag error: " + t);
        }
        // Without a callback the method returns here and stored tag state stays as it was, so a
        // tag marked failed stays queued for a resend.
        if (callback == null) {
            return;
        }
        for (String tag : tags) {
            if (ifSet) {
                // Removing the key lets the next setTags call mark the tag as pending again.
                PushStorage.remove("mpush_db_tag_" + tag);
                LogUtils.debug(PushManager2.TAG, "添加tag出现异常");
            } else {
                LogUtils.debug(PushManager2.TAG, "删除tag出现异常");
            }
        }
        callback.customerPushSetError(error, e.getMessage());
    }

    @Override
    public void requestSuccess(String msg) {
        for (String tag : tags) {
            LogUtils.debug(PushManager2.TAG, "set tag success: " + tag);
            if (ifSet) {
                PushStorage.putString("mpush_db_tag_" + tag, "mpush_db_tag_success");
                LogUtils.debug(PushManager2.TAG, "添加tag成功");
            } else {
                PushStorage.remove("mpush_db_tag_" + tag);
                LogUtils.debug(PushManager2.TAG, "删除tag成功");
            }
        }
        if (callback != null) {
            callback.customerPushSetSuccess(msg);
        }

        // Written after the callback, for both additions and removals; the value is whatever
        // syncTags last placed in tagsCache.
        StorageUtil.putPreference("mpush_shared_tags", (Object) PushManager2.tagsCache);
    }
}
