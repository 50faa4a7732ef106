/*
 * Measures network latency by timing TCP connects to host:port pairs on an Android Handler.
 * startPing parses "host:port" strings and stores the timeout, delay and range. It builds a
 * Handler around a PingCallback and calls scheduleNextPing, which posts a delayed message (what =
 * 1) carrying hosts, ports, timeout and range in a Bundle. runPing reads such a Bundle and appends
 * one sample per host to pingTimes, a rolling window capped at range entries. getPingAverage and
 * getLatestPing read that window under its lock, and stopPing drops pending messages.
 */
package com.ixreza.agent.android.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixreza.eventstore.EventStore;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NativeTcpPing {
	private static NativeTcpPing instance = null;
	private int delay;
	private int timeout;
	private int range;

	/**
	 * Latency samples in milliseconds, oldest first.
	 */
	final List<Integer> pingTimes = Collections.synchronizedList(new LinkedList<Integer>());
	String[] defaultHosts = {"14.215.177.38"};
	int[] defaultPorts = {80};
	String[] hosts;
	int[] ports;
	private Handler handler;

	// Connects to each host once and records the connect latency, keeping at most "range" samples
	static void runPing(NativeTcpPing ping, Bundle bundle) {
		try {
			String[] hosts = bundle.getStringArray("hosts");
			int[] ports = bundle.getIntArray("ports");
			int timeout = bundle.getInt("timeout");
			int range = bundle.getInt("range");
			// A Bundle without both arrays falls back to the defaults and also overwrites the
			// instance's hosts and ports, so later scheduled messages carry the defaults too.
			if (hosts == null || ports == null) {
				hosts = ping.defaultHosts;
				ports = ping.defaultPorts;
				ping.hosts = ping.defaultHosts;
				ping.ports = ping.defaultPorts;
			}
			// Each socket is closed at the end of an iteration, and a closed Socket cannot
			// reconnect, so every host after the first gets a new socket.
			SoftReference<Socket> reference = new SoftReference<>(new Socket());
			// ports must be at least as long as hosts; otherwise the index exception reaches the
			// outer catch and ends this round silently.
			for (int i = 0; i < hosts.length; i++) {
				Socket socket = reference.get();
				if (socket.isClosed()) {
					socket = new SoftReference<>(new Socket()).get();
				}
				socket.setKeepAlive(true);
				socket.setSoTimeout(timeout);
				socket.setTcpNoDelay(true);
				long start = System.currentTimeMillis();
				// Latency here is wall-clock time around connect, in milliseconds; a connect that
				// fails counts as the whole timeout, so a lost network reads as unavailable.
				long cost = timeout;
				try {
					socket.connect(new InetSocketAddress(hosts[i], ports[i]), timeout);
					cost = System.currentTimeMillis() - start;
				} catch (IOException e) {
				}
				// With range 3 and samples [40, 55, 60], a new 70 removes 40, leaving [55, 60,
				// 70].
				if (ping.pingTimes.size() < range) {
					ping.pingTimes.add(Integer.valueOf((int) cost));
				} else {
					ping.pingTimes.remove(0);
					ping.pingTimes.add(Integer.valueOf((int) cost));
				}
				if (socket != null && !socket.isClosed()) {
					socket.close();
				}
			}
		} catch (Exception e) {
		}
	}

	public static NativeTcpPing getInstance() {
		if (instance == null) {
			instance = new NativeTcpPing();
		}
		return instance;
	}

	/**
	 * Returns without scheduling on null or empty hosts, on a non-positive timeout, delay or
	 * range, or when rangeLen is outside 1 to 70000.
	 */
	public void startPing(String[] hosts, final int timeout, final int delay, final int range, int rangeLen) throws Exception {
		if (hosts == null || hosts.length <= 0)
			return;

		if(timeout <= 0 || delay <= 0 || range <= 0 || rangeLen <=0 || rangeLen > 70000)
			return;

		String[] hosts_ = new String[hosts.length];
		int[] ports_ = new int[hosts.length];
		for(int i = 0; i < hosts.length; ++i){
			// Splits at the last colon, so "example.org:443" gives host example.org and port 443.
			// An entry without a colon leaves a null host and port 0, and a non-numeric port
			// throws NumberFormatException out of startPing.
			int tag = hosts[i].lastIndexOf(":");
			if(tag != -1){
				hosts_[i]= hosts[i].substring(0, tag);
				ports_[i] = Integer.parseInt(hosts[i].substring(tag+1, hosts[i].length()));
			}
		}
		this.hosts = hosts_;
		this.ports = ports_;

		this.timeout = timeout;
		this.delay = delay;
		this.range = range;
		//配置好开始运行
		if(handler == null){
			handler = new Handler(new PingCallback(this));
		}
		scheduleNextPing();
	}

	public boolean isNetAvailable() {
		// An empty window returns -1 and so counts as available, and a failed connect records the
		// full timeout. For example, with timeout 1000 a lost network still reads as available,
		// since 1000 < 2000.
		return getLatestPing() < 2000;
	}

	final void scheduleNextPing() {
		try {
			if(handler == null) {
				return;
			}

			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			// When hosts or ports are null the Bundle omits both, and runPing then uses the
			// defaults.
			if(hosts instanceof String[] && ports instanceof int[] ){
				bundle.putStringArray("hosts", hosts);
				bundle.putIntArray("ports", ports);
			}
			bundle.putInt("timeout", timeout);
			bundle.putInt("range", range);
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, delay);
		} catch (Exception e) {
			EventStore.saveCrash("KYClassCastException", e.getMessage(), AgentUtils.stackTraceToString(e.getStackTrace()));
		}
	}

	public void stopPing() {
		if(handler != null) {
			// Only pending what = 1 messages are removed; a round already running finishes its
			// loop.
			handler.removeMessages(1);
		}
	}

	public int getPingAverage() {
		synchronized (pingTimes) {
			if (pingTimes.size() > 0) {
				int sum = 0;
				int count = pingTimes.size();
				Iterator<Integer> it = pingTimes.iterator();
				while (it.hasNext()) {
					int time = it.next().intValue();
					sum += time;
				}
				// Integer division truncates, so [40, 55, 60] gives 155 / 3 = 51; an empty window
				// returns -1.
				return sum / count;
			}
			return -1;
		}
	}

	private int getLatestPing() {
		synchronized (pingTimes) {
			if (pingTimes.size() > 0) {
				// The last element is the most recently added sample.
				Integer times = (Integer) pingTimes.get(pingTimes.size() - 1);
				return times.intValue();
			}
			return -1;
		}
	}

}
