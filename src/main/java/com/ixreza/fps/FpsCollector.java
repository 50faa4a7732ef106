package com.ixreza.fps;

import android.annotation.TargetApi;
import android.view.Choreographer;

import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 收集帧率相关信息的类
 */
@TargetApi(16)
final class FpsCollector implements Choreographer.FrameCallback {
	
	/** The previous frame time ns. */
	private long prevFrameTimeNs = 0;

	/** The frame time ns. */
	private long frameTimeNs = 0;

	/** The window start ms. */
	private long windowStartMs = 0;

	/** The now ms. */
	private long nowMs = 0;
	
	/** The mJankFrames. */
	private int jankFrames = 0;

	/**
	 * fps队列
	 */
	Queue<FpsBean> beanQueue = null;

	/**
	 * Used by the singleton holder.
	 */
	FpsCollector(byte unused) {
		this();
	}

	/**
	 * Instantiates a new frame rate lag collector.
	 */
	private FpsCollector() {
		beanQueue = new ConcurrentLinkedQueue<FpsBean>();
	}
	
	/**
	 * Singleton access method.
	 *
	 * @return the <code>FpsCollector</code> value.
	 */
	static FpsCollector getInstance() {
		return FpsCollectorHolder.instance;
	}
	
	@Override
	public final void doFrame(long frameTimeNanos) {
		try {
			// Frame state and the fps queue are guarded by the same lock that stopListening takes.
			synchronized (beanQueue) {
				// The first frame only seeds the timestamps; no jank can be measured without a
				// previous frame.
				if (prevFrameTimeNs == 0) {
	                prevFrameTimeNs = frameTimeNanos;
					windowStartMs = AgentConfig.getUptimeMs();
	            }
				else {
					nowMs = AgentConfig.getUptimeMs();
					frameTimeNs = frameTimeNanos;
	                long wallDeltaMs = nowMs - windowStartMs;
	                long frameDelta = frameTimeNs - prevFrameTimeNs;
	                long deltaMs = TimeUnit.MILLISECONDS.convert(frameDelta, TimeUnit.NANOSECONDS);

	                if (wallDeltaMs < 1000) { //1000ms
	                	// A frame gap longer than one 60 Hz frame counts as skipped frames, e.g. a
	                	// 50 ms gap adds 3.
	                	if (deltaMs > 16.6f) {
	    	            	jankFrames += deltaMs / 16.6f;
	    	            }
	                    prevFrameTimeNs = frameTimeNs;
	                }
	                else {
	                	//当间隔不小于1000ms时，需取差值并计算这段时间的帧率值
	                	long temp = wallDeltaMs - 1000;
	                	long tempDeltaMs = deltaMs - temp;
        				if (tempDeltaMs > 16.6f) {
        					jankFrames +=  tempDeltaMs / 16.6f;
						}
	                	
	                	// The next window starts at the 1 s boundary, and the frame reference
	                	// moves back by the same overshoot in nanoseconds.
	                	windowStartMs = nowMs - temp;
	                    prevFrameTimeNs = (long) (frameTimeNs - temp * Math.pow(10,6));

	                    // A window is stored only if enough frames were lost; fps is 60 minus
	                    // jank, clamped at 0, e.g. 15 jank frames stores 45.
	                    if (jankFrames >=  (60 - AgentConfig.getInstance().getMaxConnections())) {
	                    	int fps = jankFrames >= 60 ? 60 : jankFrames;
	                    	FpsBean fpsBean = new FpsBean(windowStartMs * 1000, 60 - fps);
	                    	beanQueue.add(fpsBean);
						}
	                    jankFrames = 0;
	                }
	            }
				// The callback fires once per post, so it re-posts itself to keep sampling every
				// frame.
				Choreographer.getInstance().postFrameCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start listening for rendering jank data.
	 *
	 * @return the <code>true</code> if listener was added.
	 */
	public static boolean startListening() {
		try {
			Choreographer.getInstance().postFrameCallback(FpsCollectorHolder.instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Stop listening for rendering jank data.
	 *
	 * @return the <code>true</code> if listener was removed.
	 */
	public final boolean stopListening() {
	    try {
            synchronized (beanQueue) {
				Choreographer.getInstance().removeFrameCallback(FpsCollectorHolder.instance);
			}
			return true;
		} catch (Throwable e) {
			LogManager.getLogger().error("stop fps listening error", e);
			return false;
		}
	}
}
