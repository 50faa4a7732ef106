/*
 * Applies a configuration bean received from the server, or replayed from the last one received,
 * to the running agent. applyResponse first sets the module switches in AgentConfig and
 * ConfigStore. It then starts or stops each collector to match those switches. Next it checks the
 * trace fields and may restart pinging, and last it stores the result address and thresholds. The
 * parsed flag records how far this got, and the last fresh bean is kept so reapplyResponse can
 * replay it with cache set to true.
 */
package com.ixreza.core;

import android.content.Context;

import com.ixreza.agent.android.comm.transfer.ConfigResponseBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.ConfigStore;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class ConfigResponse {

	private long deviceIp = 0;
	private int responseCode = 0;
	private String statMainId = "";
	/**
	 * Static, so the value is shared by every instance and readable through getMonitorTime without
	 * an instance.
	 */
	private static long monitorTime = 0L;
	private String resultAddress = "";
	private int[] dataBackCycleSec;
	private String ipAddress;
	private boolean needTrace = true;
	/**
	 * Starts empty, so any non-empty first address list counts as changed in updatePingAddresses.
	 */
	private String[] pingAddresses = new String[0];
	private Logger logger = LogManager.getLogger();
	private boolean parsed = false;
	private ConfigResponseBean response;
	private AgentContext core;
	private AgentImpl modules;

	/**
	 * The agent modules are taken from core once here, and every later apply uses the same
	 * AgentImpl.
	 */
	public ConfigResponse(AgentContext core) {
		needTrace = true;
		parsed = false;
		this.core = core;
		modules = core.getAgentImpl();
	}

	/**
	 * A null bean sets parsed to false and changes nothing else.
	 */
	public final void applyResponse(ConfigResponseBean parseret, boolean cache) {
		try {
			if (parseret == null) {
				parsed = false;
				logger.error("parseResponse Error, ConfigResponseBean is null!!!");
				return;
			}
			Context context = modules.getContext();

			// When native loading is required but hooking is not enabled, this returns before any
			// field or switch is touched, so parsed keeps its previous value, and a user-visible
			// message is queued.
			if (AgentConfig.getInstance().isNeedLoadSo() && !core.getAgentImpl().getTraceManager().isHookEnabled()) {
				AgentConfig.sink.info("IxreZaAgent parse config response but hook exception!");
				AgentUtils.queueMessage("SDK\u542f\u52a8\u5931\u8d25\nso\u521d\u59cb\u5316\u5f02\u5e38");
				return;
			}

			needTrace = parseret.mNeedTrace;
			responseCode = parseret.mResponseCode;
			// Only a fresh server response (cache false) writes preferences and is remembered in
			// response, so a replay through reapplyResponse neither rewrites timestamps nor
			// replaces the stored bean.
			if (cache == false) {
				AgentConfig.sink.info("IxreZaAgent connect server success");
				logger.info("IxreZaAgent connect server success");
				response = parseret;
				int rateOfLaunch = parseret.mRateOfLaunch;
				ActivityHandler.putIntPreference(context, "configuration", "rateOfLaunch", rateOfLaunch);
				ActivityHandler.putLongPreference(context, "configuration", "startTime", System.currentTimeMillis());
				long rateOfLaunchValidTime = parseret.mRateOfLaunchValidTime;
				ActivityHandler.putLongPreference(context, "configuration", "rateOfLaunchValidTime",
						rateOfLaunchValidTime);
				int nextconinterval = parseret.mNextConfigCycle;
				logger.info("NextConInterval:" + nextconinterval);
				ActivityHandler.logResponseCode(needTrace, responseCode);
				ActivityHandler.putIntPreference(context, "ConfigInterval", "nextConfigInterval", nextconinterval);
				ActivityHandler.putLongPreference(context, "ConfigResponseTime", "configResponseTime",
						System.currentTimeMillis());
				int crashSaveTimeoutHour = parseret.mCrashSaveTimeoutHour;
				if (crashSaveTimeoutHour > 0) {
					ActivityHandler.putIntPreference(context, "CrashKeepTime", "crashKeepTime",
							crashSaveTimeoutHour * 60 * 60);
				}
			}

			// 数据聚合
			modules.getConfig().setMergeEnabled(parseret.mOpenDataMerge);
			
			// 手机日志
			modules.getConfig().setSystemLogcat(parseret.mSystemLogcat);

			//部分功能模块的开关
			List<String> modulesCtrl = parseret.mModulesControl;
			// With a null or empty list no switch is changed here, and the start/stop steps below
			// use whatever values the switches already had.
			if (modulesCtrl != null && modulesCtrl.size() > 0) {
				//网络监控总开关
				if(modulesCtrl.contains("Net")) {//上报网络请求
					AgentConfig.getInstance().setLoadSoEnabled(true);
					ConfigStore.putBoolean("configResponseNet",true);
				} else {
					AgentConfig.getInstance().setLoadSoEnabled(false);
					ConfigStore.putBoolean("configResponseNet",false);
				}

				//分模块开关
				if(modulesCtrl.contains("Crash")) {//上报异常
					AgentConfig.getInstance().setReportCrash(true);
					ConfigStore.putBoolean("configResponseCrash", true);
				} else {
					AgentConfig.getInstance().setReportCrash(false);
					ConfigStore.putBoolean("configResponseCrash", false);
				}

				if(modulesCtrl.contains("Webview")) {//上报H5
					AgentConfig.getInstance().setReportWebView(true);
					ConfigStore.putBoolean("configResponseWebView", true);
				} else {
					AgentConfig.getInstance().setReportWebView(false);
					ConfigStore.putBoolean("configResponseWebView", false);
				}

				if(modulesCtrl.contains("Interact")) {//上报交互
					AgentConfig.getInstance().setReportInteract(true);
					ConfigStore.putBoolean("configResponseInteract", true);
				} else {
					AgentConfig.getInstance().setReportInteract(false);
					ConfigStore.putBoolean("configResponseInteract", false);
				}

				if(modulesCtrl.contains("ANR")) {//上报ANR
					AgentConfig.getInstance().setReportAnr(true);
					ConfigStore.putBoolean("configResponseANR", true);
				} else {
					AgentConfig.getInstance().setReportAnr(false);
					ConfigStore.putBoolean("configResponseANR", false);
				}

				if(modulesCtrl.contains("Lag")) {//上报卡顿
					AgentConfig.getInstance().setFpsEnabled(true);
					ConfigStore.putBoolean("configResponseLag", true);
				} else {
					AgentConfig.getInstance().setFpsEnabled(false);
					ConfigStore.putBoolean("configResponseLag", false);
				}

				if(modulesCtrl.contains("Activity")) {//上报页面切换耗时（Activity级别收集）
					AgentConfig.getInstance().setReportActivity(true);
					ConfigStore.putBoolean("configResponseActivity", true);
				} else {
					AgentConfig.getInstance().setReportActivity(false);
					ConfigStore.putBoolean("configResponseActivity", false);
				}

				if(modulesCtrl.contains("ActionActivity")) {//上报页面切换耗时（Action级别收集）
					AgentConfig.getInstance().setReportActionActivity(true);
					ConfigStore.putBoolean("configResponseActionActivity", true);
				} else {
					AgentConfig.getInstance().setReportActionActivity(false);
					ConfigStore.putBoolean("configResponseActionActivity", false);
				}

				if(modulesCtrl.contains("Session")) {//上报会话
					AgentConfig.getInstance().setReportSession(true);
					ConfigStore.putBoolean("configResponseSession", true);
				} else {
					AgentConfig.getInstance().setReportSession(false);
					ConfigStore.putBoolean("configResponseSession", false);
				}

				if(modulesCtrl.contains("Live")) {//上报直播
					AgentConfig.getInstance().setReportMedia(true);
					ConfigStore.putBoolean("configResponseMedia", true);
				} else {
					AgentConfig.getInstance().setReportMedia(false);
					ConfigStore.putBoolean("configResponseMedia", false);
				}

				if(modulesCtrl.contains("VideoCall")) {//上报视频通话
					AgentConfig.getInstance().setReportVideoCall(true);
					ConfigStore.putBoolean("configResponseVideoCall", true);
				} else {
					AgentConfig.getInstance().setReportVideoCall(false);
					ConfigStore.putBoolean("configResponseVideoCall", false);
				}

				if(modulesCtrl.contains("Flutter")) {//上报Flutter
					AgentConfig.getInstance().setReportFlutter(true);
					ConfigStore.putBoolean("configResponseFlutter", true);
				} else {
					AgentConfig.getInstance().setReportFlutter(false);
					ConfigStore.putBoolean("configResponseFlutter", false);
				}
			}

			// Each collector is started or stopped to match the current flag, whether it was set
			// just now or by an earlier response.
			if (AgentConfig.getInstance().isReportInteract()) {
				modules.getDataCollector().start();
			} else {
				modules.getDataCollector().stop();
			}

			// The trace manager is started or stopped only when native loading is required;
			// otherwise it is left as it is.
			if (AgentConfig.getInstance().isNeedLoadSo()) {
				if (AgentConfig.getInstance().isLoadSoEnabled()) {
					modules.getTraceManager().start();
				} else {
					modules.getTraceManager().stop();
				}
			}

			if (AgentConfig.getInstance().isReportCrash()) {
				modules.getEventCollector().startBlockMonitorIfNeeded();
			} else {
				modules.getEventCollector().stopBlockMonitor();
			}

			if (AgentConfig.getInstance().isReportAnr()) {
				modules.getEventCollector().startAnrMonitor();
			} else {
				modules.getEventCollector().stopAnrMonitor();
			}

			if (AgentConfig.getInstance().isFpsEnabled()) {
				modules.getMemoryMonitor().startMonitoring();
			} else {
				modules.getMemoryMonitor().stopMonitoring();
			}

			if (AgentConfig.getInstance().isReportWebView()) {
				modules.getWebViewMonitor().start();
			} else {
				modules.getWebViewMonitor().stop();
			}

			// Lite builds skip both of these monitors. The media flag drives getExtraCollector and
			// the video-call flag drives getAnrMonitor.
			if (!CustomerFlags.isLiteSdk) {
				if (AgentConfig.getInstance().isReportMedia()) {
					modules.getExtraCollector().startMonitor();
				} else {
					modules.getExtraCollector().stopMonitor();
				}

				if (AgentConfig.getInstance().isReportVideoCall()) {
					modules.getAnrMonitor().start();
				} else {
					modules.getAnrMonitor().stop();
				}

			}

			// Set once the switches are applied. A missing device key, a missing ping address or a
			// failed ping later set it back to false.
			parsed = true;

			// Code 14 ends here with needTrace false and only ipAddress stored, so parsed stays
			// true but the address and threshold fields below keep their old values.
			if (responseCode == 14) {
				//不需要ping和trailroute
				needTrace = false;
				ipAddress = parseret.mGetIpAddress;
				logger.info("---responseCode send---");
				return;
			}

			// needTrace comes from the bean, so a response that turns tracing off also returns
			// with parsed true and skips everything below.
			if (!this.needTrace) {
				AgentConfig.sink.info("No need to trace from Config");
				logger.info("No need to trace from Config");
				return;
			}

			String deviceKey = parseret.mDeviceKey;
			// An empty device key counts as a server error, as does an empty ping address below.
			if (deviceKey == null || deviceKey.length() <= 0) {
				logger.error("Server err : deviceKey null");
				parsed = false;
				return;
			}
			modules.getConfig();
			String pingAddress = parseret.mPingAddress;
			if (pingAddress == null || pingAddress.length() <= 0) {
				logger.error("Server err : pingAddress null");
				parsed = false;
				return;
			}

			if (modules.getConfig().isPingEnabled()) {
				String[] pings = null;
				// A value without ';' is wrapped as a one-element list. Otherwise "a;b" splits
				// into two addresses.
				if (!pingAddress.contains(";")) {
					logger.warn("Reveived old pingAddr : " + pingAddress);
					pings = new String[1];
					pings[0] = pingAddress;
				} else {
					pings = pingAddress.split(";");
				}
				// Resolving and re-pinging happen only when the address set changed. The first
				// address is resolved with true and each later one with false.
				if (updatePingAddresses(pings)) {
					boolean first = true;
					for (String addr : pings) {
						AgentConfig.getInstance().resolveAddresses(addr, 2, first);
						first = false;
					}
					modules.getPersistence().stopPing();
					// Pinging stops first, then restarts on the single ping target if one exists.
					// A failed start sets parsed to false and skips the result address and
					// thresholds.
					if (AgentConfig.getPingTarget() != null && !modules.getPersistence().ping(new String[]{AgentConfig.getPingTarget()})) {
						parsed = false;
						return;
					}
				}
			}

			// These fields are only assigned once every check above has passed.
			deviceIp = parseret.mDeviceIp;
			monitorTime = parseret.mMonitorTime;
			dataBackCycleSec = parseret.mDataBackCycleSec;
			resultAddress = parseret.mDataServerAddress;
			statMainId = parseret.mStatmainId;

			modules.getConfig().setResultAddress(resultAddress);
			int crashTrailThreshold = parseret.mCrashTrailThreshold;
			// 9527 视为 0
			if (crashTrailThreshold != 0 && crashTrailThreshold == 9527) {
				// Any other value, including zero, goes through unchanged.
				crashTrailThreshold = 0;
			}
			modules.getConfig().setCrashTrailThreshold(crashTrailThreshold);

			// 是否上报线程信息
			modules.getConfig().setOpenCrashThread(parseret.mOpenCrashThread);

			int dataSaveThresholdMb = parseret.mDataSaveThresholdMb;
			if (dataSaveThresholdMb != 0) {
				// Shifting left by 10 multiplies by 1024, so 5 becomes 5120. Zero keeps the
				// current threshold.
				modules.getConfig().setDataSaveThreshold(dataSaveThresholdMb << 10);
			}

			int interactThresholdTimeMs = parseret.mInteractThresholdTimeMs;
			if (interactThresholdTimeMs != 0) {
				// Multiplied by 1000, so 3 becomes 3000. Zero keeps the current threshold.
				modules.getConfig().setInteractThreshold(interactThresholdTimeMs * 1000);
			}

			int lagThreshold = parseret.mLagThreshold;
			modules.getConfig().setLagThreshold(lagThreshold);

			// h5性能耗时门槛
			modules.getConfig().setH5LoadTimeThreshold(parseret.mH5LoadTime * 1000);

			// h5性能白屏耗时门槛
			modules.getConfig().setH5FirstPaintThreshold(parseret.mH5FirstPaintTime * 1000.0F);

			// The value passed to setResultAddress above stays without the slash added below; only
			// this object's field and getters see it.
			modules.getConfig().resolveAddresses(resultAddress, 1, true);
			try {
				URL url = new URL(resultAddress);
				if (!url.getPath().endsWith("/")) {
					resultAddress = resultAddress + "/";
				}
			} catch (MalformedURLException e) {
				// A malformed address is only logged; the field keeps the raw value, and
				// getResultAddress reports it as empty.
				logger.error("WiseAPMSDK-CR", e);
			}
			AgentConfig.sink.notice("CR OK");
			
			// Called only after the result address and thresholds are in place.
			modules.getEventCollector().onConfigApplied();
			
			modules.getConfig().setMediaFpsThreshold(parseret.mMediaFpsThreshold);
			modules.getConfig().setPingMax(parseret.mVideoCallLagFpsThreshold);
		} catch (Throwable error) {
			// Any failure is logged and swallowed, and parsed keeps whatever value it had when the
			// error was thrown.
			if (error != null) {
				logger.error("parse configResponse exception:", error);
			}
		}
	}

	/**
	 * Replays the last fresh bean with cache true, so the switches, collectors and fields are
	 * re-applied without writing preferences. Nothing happens before the first fresh response.
	 */
	public final void reapplyResponse() {
		if (response != null) {
			applyResponse(response, true);
		}
	}

	/**
	 * Returns true and adopts the new list when the lengths differ or any old entry is missing
	 * from it. For example, old [a,b] against new [b,a] gives false, while new [a,c] gives true.
	 */
	private boolean updatePingAddresses(String[] addresses) {
		if (pingAddresses.length != addresses.length) {
			pingAddresses = addresses;
			return true;
		}

		boolean changed = false;

		List<String> list = Arrays.asList(addresses);
		for (String pa : pingAddresses) {
			if (!list.contains(pa)) {
				changed = true;
				break;
			}
		}

		if (changed) {
			pingAddresses = addresses;
		}

		return changed;
	}

	/**
	 * The initial empty string is not a valid URL either, so before a successful apply this
	 * returns AgentConfig.getEmptyValue().
	 */
	public final String getResultAddress() {
		try {
			new URL(resultAddress);
		} catch (MalformedURLException e) {
			logger.error("Exception", e);
			return AgentConfig.getEmptyValue();
		}
		return resultAddress;
	}

	public final long getDeviceIp() {
		return deviceIp;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final String getStatMainId() {
		return statMainId;
	}

	public static long getMonitorTime() {
		return monitorTime;
	}

	/**
	 * Returns the field's array itself, which is null until a response reaches the address step.
	 */
	public final int[] getDataBackCycleSec() {
		return dataBackCycleSec;
	}

	public final String getIpAddress() {
		return ipAddress;
	}

	public final boolean isNeedTrace() {
		return needTrace;
	}

	/** Where crash log files go, as the last applied response names it. */
	public final String getCrashLogUrl() {
		// response is only set by a fresh apply, so this is null before the first server response.
		return response != null ? response.mCrashLogUrl : null;
	}

	public final boolean isParsed() {
		return parsed;
	}

	@Override
	public final String toString() {
		// Shows the static monitorTime value together with this instance's fields.
		return "ConfigResponse { " + "responseCode='" + responseCode + "', "
				+ "statMainId='" + statMainId + "', " + "monitorTime='"
				+ monitorTime + "', " + "resultAddress='" + resultAddress
				+ "', " + "recoveryCycle='" + Arrays.toString(dataBackCycleSec) + "', "
				+ "needTrace='" + needTrace + "' }";
	}
}
