package com.ixreza.agent.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The agent's handler on the main thread: message 1 shows its text (obj) as a toast.
 */
final class MainHandler extends Handler {
    MainHandler() {
        // Bound to the main looper, since a toast needs a looper thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
        // Other message codes and a null obj are ignored.
        if (message.what == 1 && message.obj != null) {
            Toast.makeText(RequestSender.getAppContext(), String.valueOf(message.obj), Toast.LENGTH_LONG).show();
        }
    }
}
