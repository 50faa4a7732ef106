/*
 * Collects per-call media statistics and turns them into VideoCallBean reports. Timed StatsRecord
 * samples build up in samples and event entries in realTimeData. buildCallBeans groups the samples
 * by direction and media type into up to four beans, computes packet and bitrate deltas against
 * the last sample seen for each stream, and averages the per-sample entries unless a low frame
 * rate or an error entry calls for full detail. Both buffers are cleared after each build, while
 * the four last-sample fields persist across builds as delta baselines until reset() is called.
 * The static methods forward to the shared VideoCallSchedulerHolder.INSTANCE scheduler, which
 * start() binds to this collector.
 */
package com.ixreza.videocall;

import com.ixreza.agent.android.comm.data.VideoCallBean;
import com.ixreza.agent.android.comm.data.VideoCallRealTimeDataBean;
import com.ixreza.rtcstats.StatsRecord;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  视频通话数据采集
 */
public final class VideoCallStatsCollector extends BaseModule {

    /**
     * Set by reset() and consumed at the end of the next buildCallBeans, which then drops the four
     * baselines; being static, it applies to whichever collector builds next.
     */
    private static boolean resetPending = false;

    private VideoCallScheduler scheduler;

    /**
     * Package-visible list read and then cleared by buildCallBeans; the synchronized wrapper
     * guards single calls, and the clear takes its lock explicitly.
     */
    List<StatsRecord> samples = Collections.synchronizedList(new ArrayList<StatsRecord>());   // 定时采样数据

    /**
     * These baselines persist across builds, so the first sample of a stream in a new build gets
     * its real-time entry computed against the previous build's last sample.
     */
    private StatsRecord lastSendAudio = null;       // 上一次发送的音频采样数据
    private StatsRecord lastReceiveAudio = null;    // 上一次接收的音频采样数据
    private StatsRecord lastSendVideo = null;       // 上一次发送的视频采样数据
    private StatsRecord lastReceiveVideo = null;    // 上一次接收的视频采样数据

    /**
     * Event entries added through addRealTimeData; hasRealTimeError scans them, and buildCallBeans
     * attaches them to one bean and then clears them.
     */
    private Queue<VideoCallRealTimeDataBean> realTimeData = new ConcurrentLinkedQueue<VideoCallRealTimeDataBean>();


    public VideoCallStatsCollector(final AgentImpl agentImpl) {
        super(agentImpl);
    }

    /**
     * 启动采集
     *
     * @return
     */
    public final boolean start() {
        // Only the first start after construction or after stop() binds the shared scheduler to
        // this collector; repeated calls only return true.
        synchronized (this) {
            if (!running) {
                if (scheduler == null) {
                    scheduler = VideoCallSchedulerHolder.INSTANCE;
                }

                scheduler.start(this);
                running = true;
            }

            return true;
        }
    }

    /**
     * 停止采集
     *
     * @return
     */
    public final boolean stop() {
        // running is reset here, so a later start() restarts the scheduler.
        synchronized (this) {
            if (scheduler != null) {
                scheduler.stop();
                scheduler = null;
            }
            running = false;
        }
        return true;
    }

