/*
 * Collects interaction traces: static recording calls turn named interactions and network URLs
 * into MetaMethod entries on the shared tracker, and buildInteractResult later drains them into
 * method, thread and memory/CPU beans for a lag report. Recording from the main thread hands URL
 * formatting to the NetAddressHandler thread, which posts the final record back to the main
 * thread. Once start registers this collector as an ActivityListener, the tracker's sampler
 * follows the app's foreground and background callbacks. Entries are kept only while reporting is
 * enabled and the tracker is sampling. stop tears down the sampler, the listener, the handler
 * thread and the URL caches.
 */
package com.ixreza.interact;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.comm.data.InteractResultBean;
import com.ixreza.agent.android.comm.data.LagResultBean;
import com.ixreza.agent.android.comm.data.MemoryCpuInfoBean;
import com.ixreza.agent.android.comm.data.MethodInfoBean;
import com.ixreza.agent.android.comm.data.ThreadInfoBean;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;
import com.ixreza.activity.ActivityListener;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.httpcache.UrlFormatter;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public final class InteractCollector extends BaseModule implements ActivityListener {

	public InteractCollector(AgentImpl agentImpl) {super(agentImpl);}

	/**
	 * The tracker is started only when not already running, under the instance lock. The listener
	 * is re-added on every call, outside the lock.
	 */
	public final boolean start() {
		if (AgentConfig.getInstance().configLoaded.get()){
			logger.info("Interact started... isCollectorStarted == " + running);
		}
		synchronized (this) {
			if (!running) {
				InteractHolder.tracker.start();
				running = true;
			}
		}
		ActivityListeners.addListener(this);

		return true;
	}

	/**
	 * Undoes start in this order: sampler off, listener removed, tracker stopped, handler thread
	 * quit, then both UrlFormatter caches cleared. A later start does not rebuild the shared
	 * NetAddressHandler. After stop, its sendMessage drops every message, because its thread field
	 * stays null.
	 */
	public final boolean stop() {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("Interact stopped...");
		}
		InteractHolder.tracker.stopSampler();
		ActivityListeners.removeListener(this);

		InteractHolder.tracker.stop();

		HandlerHolder.handler.quit();
		UrlFormatter.getInstance().clearReqInfos();
		UrlFormatter.getInstance().clearUrls();

		running = false;

		return true;
	}

	public static long getInteractTime() {
		return InteractHolder.tracker.getTimeoutMs();
	}

	/**
	 * Returns null unless the memory monitor reports at least one lag result for this activity
	 * result. Any exception is logged, and the method then returns whatever was built up to that
	 * point.
	 */
	public final InteractResultBean buildInteractResult(ActivityResultBean result) {
		InteractResultBean interactResult = null;
		List<MethodInfoBean> methodInfoList = new ArrayList();
		List<ThreadInfoBean> threadInfoList = new ArrayList();

		try
		{
			// Fills both lists from the tracker's finished methods before persistence is flushed.
			collectMethodAndThreadInfo(methodInfoList, threadInfoList);
			agentConfig.getPersistence().flush();

			if (AgentConfig.getInstance().configLoaded.get()) {
				logger.info("methodInfoList" + methodInfoList.size());
				logger.info("threadInfoList" + threadInfoList.size());
			}

			// Copies are needed because the original lists are cleared after the try block. The
			// copies still share the same bean objects.
			List dumpMethodInfoList = (List) ((ArrayList)methodInfoList).clone();
			List dumpThreadInfoList = (List) ((ArrayList)threadInfoList).clone();

			List<LagResultBean> lagResultList = agentConfig.getMemoryMonitor().getLagResults(result);
			if (lagResultList.size() > 0) {
				interactResult = new InteractResultBean();
				interactResult.mLagResult = lagResultList;
				interactResult.mMethodInfo = dumpMethodInfoList;
				interactResult.mThreadInfo = dumpThreadInfoList;
				// collectMemoryCpuInfo empties the tracker's sample queue, so these samples appear
				// in this result only.
				interactResult.mMemoryCpuInfo = collectMemoryCpuInfo();
				interactResult.mAccessMode = agentConfig.getPersistence().getAccessMode();
				interactResult.mDeviceStateInfo = agentConfig.getPersistence().buildDeviceStateInfoBean();
				interactResult.mCrashTrail = com.ixreza.activity.ActivityCollector.buildActivitySummary(AgentConfig.getUptimeMicros());
			}
		} catch (Exception ex) {
			logger.error("WiseAPMSDK-IR", ex);
		}
		methodInfoList.clear();
		threadInfoList.clear();

		// Each method and thread bean is logged only when interaction reporting is on, the config
		// is loaded and a result was built.
		if ((AgentConfig.getInstance().isReportInteract()) && (AgentConfig.getInstance().configLoaded.get()) &&
				(interactResult != null)) {
			Iterator localIterator = interactResult.mMethodInfo.iterator();
			while (localIterator.hasNext()) {
				MethodInfoBean methodInfoBean = (MethodInfoBean) localIterator.next();
				logger.info(methodInfoBean.toString());
			}
			localIterator = interactResult.mThreadInfo.iterator();
			while (localIterator.hasNext()) {
				ThreadInfoBean ThreadInfoBean = (ThreadInfoBean) localIterator.next();
				logger.info(ThreadInfoBean.toString());
			}
		}
		return interactResult;
	}

	/**
	 * Polls the tracker's sample queue until it is empty. It maps each Sample's cpuUsage,
	 * memoryUsage and timestamp into one bean, in queue order.
	 */
	private static List<MemoryCpuInfoBean> collectMemoryCpuInfo() {
		List localArrayList = new ArrayList();
		Queue testQueue = InteractHolder.tracker.getSamples();

		while (!testQueue.isEmpty()) {
			Sample sample = (Sample)testQueue.poll();
			MemoryCpuInfoBean localMemoryCpuInfo = new MemoryCpuInfoBean();
			localMemoryCpuInfo.mAppCpu = sample.cpuUsage;
			localMemoryCpuInfo.mAppMemory = sample.memoryUsage;
			localMemoryCpuInfo.mStartTimeUs = sample.timestamp;
			localArrayList.add(localMemoryCpuInfo);
		}
		return localArrayList;
	}

	/**
	 * Turns each finished MetaMethod that started at or after the launch uptime into a
	 * MethodInfoBean with microsecond times. It adds one ThreadInfoBean for each distinct triple
	 * of method description, type code and level code.
	 */
	private void collectMethodAndThreadInfo(List<MethodInfoBean> methodInfoList, List<ThreadInfoBean> threadInfoList) {
		List localList = InteractHolder.tracker.drainFinishedMethods();
		if ((localList != null) && (localList.size() > 0)) {
			Iterator localIterator = localList.iterator();

			while (localIterator.hasNext()) {
				MetaMethod metaMethod = (MetaMethod) localIterator.next();
				if (metaMethod.getStartTime() >= AgentConfig.getInstance().getLaunchUptime()) {
					MethodInfoBean methodInfoBean = new MethodInfoBean();
					long startTimeUs = AgentConfig.uptimeToMicros(metaMethod.getStartTime());
					long endTimeUs = AgentConfig.uptimeToMicros(metaMethod.getEndTime());
					// End-time fixes are checked in this order. Equal times get 999 added: start =
					// end = 5,000,000 gives end 5,000,999, and start = end = 0 gives 999, not
					// 300000. Otherwise a zero start sets end to 300,000. Otherwise a span over
					// 10,000,000 is capped: start 1,000,000 and end 12,500,000 give end
					// 11,000,000.
					if (endTimeUs == startTimeUs) {
						endTimeUs += 999L;
					} else if (startTimeUs == 0L) {
						endTimeUs = 300000L;
					} else if (endTimeUs - startTimeUs > 10000000L) {
						endTimeUs = startTimeUs + 10000000L;
					}
					methodInfoBean.mStartTimeUs = startTimeUs;
					methodInfoBean.mEndTimeUs = endTimeUs;
					methodInfoBean.mName = metaMethod.getDisplayName();
					methodInfoBean.mThreadId = metaMethod.getTypeCode();
					// An empty category leaves mRequestUrl unset.
					if (metaMethod.getCategory().length() > 0) {
						methodInfoBean.mRequestUrl = metaMethod.getCategory();
					}
					methodInfoList.add(methodInfoBean);

					boolean testBoolean = false;
					// Linear search over the thread beans built so far. A bean matches when its
					// name equals the method description and its id and type equal the type and
					// level codes. The first match ends the search.
					if ((threadInfoList != null) && (metaMethod != null)) {
						for (ThreadInfoBean localThreadInfoBean : threadInfoList) {
							if ((localThreadInfoBean.mName != null) && (localThreadInfoBean.mName.equals(
									metaMethod.getMethodDesc())) && (localThreadInfoBean.mId == metaMethod.getTypeCode()) &&
									(localThreadInfoBean.mType == metaMethod.getLevelCode())) {
								testBoolean = true;
								break;
							}
						}
					}

					if (!testBoolean) {
						ThreadInfoBean localThreadInfoBean = new ThreadInfoBean();
						// Thread beans always carry zero start and end times.
						localThreadInfoBean.mStartTimeUs = 0L;
						localThreadInfoBean.mEndTimeUs = 0L;
						localThreadInfoBean.mName = metaMethod.getMethodDesc();
						localThreadInfoBean.mId = metaMethod.getTypeCode();
						localThreadInfoBean.mType = metaMethod.getLevelCode();
						threadInfoList.add(localThreadInfoBean);
					}
				}
			}

		}
	}

	/**
	 * Builds a random UUID string, then an underscore, then the current activity name from
	 * ActivityHandler.
	 */
	public static String generateTraceId() {
		UUID localUUID = UUID.randomUUID();
		return localUUID.toString() + "_" + ActivityHandler.getInstance().getActivityName();
	}

	/**
	 * Caller supplies the level and start time; recordInteractionData uses level 1 and start time
	 * 0 instead.
	 */
	public static void recordInteraction(String interact, String method, int level, long methodStartTime) {
		recordInteractionInternal(interact, method, null, level, methodStartTime);
	}

	/**
	 * The time is milliseconds since launch uptime. Off the main thread, the URL is formatted and
	 * recorded at once. On the main thread, formatting moves to the handler thread as message 1,
	 * and AddressMessageHandler then records the result back on the main thread.
	 */
	public static void recordUrlInteraction(String interact, String method, URL url) {
		long time = SystemClock.uptimeMillis() - AgentConfig.getInstance().getLaunchUptime();
		if (Looper.myLooper() != Looper.getMainLooper()) {
			String urlPhrase = UrlFormatter.getInstance().collectFromUrl(url, time);
			recordInteractionData(interact, method, urlPhrase);
		} else {
			sendInteractMessage(1, url, interact, method, time);
		}
	}

	// On the main thread the URL/URI is formatted on the handler thread instead
	private static void sendInteractMessage(int what, Object target, String interact, String method, long time) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = target;
		Bundle data = new Bundle();
		data.putString("interact", interact);
		data.putString("method", method);
		data.putLong("time", time);
		msg.setData(data);
		// The message is dropped silently when the handler thread is not alive, for example after
		// stop.
		HandlerHolder.handler.sendMessage(msg);
	}

	/**
	 * Same flow as recordUrlInteraction, but it uses collectReqInfo and message 2.
	 */
	public static void recordUriInteraction(String interact, String method, URI uri) {
		long time = SystemClock.uptimeMillis() - AgentConfig.getInstance().getLaunchUptime();
		if (Looper.myLooper() != Looper.getMainLooper()) {
			String urlPhrase = UrlFormatter.getInstance().collectReqInfo(uri, time);
			recordInteractionData(interact, method, urlPhrase);
		} else {
			sendInteractMessage(2, uri, interact, method, time);
		}
	}

	public static void recordInteractionData(String interact, String method, String url) {
		recordInteractionInternal(interact, method, url, 1, 0L);
	}

	/**
	 * Records nothing when interact is null, reporting is off or the tracker is not sampling. The
	 * thread name, tid and background flag (0 on the main thread, 1 elsewhere) come from the
	 * calling thread. A null URL becomes "".
	 */
	private static void recordInteractionInternal(String interact, String method, String url, int level, long methodStartTime) {
		if (interact != null) {
			boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
			if ((interact != null) && (AgentConfig.getInstance().isReportInteract()) && (InteractHolder.tracker.isSampling())) {
				String thread = Thread.currentThread().getName();
				int tid = Process.myTid();
				int isBackgroundThread = isMainThread ? 0 : 1;

				if (url == null) {
					url = "";
				}
				MetaMethod metaMethod = new MetaMethod(interact, method, thread, url, tid, isBackgroundThread, level);
				InteractHolder.tracker.addMetaMethod(metaMethod, methodStartTime);
			}
		}
	}

	/**
	 * Ends the named entry with dispatch time 0.
	 */
	public static void recordEvent(String interact, String method) {
		recordEventAt(interact, method, 0L);
	}

	/**
	 * Unlike recording, ending an entry does not check whether the tracker is sampling.
	 */
	private static void recordEventAt(String interact, String method, long dispatchTime) {
		if ((interact != null) && (AgentConfig.getInstance().isReportInteract())) {
			InteractHolder.tracker.endMetaMethod(interact, method, dispatchTime);
		}
	}


	//#ActivityListener
	@Override
	public final void onForeground() {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("InteractCollector applicationForegrounded");
		}
		// Sampling runs only between foreground and background callbacks.
		InteractHolder.tracker.startSampler();
	}

	@Override
	public final void onBackground() {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("InteractCollector applicationBackgrounded");
		}
		InteractHolder.tracker.stopSampler();
	}

	/**
	 * Sets the tracker's last sample time to point and its sampling-enabled flag to reporting.
	 * Then false calls enableSampling and true calls startSampler.
	 */
	private static void setCollectionState(long point, boolean reporting) {
		InteractHolder.tracker.setLastSampleTime(point);

		InteractHolder.tracker.setSamplingEnabled(reporting);
		if (!reporting) {
			InteractHolder.tracker.enableSampling();
		} else {
			InteractHolder.tracker.startSampler();
		}
	}

	/**
	 * Each ...At opener records a level 0 entry starting at the given time. Its partner ends the
	 * entry with the same MetaMethod name: beginInteract, endInteract and pauseInteract use the
	 * current uptime, while resumeInteractAt uses the time it is given.
	 */
	public static void beginInteractAt(String interactName, long when) {
		setCollectionState(when, false);
		recordInteraction(interactName, MetaMethod.onCreateName, 0, when);
	}

	/**
	 * Closes the onCreateName entry opened by beginInteractAt. The current uptime serves as both
	 * the last sample time and the dispatch time.
	 */
	public static void beginInteract(String interactName) {
		long uptime = SystemClock.uptimeMillis();

		setCollectionState(uptime, false);

		recordEventAt(interactName, MetaMethod.onCreateName, uptime);
	}

	/**
	 * Opens an onStartName entry; endInteract closes it.
	 */
	public static void endInteractAt(String interactName, long when) {
		setCollectionState(when, false);
		recordInteraction(interactName, MetaMethod.onStartName, 0, when);
	}

	public static void endInteract(String interactName) {
		long uptime = SystemClock.uptimeMillis();

		setCollectionState(uptime, false);

		recordEventAt(interactName, MetaMethod.onStartName, uptime);
	}

	/**
	 * Opens an onResumeName entry; pauseInteract closes it.
	 */
	public static void pauseInteractAt(String interactName, long when) {
		setCollectionState(when, false);
		recordInteraction(interactName, MetaMethod.onResumeName, 0, when);
	}

	public static void pauseInteract(String interactName) {
		long uptime = SystemClock.uptimeMillis();

		setCollectionState(uptime, false);

		recordEventAt(interactName, MetaMethod.onResumeName, uptime);
	}

	/**
	 * Opens an onCreateViewName entry; resumeInteractAt closes it.
	 */
	public static void suspendInteractAt(String interactName, long when) {
		setCollectionState(when, false);
		recordInteraction(interactName, MetaMethod.onCreateViewName, 0, when);
	}

	/**
	 * The only caller that passes reporting = true, so startSampler runs instead of enableSampling
	 * before the onCreateViewName entry is closed.
	 */
	public static void resumeInteractAt(String interactName, long when) {
		setCollectionState(when, true);
		recordEventAt(interactName, MetaMethod.onCreateViewName, when);
	}
}
