package com.ixreza.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.VideoCallBean;
import com.ixreza.agent.android.harvest.media.MediaInfo;
import com.ixreza.agent.android.instrumentation.WebRTCInstrumentation;
import com.pingan.hapsdk.StatsReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 4: the live-stream hooks and the RTC stats hook, fed as the vendors' SDKs call them, reach the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStatsTest {
    @Test
    public void liveStreamAndVideoCallHooksReachTheUpload() throws Exception {
        AgentImpl agent = AgentHolder.instance;
        ReflectionHelpers.setField(agent, "settings", AgentConfig.getInstance());  // as the agent's start sets it
        AgentConfig.getInstance().setReportingEnabled(true);
        AgentConfig.getInstance().setReportMedia(true);
        AgentConfig.getInstance().setReportVideoCall(true);
        agent.getExtraCollector().startMonitor();
        agent.getAnrMonitor().start();

        MediaInfo.enterRoom("u1");
        MediaInfo.setPushInfo(new JSONObject("{\"url\":\"rtmp://127.0.0.1/live/s1?token=x\",\"streamId\":\"s1\",\"streamName\":\"s1\"}"));
        Thread.sleep(200);
        MediaInfo.onPublishQualityUpdate(1, "s1", 25, 800);
        Thread.sleep(200);
        MediaInfo.onErrorPush(3, "push broken");
        List<LiveStreamBean> streams = agent.getExtraCollector().drainStreams();
        assertEquals(1, streams.size());
        assertEquals("rtmp://127.0.0.1/live/s1", streams.get(0).mUrl);      // query stripped
        assertEquals(32003, streams.get(0).mLiveStreamRealTimeDataArray.get(1).mErrorCode);
        assertEquals(25, streams.get(0).mLiveStreamRealTimeDataArray.get(0).mFramesPerSecond);

        WebRTCInstrumentation.setRoomID("room-9");
        WebRTCInstrumentation.setPhone("13800000000");
        WebRTCInstrumentation.joinMeeting("room-9");
        for (int i = 1; i <= 2; i++) {
            WebRTCInstrumentation.onComplete(new StatsReport[]{
                    new StatsReport("ssrc_1_send", "ssrc", 1000.0 * i, new StatsReport.Value[]{
                            new StatsReport.Value("mediaType", "video"), new StatsReport.Value("bytesSent", "" + 50000 * i),
                            new StatsReport.Value("packetsSent", "" + 100 * i), new StatsReport.Value("packetsLost", "0"),
                            new StatsReport.Value("googFrameRateSent", "15"), new StatsReport.Value("googRtt", "40")})});
        }
        Thread.sleep(200);
        List<VideoCallBean> calls = agent.getAnrMonitor().buildCallBeans();
        assertEquals(1, calls.size());
        assertEquals("room-9", calls.get(0).mRoomId);
        assertEquals(200, calls.get(0).mPackets);
        int last = calls.get(0).mVideoCallRealTimeDataBeans.size() - 1;
        assertEquals(400, calls.get(0).mVideoCallRealTimeDataBeans.get(last).mBitrate);  // 50000 B in 1 s, kbit/s
        assertEquals(40, calls.get(0).mVideoCallRealTimeDataBeans.get(last).mRoundTripTime);

        // video call reporting turned off and on again by the config: the collector collects again, each record once
        agent.getAnrMonitor().stop();
        agent.getAnrMonitor().start();
        WebRTCInstrumentation.switchCamera();                                  // an event, no stream samples
        calls = agent.getAnrMonitor().buildCallBeans();
        assertEquals(1, calls.size());
        assertEquals(1, calls.get(0).mVideoCallRealTimeDataBeans.size());
        assertEquals(0, agent.getAnrMonitor().buildCallBeans().size());       // not reported again
    }
}