    /**
     * 构建数据载体 {@code List<VideoCallBean>}
     * <p/>
     * 注：线程安全
     *
     * @return
     */
    public final synchronized List<VideoCallBean> buildCallBeans() {
        // Set when a non-first video sample's frame rate is at or below getPingMax(); together
        // with hasError it keeps per-sample detail instead of averages.
        boolean needDebugInfo = false;

        List<VideoCallBean> calls = new ArrayList<VideoCallBean>();
        // One bean per stream: rs receive audio, rv receive video, ss send audio, sv send video.
        VideoCallBean rs = null;
        VideoCallBean rv = null;
        VideoCallBean ss = null;
        VideoCallBean sv = null;

        // Evaluated before any buffer is cleared; only the sample path below uses it.
        boolean hasError = hasRealTimeError();
        // With no samples, pending event entries are still reported in one bean stamped with the
        // current time, taking room, user and frame size from ReportHelper; with neither, the list
        // comes back empty.
        if (samples == null || samples.isEmpty()) {
            if (realTimeData != null && !realTimeData.isEmpty()) {
                VideoCallBean videoCallBean = new VideoCallBean();
                videoCallBean.mTimeStamp = System.currentTimeMillis();
                videoCallBean.mRoomId = ReportHelper.getRoomId();
                videoCallBean.mUserId = ReportHelper.getPhone();
                videoCallBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                videoCallBean.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
                videoCallBean.mVideoCallRealTimeDataBeans.addAll(realTimeData);

                // Fixed counters of one packet and no loss; the type codes match the loop below,
                // where media type 1 is video and transfer type 1 is send.
                videoCallBean.mPackets = 1;
                videoCallBean.mPackageLost = 0;

                videoCallBean.mFrameWidth = ReportHelper.frameWidth;
                videoCallBean.mFrameHeight = ReportHelper.frameHeight;
                videoCallBean.mMediaType = 1;
                videoCallBean.mTransferType = 1;

                calls.add(videoCallBean);

                synchronized (realTimeData) {
                    realTimeData.clear();
                }
            }

            return calls;
        }

        // Samples are processed in list order; null entries and unmatched direction or media type
        // strings are skipped.
        for (StatsRecord r : samples) {
            if (r != null) {
                if (r.getDirection().equals("send")) {
                    if (r.getMediaType().equals("audio")) { // 发送音频采样数据
                        // The first send-audio sample seeds the bean with its cumulative counts,
                        // and later ones add clamped deltas: packetsSent 100, 150, 140 gives 100 +
                        // 50 + 0 = 150.
                        if (ss == null) {
                            ss = new VideoCallBean();
                            ss.mTimeStamp = r.getTimestamp();
                            ss.mRoomId = r.getRoomId();
                            ss.mUserId = r.getPhone();
                            ss.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                            ss.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
                            ss.mPackets = r.getPacketsSent();
                            ss.mPackageLost = r.getPacketsLost();
                            ss.mMediaType = 2;
                            ss.mTransferType = 1;
                        } else {
                            ss.mPackets += packetDelta(r, lastSendAudio);
                            ss.mPackageLost += packetLossDelta(r, lastSendAudio);
                        }
                        // toRealTimeData must see the previous baseline, so lastSendAudio is
                        // updated only after this call.
                        ss.mVideoCallRealTimeDataBeans.add(toRealTimeData(r, lastSendAudio));
                        lastSendAudio = r;
                    } else if (r.getMediaType().equals("video")) { // 发送视频采样数据
                        if (sv == null) {
                            sv = new VideoCallBean();
                            sv.mTimeStamp = r.getTimestamp();
                            sv.mRoomId = r.getRoomId();
                            sv.mUserId = r.getPhone();
                            sv.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                            sv.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
                            sv.mPackets = r.getPacketsSent();
                            sv.mPackageLost = r.getPacketsLost();
                            sv.mMediaType = 1;
                            sv.mTransferType = 1;
                            sv.mFrameWidth = r.getFrameWidth();
                            sv.mFrameHeight = r.getFrameHeight();

                            // Pending event entries are attached only to the send-video bean, and
                            // only when it is first created in this build.
                            if (realTimeData != null && !realTimeData.isEmpty()) {
                                sv.mVideoCallRealTimeDataBeans.addAll(realTimeData);
                            }
                        } else {
                            sv.mPackets += packetDelta(r, lastSendVideo);
                            sv.mPackageLost += packetLossDelta(r, lastSendVideo);

                            // The frame-rate check runs only for non-first video samples; a single
                            // hit forces detailed output for all four beans.
                            if (r.getFrameRate() <= agentConfig.getConfig().getPingMax()) {
                                needDebugInfo = true;

                                AgentConfig.sink.info("video send fps : " + r.getFrameRate());
                            }
                        }

                        sv.mVideoCallRealTimeDataBeans.add(toRealTimeData(r, lastSendVideo));
                        lastSendVideo = r;
                    }
                } else if (r.getDirection().equals("receive")) {
                    // Receive streams count getPacketsReceived instead of getPacketsSent and
                    // otherwise mirror the send branches, with transfer type 2.
                    if (r.getMediaType().equals("audio")) { // 接收音频采样数据
                        if (rs == null) {
                            rs = new VideoCallBean();
                            rs.mTimeStamp = r.getTimestamp();
                            rs.mRoomId = r.getRoomId();
                            rs.mUserId = r.getPhone();
                            rs.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                            rs.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
                            rs.mPackets = r.getPacketsReceived();
                            rs.mPackageLost = r.getPacketsLost();
                            rs.mMediaType = 2;
                            rs.mTransferType = 2;
                        } else {
                            rs.mPackets += packetDelta(r, lastReceiveAudio);
                            rs.mPackageLost += packetLossDelta(r, lastReceiveAudio);
                        }
                        rs.mVideoCallRealTimeDataBeans.add(toRealTimeData(r, lastReceiveAudio));
                        lastReceiveAudio = r;
                    } else if (r.getMediaType().equals("video")) { // 接收视频采样数据
                        if (rv == null) {
                            rv = new VideoCallBean();
                            rv.mTimeStamp = r.getTimestamp();
                            rv.mRoomId = r.getRoomId();
                            rv.mUserId = r.getPhone();
                            rv.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                            rv.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
                            rv.mPackets = r.getPacketsReceived();
                            rv.mPackageLost = r.getPacketsLost();
                            rv.mMediaType = 1;
                            rv.mTransferType = 2;
                            rv.mFrameWidth = r.getFrameWidth();
                            rv.mFrameHeight = r.getFrameHeight();
                        } else {
                            rv.mPackets += packetDelta(r, lastReceiveVideo);
                            rv.mPackageLost += packetLossDelta(r, lastReceiveVideo);

                            if (r.getFrameRate() <= agentConfig.getConfig().getPingMax()) {
                                needDebugInfo = true;

                                AgentConfig.sink.info("video recv fps : " + r.getFrameRate());
                            }
                        }
                        rv.mVideoCallRealTimeDataBeans.add(toRealTimeData(r, lastReceiveVideo));
                        lastReceiveVideo = r;
                    }
                }
            }
        }

        // Averaging collapses each bean's entries into one mean entry; a null bean stays null.
        if (!needDebugInfo && !hasError) {
            ss = aggregate(ss);
            sv = aggregate(sv);
            rs = aggregate(rs);
            rv = aggregate(rv);
        }

        // Output order is send video, receive video, send audio, receive audio, skipping streams
        // that had no sample.
        if (sv != null) {
            calls.add(sv);
        }

        if (rv != null) {
            calls.add(rv);
        }

        if (ss != null) {
            calls.add(ss);
        }

        if (rs != null) {
            calls.add(rs);
        }

        // Both buffers are emptied on every sample-path build, whether or not the event entries
        // were attached to a bean.
        synchronized (realTimeData) {
            realTimeData.clear();
        }

        synchronized (samples) {
            samples.clear();
        }

        // Baselines are dropped only after this build has used them, so the next build starts each
        // stream without one.
        if (VideoCallStatsCollector.resetPending) {
            /*
             * 重置采样数据
             */
            lastSendAudio = null;
            lastReceiveAudio = null;
            lastSendVideo = null;
            lastReceiveVideo = null;

            VideoCallStatsCollector.resetPending = false;
        }

        return calls;
    }

