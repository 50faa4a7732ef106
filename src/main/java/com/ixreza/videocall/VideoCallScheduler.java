package com.ixreza.videocall;

import com.ixreza.agent.android.comm.data.VideoCallRealTimeDataBean;
import com.ixreza.rtcstats.StatsRecord;

import java.util.List;

/**
 * Feeds the video call collector while it runs: the stream samples the RTC SDK reports, and the call's events
 * (join, leave, network type, camera, microphone, speaker, errors) as real-time records.
 */
final class VideoCallScheduler {
    /** Event codes of the real-time records. */
    static final int EVENT_JOIN = 1;
    static final int EVENT_LEAVE = 2;
    static final int EVENT_NET_TYPE = 3;
    static final int EVENT_SWITCH_CAMERA = 4;
    static final int EVENT_MICROPHONE_ON = 5;
    static final int EVENT_MICROPHONE_OFF = 6;
    static final int EVENT_SPEAKER_ON = 7;
    static final int EVENT_SPEAKER_OFF = 8;

    /**
     * Null before start and after stop, and every method then drops its input. Each method reads
     * it once into a local, so a concurrent stop cannot null it midway.
     */
    private volatile VideoCallStatsCollector collector;

    void start(VideoCallStatsCollector collector) {
        this.collector = collector;
    }

    void stop() {
        this.collector = null;
    }

    void addSamples(List<StatsRecord> samples) {
        VideoCallStatsCollector target = collector;
        if (target == null || samples == null) {
            return;
        }
        for (StatsRecord sample : samples) {
            if (sample != null) {
                target.samples.add(sample);
                // Only video samples with a positive width update the frame size, so audio samples
                // and zero-width samples keep the last size seen.
                if ("video".equals(sample.getMediaType()) && sample.getFrameWidth() > 0) {
                    ReportHelper.frameWidth = sample.getFrameWidth();
                    ReportHelper.frameHeight = sample.getFrameHeight();
                }
            }
        }
    }

    void flush() {
        // Records a join event with count 1.
        event(EVENT_JOIN, 1);
    }

    void reset() {
        // Records a leave event.
        event(EVENT_LEAVE, 1);
    }

    /** The local network type changed; the count carries the type. */
    void setMode(int mode) {
        event(EVENT_NET_TYPE, mode);
    }

    void stopReporting() {
        // Records a camera switch event.
        event(EVENT_SWITCH_CAMERA, 1);
    }

    void setEnabled(boolean microphone) {
        event(microphone ? EVENT_MICROPHONE_ON : EVENT_MICROPHONE_OFF, 1);
    }

    void setDebugMode(boolean speaker) {
        event(speaker ? EVENT_SPEAKER_ON : EVENT_SPEAKER_OFF, 1);
    }

    void setErrorCode(int code) {
        // An error record carries only the time and the code, with no event.
        VideoCallStatsCollector target = collector;
        if (target != null) {
            VideoCallRealTimeDataBean bean = new VideoCallRealTimeDataBean();
            bean.mTimeStamp = System.currentTimeMillis();
            bean.mErrorCode = code;
            target.addRealTimeData(bean);
        }
    }

    private void event(int event, int count) {
        VideoCallStatsCollector target = collector;
        if (target != null) {
            VideoCallRealTimeDataBean bean = new VideoCallRealTimeDataBean();
            bean.mTimeStamp = System.currentTimeMillis();
            bean.mEvent = event;
            bean.mCount = count;
            target.addRealTimeData(bean);
        }
    }
}
