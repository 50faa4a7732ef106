/*
 * A Handler on the given Looper: a message with what 1 runs the manager's pending broadcasts on
 * that looper's thread, and other codes go to the base Handler.
 */
package com.ixreza.agent.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {
    private BroadcastManager manager;

    MessageHandler(BroadcastManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.manager.executePendingBroadcasts();
                break;
            default:
                super.handleMessage(message);
        }
    }
}
