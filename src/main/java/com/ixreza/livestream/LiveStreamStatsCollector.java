/*
 * Holds the statistics state shared by the stream trackers: currentStream with realTimeData for
 * the single push stream, pendingStreams with realTimeDataByStream keyed by stream id for play
 * streams, and completedStreams for finished beans waiting to be drained. Subclasses supply start
 * and stop and fill these collections. startStream opens a bean, and completeCurrentStream or
 * completeStream snapshot it through copyStreamBean and move its samples into the copy. Copying
 * and averaging both clear their source list, so each sample leaves the live state once.
 * setAgentContext must run before any copy or low-fps check, since both read the context.
 */
package com.ixreza.livestream;

import android.os.Handler;

import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class LiveStreamStatsCollector {

    /**
     * Push stream being sampled; null before the first push, then a blank bean after each
     * completion.
     */
    LiveStreamBean currentStream;
    /** 一条视频流中的一系列实时数据 */
    List<LiveStreamRealTimeDataBean> realTimeData = Collections.synchronizedList(new ArrayList<LiveStreamRealTimeDataBean>()); // 线程安全
	
    /** 等待结束的视频流，即当前还没有结束 */
    final ConcurrentHashMap<String, LiveStreamBean> pendingStreams = new ConcurrentHashMap<String, LiveStreamBean>();
    /** 视频流对应的实时信息（线程安全） */
    final ConcurrentHashMap<String, List<LiveStreamRealTimeDataBean>> realTimeDataByStream =
                            new ConcurrentHashMap<String, List<LiveStreamRealTimeDataBean>>();
    /** 等待被提交的已完成视频流 */
    Queue<LiveStreamBean> completedStreams = new ConcurrentLinkedQueue<LiveStreamBean>();

    /** 保存应用程序上下文的实例 */
    private AgentImpl agentContext;

    public final void setAgentContext(AgentImpl agentContext) {
        this.agentContext = agentContext;
    }

    /**
     * 开启监控收集视频流数据.
     */
    public abstract void start();

    /**
     * 停止监控收集视频流数据.
     */
    public abstract void stop();

    /**
     * 移除消息队列
     * @param handler
     * @param code
     */
    static void removeHandlerMessage(Handler handler, int code) {
        // Null-safe; any exception from the removal is printed and swallowed.
        if (handler != null && handler.hasMessages(code))
            try {
                handler.removeMessages(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 去除url地址页后面的参数。
     * @param input 输入url地址待加工字符串
     * @return 如果输入的url地址为空,则返回“”；问号前为空时原样返回
     */
    static String stripQuery(String input) {
        String url = "";
        try {
            if (!AgentUtils.isBlank(input)) {
                String result = input;
                // Keeps the text before the first '?', so "a?b?c" gives "a". If that part is
                // blank, as for "?x", the input is returned unchanged; blank input gives "".
                String[] segments = input.split("\\?");
                if (segments.length > 0) {
                    String str = segments[0];
                    if (!AgentUtils.isBlank(str))
                        result = str;
                }
                url = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 从rtmp地址中只保留streamID字符串
     * @param url 输入url地址待加工字符串
     * @return rtmp地址返回最后一个“/”之后的部分，其它地址原样返回，如果输入的url地址为空,则返回“”
     */
    static String extractStreamId(String url) {
        String streamId = "";
        if (!AgentUtils.isBlank(url)) {
            streamId = url;
            // Only rtmp urls are cut after the last '/', so one ending in '/' yields ""; other
            // urls are kept whole as the id.
            if (url.startsWith("rtmp://")) {
                int indexOf = url.lastIndexOf("/");
                streamId = url.substring(indexOf + 1);
            }
        }
        return streamId;
    }

    final void startStream(String url, String streamId, String liveId, int userType) {
        // Type 1 replaces the push stream and stamps its prepare time. Type 2 puts a play bean in
        // pendingStreams, replacing any bean under the same key, and leaves prepare time at zero
        // for the caller. Other types do nothing.
        switch (userType) {
            case 1:
                currentStream = new LiveStreamBean();
                currentStream.mStreamId = streamId;
                currentStream.mLiveId = liveId;
                currentStream.mUrl = url;
                currentStream.mUserType = 1;
                currentStream.mMeadiaType = 1;
                currentStream.mPrepareTime = System.currentTimeMillis();
                currentStream.mBeginTime = 0;
                currentStream.mEndTime = 0;
                break;
            case 2:
                LiveStreamBean live = new LiveStreamBean();
                live.mStreamId = streamId;
                live.mLiveId = liveId;
                live.mUrl = url;
                live.mUserType = 2;
                live.mMeadiaType = 1;
                live.mPrepareTime = 0;
                live.mBeginTime = 0;
                live.mEndTime = 0;
                pendingStreams.put(streamId, live);
                break;
            default:
                break;
        }
    }

    final void completeCurrentStream() {
        if (currentStream != null) {
            LiveStreamBean copyLiveStream = copyStreamBean(currentStream);
            // A push stream without samples is dropped rather than queued.
            if (copyLiveStream != null && realTimeData.size() > 0) {
                // The size is read before copyRecords, which clears realTimeData.
                int size = realTimeData.size();
                copyLiveStream.mLiveStreamRealTimeDataCount = size;
                copyLiveStream.mLiveStreamRealTimeDataArray = copyRecords(realTimeData);

                completedStreams.offer(copyLiveStream);
            }
            // A blank bean rather than null, so the facade's drain still sees a current stream but
            // reports it only once new samples arrive.
            currentStream = new LiveStreamBean();
        }
    }

    final void completeStream(String streamId) {
        // Locks pendingStreams and then realTimeDataByStream; any other code that takes both must
        // use the same order to avoid deadlock.
        synchronized (pendingStreams) {
            LiveStreamBean liveStream = pendingStreams.get(streamId);
            if (liveStream != null) {
                LiveStreamBean copyLiveStream = copyStreamBean(liveStream);
                synchronized (realTimeDataByStream) {
                    if (copyLiveStream != null && realTimeDataByStream.containsKey(streamId)) {
                        List<LiveStreamRealTimeDataBean> realTimeDataList = realTimeDataByStream.get(streamId);
                        if (realTimeDataList != null && realTimeDataList.size() > 0) {
                            // A stream with any low-fps or error sample keeps every sample; a
                            // clean one is reduced to one averaged sample.
                            if (hasLowFrameRate(realTimeDataList) || hasErrors(realTimeDataList)) {
                                copyLiveStream.mLiveStreamRealTimeDataCount = realTimeDataList.size();
                                copyLiveStream.mLiveStreamRealTimeDataArray = copyRecords(realTimeDataList);

                                completedStreams.offer(copyLiveStream);
                            } else {
                                // The count is read before aggregateRecords clears the list, so it
                                // records the raw number of samples, e.g. 5 while the array holds
                                // 1.
                                copyLiveStream.mLiveStreamRealTimeDataCount = realTimeDataList.size();
                                copyLiveStream.mLiveStreamRealTimeDataArray = aggregateRecords(realTimeDataList);

                                completedStreams.offer(copyLiveStream);
                            }
                        }
                        realTimeDataByStream.remove(streamId);
                    }
                }
                // The bean is removed even when it had no samples, and in that case it is never
                // queued.
                pendingStreams.remove(streamId);
            }
        }
    }

    final boolean hasLowFrameRate(List<LiveStreamRealTimeDataBean> dataList) {
        boolean isLowFrameRateFlag = false;
        // Iterating a synchronized list needs its lock held. The threshold is inclusive: with a
        // threshold of 10, a sample at 10 fps counts as low.
        synchronized (dataList) {
            for (LiveStreamRealTimeDataBean rtd : dataList) {
                if (rtd.mFramesPerSecond <= agentContext.getConfig().getLowFpsThreshold()) {
                    isLowFrameRateFlag = true;
                    break;
                }
            }
        }
        return isLowFrameRateFlag;
    }

    static boolean hasErrors(List<LiveStreamRealTimeDataBean> dataList) {
        boolean isErrorFlag = false;
        synchronized (dataList) {
            for (LiveStreamRealTimeDataBean r : dataList) {
                // Null entries are skipped; any non-zero code marks the list as having errors.
                if (r != null && r.mErrorCode != 0) {
                    isErrorFlag = true;
                    break;
                }
            }
        }
        return isErrorFlag;
    }

    /**
     * Copies only identity and timing; the caller attaches samples, and network and device info
     * are built at copy time, not when the stream ran.
     */
    final LiveStreamBean copyStreamBean(LiveStreamBean orig) {
        LiveStreamBean liveBean = new LiveStreamBean();
        liveBean.mStreamId = orig.mStreamId;
        liveBean.mLiveId = orig.mLiveId;
        liveBean.mUrl = orig.mUrl;
        liveBean.mUserType = orig.mUserType;
        liveBean.mMeadiaType = orig.mMeadiaType;
        liveBean.mPrepareTime = orig.mPrepareTime;
        liveBean.mBeginTime = orig.mBeginTime;
        liveBean.mEndTime = orig.mEndTime;
        liveBean.mNetStateInfo = agentContext.getPersistence().buildNetStateInfoBean();
        liveBean.mDeviceStateInfo = agentContext.getPersistence().buildDeviceStateInfoBean();

        return liveBean;
    }

    static List<LiveStreamRealTimeDataBean> copyRecords(List<LiveStreamRealTimeDataBean> data) {
        final List<LiveStreamRealTimeDataBean> copyList = new ArrayList<LiveStreamRealTimeDataBean>();
        // A destructive read: non-null samples are copied field by field into a new list and the
        // source is cleared under its lock. Null or empty input gives an empty list.
        if (data != null && data.size() > 0) {
            synchronized (data) {
                for (LiveStreamRealTimeDataBean r : data) {
                    if (r != null) {
                        LiveStreamRealTimeDataBean real = new LiveStreamRealTimeDataBean();
                        real.mTimeStamp = r.mTimeStamp;
                        real.mFramesPerSecond = r.mFramesPerSecond;
                        real.mBitrate = r.mBitrate;
                        real.mErrorCode = r.mErrorCode;
                        real.mQuality = r.mQuality;
                        real.mLantency = r.mLantency;

                        copyList.add(real);
                    }
                }
                data.clear();
            }
        }
        return copyList;
    }

    /**
     * 对一段时间内的实时数据取平均值。
     * @param data 一条视频流中的一系列实时数据
     * @return 返回取平均值后的一系列实时数据
     */
    static List<LiveStreamRealTimeDataBean> aggregateRecords(List<LiveStreamRealTimeDataBean> data) {
        List<LiveStreamRealTimeDataBean> aggregatedList = new ArrayList<LiveStreamRealTimeDataBean>();

        LiveStreamRealTimeDataBean r = new LiveStreamRealTimeDataBean();
        int bitrate = 0;
        int fps = 0;
        int quality = 0;
        int latency = 0;
        long timestamp = 0;
        // The count includes null entries, so nulls lower the averages.
        int count = data.size();

        if (count > 0) {
            synchronized (data) {
                for (LiveStreamRealTimeDataBean rts : data) {
                    if (rts != null) {
                        bitrate += rts.mBitrate;
                        fps += rts.mFramesPerSecond;
                        quality += rts.mQuality;
                        latency += rts.mLantency;
                        // The timestamp is the first non-zero one met, normally that of the first
                        // sample.
                        if (timestamp == 0)
                            timestamp = rts.mTimeStamp;
                    }
                }
                data.clear();
            }
            r.mTimeStamp = timestamp;
            // Integer division truncates: bitrates 500, 600 and 700 give 600, and fps 24 and 25
            // give 24. Empty input gives an empty list, and non-empty input gives exactly one
            // record.
            r.mBitrate = bitrate / count;
            r.mFramesPerSecond = fps / count;
            r.mQuality = quality / count;
            r.mLantency = latency / count;

            aggregatedList.add(r);
        }

        return aggregatedList;
    }
}
