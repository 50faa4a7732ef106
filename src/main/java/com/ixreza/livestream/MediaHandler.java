/*
 * Runs on the monitor's media looper and turns message codes into calls back into
 * LiveStreamMonitor, so all sampling and stream starts happen on that one thread. Code 1 samples
 * the current stream and code 2 samples the stream whose id is the payload. Codes 3 and 4 start a
 * played stream and a remote stream from a JSON payload. Other codes are ignored.
 */
package com.ixreza.livestream;

import android.os.Looper;
import android.os.Message;

import com.ixreza.agent.android.util.LooperHandler;

import org.json.JSONObject;

final class MediaHandler extends LooperHandler {
    private LiveStreamMonitor owner;

    MediaHandler(LiveStreamMonitor liveStreamMonitor, Looper looper) {
        super(looper);
        this.owner = liveStreamMonitor;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                LiveStreamMonitor.sampleCurrentStream(this.owner);
                break;
            }
            case 2: {
                LiveStreamMonitor.sampleStream(this.owner, (String) message.obj);
                break;
            }
            case 3: {
                LiveStreamMonitor.startPlayStream(this.owner, (JSONObject) message.obj);
                break;
            }
            case 4: {
                LiveStreamMonitor.startRemoteStream(this.owner, (JSONObject) message.obj);
                break;
            }
            default: {
                break;
            }
        }
        super.handleMessage(message);
    }
}
