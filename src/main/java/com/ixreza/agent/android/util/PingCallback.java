/*
 * Runs one ping with the message's data bundle, then asks the ping to schedule the next one;
 * returning false lets the Handler's own handleMessage run as well.
 */
package com.ixreza.agent.android.util;

import android.os.Handler;
import android.os.Message;

final class PingCallback implements Handler.Callback {
    private NativeTcpPing ping;

    PingCallback(NativeTcpPing ping) {
        this.ping = ping;
    }

    @Override
    public final boolean handleMessage(Message message) {
        NativeTcpPing.runPing(this.ping, message.getData());
        this.ping.scheduleNextPing();
        return false;
    }
}
