/*
 * Marks each requested tag that has no recorded status as failed, then calls
 * PushManager2.checkTags, which resends every tag carrying that failed marker as an addition.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

final class CheckTagsTask implements Runnable {
    final String[] tags;
    final Context context;
    final CustomerPushSetCallback callback;
    
    CheckTagsTask(String[] tags, Context context, CustomerPushSetCallback callback) {
        this.tags = tags;
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        for (String tag : tags) {
            String mpush_db_value = PushStorage.getString("mpush_db_tag_" + tag);
            // Tags already marked success or error keep their status; for example, a new tag vip
            // gets mpush_db_tag_vip set to mpush_db_tag_error so checkTags picks it up.
            if (StringUtils.isEmpty(mpush_db_value)) {
                PushStorage.putString("mpush_db_tag_" + tag, "mpush_db_tag_error");
            }
        }
        PushManager2.checkTags(context, callback);
    }
}