    /**
     * 解析封装采样数据 {@link StatsRecord}
     * 即音视频实时采样数据{@link VideoCallRealTimeDataBean}
     *
     * @param current
     * @param last
     * @return
     */
    private static VideoCallRealTimeDataBean toRealTimeData(StatsRecord current, StatsRecord last) {
        VideoCallRealTimeDataBean rl = null;

        if (current != null) {
            rl = new VideoCallRealTimeDataBean();
            rl.mTimeStamp = current.getTimestamp();

            // Without a baseline the entry holds only its timestamp and bitrate 0.
            if (last == null) {
                rl.mBitrate = 0;
            } else {
                // Bitrate is the byte delta divided by the timestamp delta, times 8 via << 3:
                // bytesSent 10,000 to 60,000 over timestamps 1,000 to 2,000 gives (50,000 / 1,000)
                // << 3 = 400.
                int dif = (int) (current.getTimestamp() - last.getTimestamp());
                if (dif <= 0) {
                    rl.mBitrate = 0;
                } else {
                    if (current.getDirection().equals("send")) {
                        rl.mBitrate = ((current.getBytesSent() - last.getBytesSent()) / dif) << 3;

                        // Round-trip time is read only for send streams, and frame rate only for
                        // video streams.
                        rl.mRoundTripTime = current.getRtt();
                        if (current.getMediaType().equals("video")) {
                            rl.mFramesPerSecond = current.getFrameRate();
                        }
                    } else if (current.getDirection().equals("receive")) {
                        rl.mBitrate = ((current.getBytesReceived() - last.getBytesReceived()) / dif) << 3;

                        if (current.getMediaType().equals("video")) {
                            rl.mFramesPerSecond = current.getFrameRate();
                        }
                    }

                    // A byte counter lower than its baseline gives a negative delta, which is
                    // clamped to 0.
                    if (rl.mBitrate < 0) {
                        rl.mBitrate = 0;
                    }
                }
            }
        }

        return rl;
    }

