/*
 * Tracks how many bytes this app's uid moves over Wi-Fi versus mobile data. start sets the shared
 * TrafficCounter's starting totals and registers WifiStateReceiver for Wi-Fi state broadcasts,
 * which mark Wi-Fi periods on that counter. getUsage then reads the split, and stop unregisters
 * the receiver.
 */
package com.ixreza.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.ixreza.agent.android.comm.data.TrafficUsageBean;
import com.ixreza.agent.android.util.BroadcastManager;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

public final class NetMonitor extends BaseModule {

	private BroadcastManager receiverManager = null;

	private WifiStateReceiver receiver = null;

	/**
	 * This is the same instance that WifiStateReceiver updates, so the periods it marks feed
	 * straight into getUsage.
	 */
	private TrafficCounter trafficCounter = TrafficCounterHolder.instance;

	public NetMonitor(AgentImpl impl) {
		super(impl);
	}

	@Override
	public final boolean start() {
		logger.info("Traffic started...");
		trafficCounter.start();
		IntentFilter mFlt = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
		receiverManager = BroadcastManager.getInstance(agentConfig.getContext());
		receiver = new WifiStateReceiver(this);
		receiverManager.register(receiver, mFlt);
		return true;
	}

	@Override
	public final boolean stop() {
		logger.info("Traffic stopped...");
		if (receiver != null && receiverManager != null) {
			receiverManager.unregister(receiver);
		}
		return true;
	}

	/**
	 * Needs start to have run first, since start sets receiverManager. The split covers bytes
	 * since the counter's previous update or start, and a negative side is reported as 0.
	 */
	public final TrafficUsageBean getUsage() {
		TrafficUsageBean traffic = new TrafficUsageBean();
		trafficCounter.update();
		traffic.mWifiUsage = trafficCounter.wifiUsage;
		traffic.mMobileUsage = trafficCounter.mobileUsage;
		traffic.mWifiUsage = traffic.mWifiUsage < 0 ? 0 : traffic.mWifiUsage;
		traffic.mMobileUsage = traffic.mMobileUsage < 0 ? 0
				: traffic.mMobileUsage;
		// The intent carries the current Wi-Fi state, so WifiStateReceiver opens a Wi-Fi period
		// while Wi-Fi is on and closes it once Wi-Fi is off.
		WifiManager wifi = (WifiManager) agentConfig.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		receiverManager.sendBroadcast(new Intent(
				"android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", wifi.getWifiState()));
		return traffic;
	}
}
