/*
 * Carries two long traffic counters, Wi-Fi and mobile, which Gson maps under "wu" and "mu", plus a
 * readable toString.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

public class TrafficUsageBean {
	/**
	 * WIFI流量
	 */
	@SerializedName("wu")
	public long mWifiUsage;
	
	/**
	 * 移动流量
	 */
	@SerializedName("mu")
	public long mMobileUsage;

	@Override
	public String toString() {
		return "TrafficUsageBean [WifiUsage=" + mWifiUsage + ", "
				+ "MobileUsage=" + mMobileUsage + "]";
	}
}
