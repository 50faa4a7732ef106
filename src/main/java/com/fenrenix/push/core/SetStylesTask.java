package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

/**
 * Like CheckTagsTask for message styles not to push: marks each new style pending, then resends
 * every pending one.
 */
final class SetStylesTask implements Runnable {
    final String[] styles;
    final Context context;
    final CustomerPushSetCallback callback;

    SetStylesTask(String[] styles, Context context, CustomerPushSetCallback callback) {
        this.styles = styles;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        for (String style : styles) {
            // Styles already marked, pending or succeeded, keep their value.
            if (StringUtils.isEmpty(PushStorage.getString("no_push_msg_style_" + style))) {
                PushStorage.putString("no_push_msg_style_" + style, "mpush_db_msg_no_push_error");
            }
        }
        // Runs after the marking so the new styles are among those sent.
        PushManager2.checkNoPushErrors(context, callback);
    }
}
