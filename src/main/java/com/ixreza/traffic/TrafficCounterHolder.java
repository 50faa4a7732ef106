/*
 * Holds the one TrafficCounter shared by NetMonitor and WifiStateReceiver.
 */
package com.ixreza.traffic;

/***
 * 流量统计
 */
final class TrafficCounterHolder {

	static final TrafficCounter instance = new TrafficCounter((byte) 0);
}
