/*
 * Routes a pusher's and a player's callbacks into live-stream statistics and hands the gathered
 * results back as a list. The constructor uses CustomerFlags.useMediaTracker to pick the
 * singleton, media tracker or monitor, that this instance's start, stop and drain act on, and
 * gives it the agent context. The static callbacks ignore that choice: push and play callbacks
 * always go to the tracker, and the JSON, error, sample and latency callbacks always go to the
 * monitor. drainStreams pulls from the chosen collector's shared queue and maps, and since its
 * copies clear the source sample lists, each sample is drained once.
 */
package com.ixreza.livestream;

import android.os.Message;

import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public final class LiveStreamFacade extends BaseModule {

	private LiveStreamStatsCollector delegate;

	/**
	 * 构造函数
	 * @param agentContext 应用程序上下文实例
	 */
	public LiveStreamFacade(AgentImpl agentContext) {
		super(agentContext);
		// The context is passed only when non-null, so a null context leaves whatever the
		// singleton already holds; copyStreamBean and hasLowFrameRate both read it later.
		if (CustomerFlags.useMediaTracker) {
			if (agentContext != null)
				LiveStreamMediaTracker.getInstance().setAgentContext(agentContext);
			delegate = LiveStreamMediaTracker.getInstance();
		} else {
			if (agentContext != null)
				LiveStreamMonitor.getInstance().setAgentContext(agentContext);
			delegate = LiveStreamMonitor.getInstance();
		}
	}


	/**
	 * 数据回调接口.开始推流
	 * @param input 流地址
	 */
	public static void beginPushStream(String input) {
		// Posts message 3 to the tracker's worker thread; before the tracker is started its
		// handler is null and the call does nothing.
		LiveStreamMediaTracker.getInstance().postBeginStream(input);
	}

	/**
	 * 数据回调接口.播放事件回调处理
	 * @param type 事件编号
	 * @param streamUrl 视频流地址
	 */
	public static void dispatchEvent(int type, String streamUrl) {
		// Runs on the caller's thread: event 7 begins a push stream, 5, 6 and 8 record push
		// errors, 3 ends the push stream, and any other number is ignored.
		LiveStreamMediaTracker.getInstance().handleEvent(type, streamUrl);
	}

	/**
	 * 数据回调接口.状态消息回调处理
	 */
	public static void dispatchMessage(Message message) {
		// Status 2 ends the play stream; 9 carries a bitrate in arg1; 200 or 9 with arg1 1002
		// starts one-second play sampling.
		LiveStreamMediaTracker.getInstance().handleStatusMessage(message);
	}

	/**
	 * 数据回调接口.播放流回调处理
	 * @param streamUrl 视频流地址
	 */
	public static void preparePlayStream(String streamUrl) {
		LiveStreamMediaTracker.getInstance().prepareStream(streamUrl);
	}

	/**
	 * 数据回调接口.开始播放流程
	 */
	public static void notifyPlayStarted() {
		LiveStreamMediaTracker.getInstance().onPlayStarted();
	}

	/**
	 * 数据回调接口.播放错误
	 * @param error 错误码
	 */
	public static void recordPlayError(int error, int finish) {
		LiveStreamMediaTracker.getInstance().recordPlayError(error);
	}

	/**
	 * 数据回调接口.停止播放数据的定时采集
	 */
	public static void stopPlaySampling() {
		// Only removes queued play-sample messages; the playing flag stays set, so
		// resumePlaySampling can restart the loop.
		LiveStreamMediaTracker.getInstance().stopPlayTimer();
	}

	/**
	 * 数据回调接口.继续定时采集播放数据
	 */
	public static void resumePlaySampling() {
		// A sample is scheduled only while the tracker is started and a play stream has been
		// marked playing.
		LiveStreamMediaTracker.getInstance().scheduleNextPlaySample();
	}

	public static void recordSample(int quality, String type, int fps, int rate) {
		LiveStreamMediaTracker.getInstance().recordSample(quality, type, fps, rate);
	}

	/**
	 * 数据回调接口.记录错误并结束当前播放流
	 * @param error 错误码
	 */
	public static void recordErrorAndFinish(int error, int extra) {
		LiveStreamMediaTracker.getInstance().recordErrorAndFinish(error, extra);
	}

	/**
	 * 数据回调接口.视频流结束
	 */
	public static void endPlayback(String type) {
		LiveStreamMediaTracker.getInstance().endPlayback();
	}

	/**
	 * 数据回调接口.视频流ID
	 * @param streamKey 视频流ID
	 */
	public static void setStreamKey(String streamKey) {
		// Setting the key also runs the play-started step, so a stream already pending under the
		// new key gets a prepare time and is marked playing.
		LiveStreamMediaTracker.getInstance().setStreamKey(streamKey);
	}

	/**
	 * 数据回调接口.记录播放开始时间
	 */
	public static void markPlaybackStart(String other, int ip, int statusCode) {
		LiveStreamMediaTracker.getInstance().markPlaybackStart();
	}

	/**
	 * 播放统计数据回调
	 * @param data 播放统计信息
	 */
	public static void sendJsonPayload(JSONObject data) {
		LiveStreamMonitor.getInstance().sendStreamMessage(data);
	}

	/**
	 * 播放统计数据回调
	 * @param data JSONObject数据对象
	 */
	public static void sendJsonRecord(JSONObject data) {
		LiveStreamMonitor.getInstance().handleCommand(data);
	}

	/**
	 * 错误上报
	 * @param error 错误码
	 */
	public static void reportErrorCode(int error, String status) {
		LiveStreamMonitor.getInstance().stopStreamWithError(error);
	}

	/**
	 * 错误上报
	 * @param status 状态码
	 */
	public static void reportStatusCode(int status, String error) {
		LiveStreamMonitor.getInstance().stopStreamWithError(status);
	}

	public static void reportCounter(int counter) {
		LiveStreamMonitor.getInstance().removeStream(counter);
	}

	public static void reportSample(int sample, String level, int rate, int ratio) {
		LiveStreamMonitor.getInstance().updateQualityStats(sample, rate, ratio);
	}

	public static void reportSampleWithKey(int sample, String level, int rate, int ratio) {
		LiveStreamMonitor.getInstance().updateStreamStats(sample, level, rate, ratio);
	}

	/**
	 * 是否可以上报。
	 * @param enabled 是否可被上报标识
	 */
	public static void setReportEnabled(boolean enabled) {
		LiveStreamMonitor.getInstance().setReportingEnabled(enabled);
	}

	/**
	 * 延时统计上报，只使用最后一个参数
	 * @param count 延时统计值
	 */
	public static void reportLatency(int local, int frame, int timer, int count) {
		LiveStreamMonitor.getInstance().setLatency(count);
	}

	public static void resetReporter() {
		LiveStreamMonitor.getInstance().reportErrorCode(-1);
	}

	/**
	 * 开启视频流数据采集
	 */
	public final boolean startMonitor() {
		LiveStreamStatsCollector liveStreamStatsCollector = this.delegate;
		if (liveStreamStatsCollector != null) liveStreamStatsCollector.start();
		return true;
	}

	/**
	 * 停止视频流数据采集
	 */
	public final boolean stopMonitor() {
		LiveStreamStatsCollector liveStreamStatsCollector = this.delegate;
		if (liveStreamStatsCollector != null) liveStreamStatsCollector.stop();
		return true;
	}

	/**
	 * 排空LiveStream统计数据
	 */
	public final synchronized List<LiveStreamBean> drainStreams() {
		// Synchronized on this facade only; the sample lists are guarded by their own locks inside
		// copyRecords. Returns null only without a collector, otherwise a possibly empty list.
		if(this.delegate != null){
			final List list = new ArrayList();

			//已结束的视频流处理
			final Queue<LiveStreamBean> completedStreams = this.delegate.completedStreams;
			while (!completedStreams.isEmpty()) {
				list.add(completedStreams.poll());
			}

			//当前推流的视频流处理
			final LiveStreamBean currentStream = this.delegate.currentStream;
			// The push stream stays current; a snapshot with fresh network and device info is
			// returned only when samples arrived since the last drain, and copyRecords clears
			// them.
			if (currentStream != null) {
				final LiveStreamBean liveBeanData = this.delegate.copyStreamBean(currentStream);
				final List<LiveStreamRealTimeDataBean> realTimeData = this.delegate.realTimeData;
				if (!realTimeData.isEmpty()) {
					final List<LiveStreamRealTimeDataBean> copyRecords = LiveStreamStatsCollector.copyRecords(realTimeData);
					final int count = copyRecords.size();
					liveBeanData.mLiveStreamRealTimeDataCount = count;
					liveBeanData.mLiveStreamRealTimeDataArray = copyRecords;
					list.add(liveBeanData);
				}
			}
			//尚未结束的播放流处理（只取第一条）
			final Map<String, LiveStreamBean> pendingStreams = this.delegate.pendingStreams;
			final Map<String, List<LiveStreamRealTimeDataBean>> realTimeDataByStream = this.delegate.realTimeDataByStream;
			if (pendingStreams != null && !pendingStreams.isEmpty()) {
				final Iterator<Map.Entry<String, LiveStreamBean>> iterator = pendingStreams.entrySet().iterator();
				// Only the first entry in the map's iteration order is reported per drain, and the
				// pending bean stays in the map, so its later samples are drained again under it.
				if (iterator.hasNext()) {
					final Map.Entry<String, LiveStreamBean> entry = iterator.next();
					final LiveStreamBean liveBeanData = this.delegate.copyStreamBean(entry.getValue());
					if (realTimeDataByStream != null && !realTimeDataByStream.isEmpty()) {
						final List<LiveStreamRealTimeDataBean> realTimeDataBeanList = realTimeDataByStream.get(entry.getKey());
						final List copyRecords2 = LiveStreamStatsCollector.copyRecords(realTimeDataBeanList);
						if (copyRecords2.size() > 0) {
							// If any sample is at or below the low-fps threshold or has a non-zero
							// error, every sample is kept; otherwise they collapse to one averaged
							// record while the count keeps the raw number, e.g. five clean samples
							// give count 5 and a one-element array.
							if (this.delegate.hasLowFrameRate(copyRecords2) || LiveStreamStatsCollector.hasErrors(copyRecords2)) {
								final int count2 = copyRecords2.size();
								liveBeanData.mLiveStreamRealTimeDataCount = count2;
								liveBeanData.mLiveStreamRealTimeDataArray = copyRecords2;
								list.add(liveBeanData);
							} else {
								final int count3 = copyRecords2.size();
								liveBeanData.mLiveStreamRealTimeDataCount = count3;
								liveBeanData.mLiveStreamRealTimeDataArray = LiveStreamStatsCollector.aggregateRecords(copyRecords2);
								list.add(liveBeanData);
							}
						}
					}
				}
			}
			return list;
		}else {
			return null;
		}
	}


}