    /**
     * 两次采样之间的包数增量，负值按 0 计
     *
     * @param current
     * @param last
     * @return
     */
    private static int packetDelta(StatsRecord current, StatsRecord last) {
        // last must be non-null; buildCallBeans calls this only after the stream's first sample
        // has set its baseline. A direction other than send or receive gives 0.
        int dif = 0;
        if (current.getDirection().equals("send") ) {
            dif = current.getPacketsSent() - last.getPacketsSent();
        } else if (current.getDirection().equals("receive") ){
            dif = current.getPacketsReceived() - last.getPacketsReceived();
        }
        if (dif < 0) dif = 0;

        return dif;
    }


    /**
     * 两次采样之间的丢包数增量，负值按 0 计
     *
     * @param current
     * @param last
     * @return
     */
    private static int packetLossDelta(StatsRecord current, StatsRecord last) {
        int dif = 0;
        // Lost 7 followed by lost 5 gives 0, not -2.
        dif = current.getPacketsLost() - last.getPacketsLost();
        if (dif < 0) {
            dif = 0;
        }
        return dif;
    }

    /**
     * 实时数据中是否存在错误码或事件
     *
     * @return
     */
    private boolean hasRealTimeError() {
        // True as soon as any entry has a positive error code or a positive event.
        if (realTimeData != null && !realTimeData.isEmpty()) {
            for (VideoCallRealTimeDataBean rl : realTimeData) {
                if (rl != null && (rl.mErrorCode > 0 || rl.mEvent > 0)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 将实时采样数据合并为一条均值数据
     * @param call
     * @return
     */
    private static VideoCallBean aggregate(VideoCallBean call) {
        VideoCallBean rv = null;
        List<VideoCallRealTimeDataBean> rl = null;
        int size = 0;

        if (call != null) {
            rl = call.mVideoCallRealTimeDataBeans;
            // A null bean, or one with an empty entry list, yields null.
            if (rl != null && rl.size() > 0) {
                rv = call;

                int sumRoundTripTime = 0;
                int sumBitrate = 0;
                int sumFramesPerSecond = 0;
                size = rl.size();
                // Null entries still count in size but add nothing; round-trip time is summed only
                // for send beans.
                for (VideoCallRealTimeDataBean data : rl) {
                    if (data != null) {
                        sumFramesPerSecond += data.mFramesPerSecond;
                        sumBitrate = sumBitrate + data.mBitrate;

                        if (rv.mTransferType == 1) {    // 媒体流方向为发送
                            sumRoundTripTime += data.mRoundTripTime;
                        }
                    }
                }

                // Integer means: bitrates 300, 400 and 500 give mBitrate 400 and mCount 3; the
                // bean keeps its other fields, and this single entry replaces its list.
                VideoCallRealTimeDataBean meanData = new VideoCallRealTimeDataBean();
                meanData.mTimeStamp = rv.mTimeStamp;
                meanData.mCount = size;
                meanData.mRoundTripTime = size > 0 ? (sumRoundTripTime / size) : sumRoundTripTime;
                meanData.mBitrate = size > 0 ? (sumBitrate / size) : sumBitrate;
                meanData.mFramesPerSecond = size > 0 ? (sumFramesPerSecond / size) : sumBitrate;

                rv.mVideoCallRealTimeDataBeans.clear();
                rv.mVideoCallRealTimeDataBeans.add(meanData);
            }
        }

        return rv;
    }

    /**
     * 添加实时媒体采样数据
     * @param rl
     */
    public final void addRealTimeData(VideoCallRealTimeDataBean rl) {
        // ConcurrentLinkedQueue rejects null, so passing a null entry throws NullPointerException
        // here.
        if (realTimeData != null) {
            realTimeData.add(rl);
        }
    }

    /**
     * 添加定时媒体采样数据
     * @param samples
     */
    public static void addSamples(List<StatsRecord> samples) {
        // These static entry points address the shared scheduler instance directly, whether or not
        // start() has bound a collector to it.
        VideoCallSchedulerHolder.INSTANCE.addSamples(samples);
    }

    public static void flush() {
        VideoCallSchedulerHolder.INSTANCE.flush();
    }

    public static void reset() {
        // Also marks the next buildCallBeans to drop the four delta baselines once it has built
        // its beans.
        VideoCallSchedulerHolder.INSTANCE.reset();

        VideoCallStatsCollector.resetPending = true;
    }

    public static void setMode(int mode) {
        VideoCallSchedulerHolder.INSTANCE.setMode(mode);
    }

    public static void stopReporting() {
        VideoCallSchedulerHolder.INSTANCE.stopReporting();
    }

    public static void setEnabled(boolean fluency) {
        VideoCallSchedulerHolder.INSTANCE.setEnabled(fluency);
    }

    public static void setDebugMode(boolean debug) {
        VideoCallSchedulerHolder.INSTANCE.setDebugMode(debug);
    }

    /**
     * 异常编码映射
     *
     * @param code
     */
    public static void setErrorCode(int code) {
        // Each listed nonzero code maps to 70000 plus the code, e.g. 203 becomes 70203; 0 and
        // unlisted codes such as 107 or 802 pass through unchanged to the scheduler.
        switch (code) {
            case 0:
                code = 0;
                break;
            case 100:
                code = 70100;
                break;
            case 101:
                code = 70101;
                break;
            case 102:
                code = 70102;
                break;
            case 103:
                code = 70103;
                break;
            case 104:
                code = 70104;
                break;
            case 105:
                code = 70105;
                break;
            case 106:
                code = 70106;
                break;
            case 108:
                code = 70108;
                break;
            case 200:
                code = 70200;
                break;
            case 201:
                code = 70201;
                break;
            case 202:
                code = 70202;
                break;
            case 203:
                code = 70203;
                break;
            case 300:
                code = 70300;
                break;
            case 301:
                code = 70301;
                break;
            case 302:
                code = 70302;
                break;
            case 303:
                code = 70303;
                break;
            case 400:
                code = 70400;
                break;
            case 401:
                code = 70401;
                break;
            case 402:
                code = 70402;
                break;
            case 403:
                code = 70403;
                break;
            case 404:
                code = 70404;
                break;
            case 405:
                code = 70405;
                break;
            case 500:
                code = 70500;
                break;
            case 501:
                code = 70501;
                break;
            case 502:
                code = 70502;
                break;
            case 503:
                code = 70503;
                break;
            case 504:
                code = 70504;
                break;
            case 505:
                code = 70505;
                break;
            case 506:
                code = 70506;
                break;
            case 507:
                code = 70507;
                break;
            case 508:
                code = 70508;
                break;
            case 509:
                code = 70509;
                break;
            case 510:
                code = 70510;
                break;
            case 600:
                code = 70600;
                break;
            case 601:
                code = 70601;
                break;
            case 602:
                code = 70602;
                break;
            case 603:
                code = 70603;
                break;
            case 700:
                code = 70700;
                break;
            case 701:
                code = 70701;
                break;
            case 702:
                code = 70702;
                break;
            case 703:
                code = 70703;
                break;
            case 704:
                code = 70704;
                break;
            case 705:
                code = 70705;
                break;
            case 706:
                code = 70706;
                break;
            case 707:
                code = 70707;
                break;
            case 708:
                code = 70708;
                break;
            case 709:
                code = 70709;
                break;
            case 800:
                code = 70800;
                break;
            case 801:
                code = 70801;
                break;
            case 803:
                code = 70803;
                break;
            case 804:
                code = 70804;
                break;
            case 805:
                code = 70805;
                break;
            case 999:
                code = 70999;
                break;
            default:
                break;
        }

        VideoCallSchedulerHolder.INSTANCE.setErrorCode(code);
    }

}
