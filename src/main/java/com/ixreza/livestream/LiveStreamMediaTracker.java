/*
 * Tracks one push stream and play streams keyed by streamKey, feeding the shared collections of
 * LiveStreamStatsCollector. start creates the worker looper thread and LiveStreamHandler; until
 * then postBeginStream and every sampling schedule do nothing because handler is null. A push
 * stream is begun from message 3 or event 7, sampled every second by message 1, and closed by an
 * error or end event. A play stream is opened by prepareStream under the current streamKey,
 * sampled by message 2 once a status message marks it begun, and closed by finishPlay, which moves
 * it to completedStreams.
 */
package com.ixreza.livestream;

import android.os.Handler;
import android.os.Message;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.agent.android.harvest.media.MediaInfo;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LiveStreamMediaTracker extends LiveStreamStatsCollector {

	/**
	 * 单例
	 */
	private static LiveStreamMediaTracker INSTANCE;

	private LooperThread workerThread;
	Handler handler;
	int playBitrate = 0;
	private boolean playing = false;
	String streamKey = "";

	public static LiveStreamMediaTracker getInstance(){
		if (INSTANCE == null)
			INSTANCE = new LiveStreamMediaTracker();
		return INSTANCE;

	}

	@Override
	public final void start() {
		if (workerThread == null)
			workerThread = new NamedLooperThread("MediaHandler");

		if (!workerThread.isAlive())
			workerThread.start();

		if (handler == null)
			handler = new LiveStreamHandler(this, workerThread.getLooper());
	}

	@Override
	public final void stop() {
		// Acts only when started; the thread reference is kept if quit returns false, but handler
		// is cleared either way, which stops both sampling loops from rescheduling.
		if (handler != null && workerThread.isAlive()) {
			boolean quit = workerThread.quit();
			if (quit) workerThread = null;
			handler = null;
		}
	}

	final void postBeginStream(String streamUrl) {
		if (handler != null) {
			final Message message = handler.obtainMessage(3, streamUrl);
			handler.sendMessage(message);
		}
	}

	final void beginStream(String url) {
		// Queued begin and push-sample messages are dropped so an earlier stream's sampling loop
		// cannot run on into the new one.
		removeHandlerMessage(handler, 3);
		removeHandlerMessage(handler, 1);

		// completeCurrentStream queues the previous push stream only if it has samples, and
		// replaces it with a blank bean.
		if (currentStream != null)
			completeCurrentStream();

		if (!AgentUtils.isBlank(url)) {
			final String streamUrl = stripQuery(url);
			final String streamId = extractStreamId(streamUrl);
			// The extracted id serves as both stream id and live id; begin time equals prepare
			// time, and the first sample comes two seconds later, then one per second.
			startStream(streamUrl, streamId, streamId, 1);
			currentStream.mBeginTime = currentStream.mPrepareTime;
			if (handler != null)
				handler.sendEmptyMessageDelayed(1, 2000L);
		}
	}

	private void recordPushError(int error) {
		final LiveStreamRealTimeDataBean l = new LiveStreamRealTimeDataBean();
		l.mFramesPerSecond = MediaInfo.getLiveFps();
		l.mBitrate = MediaInfo.getLiveBitrate();
		l.mTimeStamp = System.currentTimeMillis();
		l.mErrorCode = ActivityHandler.normalizeErrorCode(error);
		realTimeData.add(l);
		// Code 8 keeps the push stream alive and restarts sampling after one second, removing the
		// queued sample first so only one loop runs; codes 5 and 6 end the stream.
		if (error != 8) {
			endStream();
		} else {
			removeHandlerMessage(handler, 1);
			if (handler != null)
				handler.sendEmptyMessageDelayed(1, 1000L);
		}
	}

	final void handleEvent(int type, String e) {
		switch (type) {
			case 7:
				beginStream(e);
				break;
			case 5:
			case 6:
			case 8:
				recordPushError(type);
				break;
			case 3:
				endStream();
				break;
			default:
				break;
		}
	}

	private void endStream() {
		removeHandlerMessage(handler, 1);
		if (currentStream != null)
			currentStream.mEndTime = System.currentTimeMillis();

		// Without samples the stream is not queued and currentStream is not replaced.
		if (!realTimeData.isEmpty()) {
			completeCurrentStream();
		}
	}

	final void handleStatusMessage(Message message) {
		if (message != null) {
			switch (message.what) {
				case 2:
					finishPlay();
					return;
				case 9:
					// Only a positive arg1 replaces the stored bitrate, so zero keeps the last
					// value.
					if (message.arg1 > 0)
						playBitrate = message.arg1;
					// 码率消息继续按 200 消息处理
				case 200:
					if (message.arg1 == 1002) {
						final LiveStreamBean liveStream = pendingStreams.get(streamKey);
						if (liveStream != null && liveStream.mBeginTime == 0)
							liveStream.mBeginTime = System.currentTimeMillis();
						if (handler != null)
							handler.sendEmptyMessageDelayed(2, 1000L);
					}
					break;
				case 400:
					break;
				default:
					return;
			}
			// Reached by 200, 9 and 400. When arg1 was 1002 the begin time was already set above,
			// so no second sample is scheduled here; otherwise sampling starts here only for rtmp
			// urls.
			final LiveStreamBean liveStream2 = pendingStreams.get(streamKey);
			if (liveStream2 != null && liveStream2.mBeginTime == 0){
				liveStream2.mBeginTime = System.currentTimeMillis();
				if (handler != null && !AgentUtils.isBlank(liveStream2.mUrl) && liveStream2.mUrl.startsWith("rtmp://"))
					handler.sendEmptyMessageDelayed(2, 1000L);
			}
		}
	}

	final void prepareStream(String streamUrl) {
		removeHandlerMessage(handler, 2);
		final LiveStreamBean liveStream = pendingStreams.get(streamKey);
		// The previous play stream under the same key is queued before its bean is replaced.
		if (liveStream != null) completeStream(streamKey);

		if (!AgentUtils.isBlank(streamUrl)) {
			final String url = stripQuery(streamUrl);
			final String streamId = extractStreamId(url);
			// The new bean is stored under streamKey, while the extracted id becomes its live id;
			// startStream leaves its prepare time at zero, so it is stamped just below.
			startStream(url, streamKey, streamId, 2);
		}
		final LiveStreamBean liveStream2 = pendingStreams.get(streamKey);
		if (liveStream2 != null && liveStream2.mPrepareTime == 0)
			liveStream2.mPrepareTime = System.currentTimeMillis();
	}

	final void onPlayStarted() {
		final LiveStreamBean liveStream = pendingStreams.get(streamKey);
		if (liveStream != null) {
			if (liveStream.mPrepareTime == 0) liveStream.mPrepareTime = System.currentTimeMillis();
			// playing gates scheduleNextPlaySample and is set only when a pending bean exists.
			playing = true;
		}
	}

	final void recordPlayError(int error) {
		final LiveStreamRealTimeDataBean l = new LiveStreamRealTimeDataBean();
		l.mFramesPerSecond = MediaInfo.getPlayFps();
		l.mBitrate = playBitrate;
		l.mTimeStamp = System.currentTimeMillis();
		l.mErrorCode = ActivityHandler.normalizeErrorCode(error);
		if (realTimeDataByStream.containsKey(streamKey)) {
			realTimeDataByStream.get(streamKey).add(l);
		} else {
			final List<LiveStreamRealTimeDataBean> list = Collections.synchronizedList(new ArrayList());
			list.add(l);
			realTimeDataByStream.put(streamKey, list);
		}
		finishPlay();
	}

	final void stopPlayTimer() {
		removeHandlerMessage(handler, 2);
	}

	final void scheduleNextPlaySample() {
		if (handler != null && playing)
			handler.sendEmptyMessageDelayed(2, 1000L);
	}

	private  void finishPlay() {
		removeHandlerMessage(handler, 2);
		playing = false;
		final LiveStreamBean liveStream = pendingStreams.get(streamKey);
		if (liveStream != null)
			liveStream.mEndTime = System.currentTimeMillis();
		// completeStream removes the bean and its samples from both maps, so later samples under
		// the same key go into a new list.
		completeStream(streamKey);
	}

	final void recordSample(int quality, String type, int fps, int rate) {
		final LiveStreamRealTimeDataBean real = new LiveStreamRealTimeDataBean();
		real.mFramesPerSecond = fps;
		real.mBitrate = rate;
		real.mTimeStamp = System.currentTimeMillis();
		real.mErrorCode = ActivityHandler.normalizeErrorCode(0);
		real.mQuality = quality;
		if (pendingStreams != null && realTimeDataByStream.containsKey(streamKey)) {
			List<LiveStreamRealTimeDataBean> val = realTimeDataByStream.get(streamKey);
			if (val == null) val = Collections.synchronizedList(new ArrayList());
			val.add(real);
		} else {
			final List<LiveStreamRealTimeDataBean> list = Collections.synchronizedList(new ArrayList());
			list.add(real);
			realTimeDataByStream.put(streamKey, list);
		}
	}

	final void recordErrorAndFinish(int error, int finish) {
		final LiveStreamRealTimeDataBean real = new LiveStreamRealTimeDataBean();
		real.mFramesPerSecond = 0;
		real.mBitrate = 0;
		real.mTimeStamp = System.currentTimeMillis();
		real.mErrorCode = ActivityHandler.normalizeErrorCode(error);
		if (pendingStreams != null && realTimeDataByStream.containsKey(streamKey)) {
			List<LiveStreamRealTimeDataBean> val = realTimeDataByStream.get(streamKey);
			if (val == null) val = Collections.synchronizedList(new ArrayList());
			val.add(real);
		} else {
			final List<LiveStreamRealTimeDataBean> list = Collections.synchronizedList(new ArrayList());
			list.add(real);
			realTimeDataByStream.put(streamKey, list);
		}
		finishPlay();
	}

	final void endPlayback() {
		finishPlay();
	}

	final void setStreamKey(String streamKey) {
		this.streamKey = streamKey;
		// Lets a stream already pending under the new key get its prepare time and playing flag.
		onPlayStarted();
	}

	final void markPlaybackStart() {
		final LiveStreamBean liveStream = pendingStreams.get(streamKey);
		if (liveStream != null && liveStream.mBeginTime == 0)
			liveStream.mBeginTime = System.currentTimeMillis();
	}
}
