/*
 * Handler bound to the looper it is given (the main looper when startMessageHandler creates it);
 * it turns push back on for message codes 3 and 4 and ignores every other code.
 */
package com.fenrenix.push.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

final class MessageHandler extends Handler {
    final Context context;
    
    MessageHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 3 also removes the text of msg.obj from the stored show-id string and starts a
            // new message loop; for example, ids a1b2 with obj a1 leave b2. If there are no ids or
            // no obj, the key is removed and no new loop starts.
            case 3:
                PushHelper2.setPushEnabled(true);
                Object obj1 = msg.obj;
                String ids = PushStorage.getString("mpush_show_id");
                if ((!(StringUtils.isEmpty(ids))) && (!(StringUtils.isEmpty(obj1)))) {
                    PushStorage.putString("mpush_show_id", ids.replace(obj1.toString(), ""));
                    PushManager2.startMessageHandler(context);
                } else {
                    PushStorage.remove("mpush_show_id");
                }
                break;
            case 4:
                PushHelper2.setPushEnabled(true);
                break;
        }
    }
}
