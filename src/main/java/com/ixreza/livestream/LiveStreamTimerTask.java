/*
 * Repeating timer job for one remote stream. Each run posts message 2 with the stream id to the
 * monitor's handler, so sampling runs on the media thread, and once handler is null the runs post
 * nothing.
 */
package com.ixreza.livestream;

import android.os.Message;

import java.util.TimerTask;

final class LiveStreamTimerTask extends TimerTask {
    private LiveStreamMonitor owner;
    private String streamId;

    LiveStreamTimerTask(LiveStreamMonitor liveStreamMonitor, String string) {
        this.owner = liveStreamMonitor;
        this.streamId = string;
    }

    @Override
    public final void run() {
        if (this.owner.handler != null) {
            Message message = this.owner.handler.obtainMessage(2, this.streamId);
            this.owner.handler.sendMessage(message);
        }
    }
}
