/*
 * Runs on the media tracker's worker looper and turns its message codes into work: 3 begins a push
 * stream, 1 appends a push sample read from MediaInfo to realTimeData, and 2 appends a play sample
 * to the list for the tracker's current streamKey. Cases 1 and 2 post themselves again one second
 * later while the tracker still has a handler, so each forms a one-second sampling loop that ends
 * when the tracker removes the message or stop clears its handler.
 */
package com.ixreza.livestream;

import android.os.Looper;
import android.os.Message;

import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.agent.android.harvest.media.MediaInfo;
import com.ixreza.agent.android.util.LooperHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LiveStreamHandler extends LooperHandler {

    private LiveStreamMediaTracker owner;

    LiveStreamHandler(LiveStreamMediaTracker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }


    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                owner.beginStream((String) msg.obj);
                break;
            case 1:
                final LiveStreamRealTimeDataBean one = new LiveStreamRealTimeDataBean();
                one.mFramesPerSecond = MediaInfo.getLiveFps();
                one.mBitrate = MediaInfo.getLiveBitrate();
                one.mTimeStamp = System.currentTimeMillis();
                one.mErrorCode = 0;
                owner.realTimeData.add(one);
                if (owner.handler != null)
                    owner.handler.sendEmptyMessageDelayed(1, 1000L);
                break;
            case 2:
                final LiveStreamRealTimeDataBean two = new LiveStreamRealTimeDataBean();
                two.mFramesPerSecond = MediaInfo.getPlayFps();
                // The play bitrate is the last positive value the tracker took from a status
                // message 9, not a MediaInfo reading.
                two.mBitrate = owner.playBitrate;
                two.mTimeStamp = System.currentTimeMillis();
                two.mErrorCode = 0;
                // Samples are filed under whatever streamKey holds when the message runs, so
                // changing the key redirects later samples.
                if (owner.realTimeDataByStream.containsKey(owner.streamKey)) {
                    owner.realTimeDataByStream.get(owner.streamKey).add(two);
                } else {
                    final List<LiveStreamRealTimeDataBean> list = Collections.synchronizedList(new ArrayList());
                    list.add(two);
                    owner.realTimeDataByStream.put(owner.streamKey, list);
                }
                if (owner.handler != null)
                    owner.handler.sendEmptyMessageDelayed(2, 1000L);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
