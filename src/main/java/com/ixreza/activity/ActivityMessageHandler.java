/*
 * Runs ActivityHandler work on a looper thread. Each message carries an activity name and a
 * millisecond time in its data bundle, and its what code picks the action: 8 for start, 9 for
 * pause, 10 for an upload.
 */
package com.ixreza.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ixreza.agent.android.util.LooperHandler;

final class ActivityMessageHandler extends LooperHandler {

    private ActivityHandler tracker;

    ActivityMessageHandler(ActivityHandler activityHandler, Looper looper) {
        super(looper);
        tracker = activityHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages that arrive while the handler has no agentImpl are dropped without reaching
        // super.handleMessage.
        if (tracker.agentImpl != null) {
            Bundle bd = msg.getData();
            String acName = bd.getString("acName");
            long acTimeMs = bd.getLong("acTimeMs");
            switch (msg.what) {
                case 8:
                    tracker.handleActivityStart(acName, acTimeMs);
                    break;
                case 9:
                    tracker.handleActivityPause(acName, acTimeMs);
                    break;
                case 10:
                    // Blocks this looper thread for 500 ms before uploading, which delays any
                    // messages queued behind this one.
                    SystemClock.sleep(500l);
                    tracker.agentImpl.getSdkComm().uploadData(1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
