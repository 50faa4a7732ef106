package com.fenrenix.push.core;

import android.content.Context;
import android.os.Message;

import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;

/**
 * Uploads the first shown-message id of "mpush_show_id" and then tells the handler to drop it
 * (what 3, which runs the next round); with no id left it sends what 4.
 */
final class MessageLoopTask implements Runnable {
    final Context context;
    final MessageHandler handler;

    MessageLoopTask(Context context, MessageHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        String ids = PushStorage.getString("mpush_show_id");
        // Only the first id is taken: "a&b&" gives "a"; a null or empty store ends the loop.
        String id = ids == null ? "" : ids.split("&")[0];
        if (id.length() == 0) {
            handler.sendEmptyMessage(4);
            return;
        }
        PushHelper2.setPushEnabled(false);
        // The upload runs inline, so the drop message is sent only after the request has finished.
        new UploadMsgStatusTask(1, context, id).run();
        // The id goes out with a trailing "&", the separator of the stored list.
        handler.sendMessage(Message.obtain(handler, 3, id + "&"));
    }
}
