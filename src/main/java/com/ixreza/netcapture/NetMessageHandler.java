/*
 * Runs on the looper it is given and routes message code 0 to handleDnsEvent and code 1 to
 * handleSocketEvent, matching the codes NetDataHandler posts; other codes are ignored.
 */
package com.ixreza.netcapture;

import android.os.Looper;
import android.os.Message;

import com.ixreza.agent.android.util.LooperHandler;

final class NetMessageHandler extends LooperHandler {
    private NetDataHandler owner;

    public NetMessageHandler(NetDataHandler dataHandler, Looper looper) {
        super(looper);
        this.owner = dataHandler;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 0) {
            this.owner.handleDnsEvent(message.obj);
        } else if (message.what == 1) {
            this.owner.handleSocketEvent(message.obj);
        }
    }
}
