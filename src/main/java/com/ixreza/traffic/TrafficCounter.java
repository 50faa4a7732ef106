/*
 * Splits this app's traffic into Wi-Fi and mobile bytes by combining byte totals with marked Wi-Fi
 * periods. start takes totals for the process uid from /proc/uid_stat, and falls back to
 * TrafficStats for good when those are not positive. pause opens a Wi-Fi period by storing
 * baselines, and resume closes it and queues its byte count. update counts the queued bytes plus
 * any open period as wifiUsage and the rest of the change since its previous run as mobileUsage.
 * start must come first so uid and the source are set.
 */
package com.ixreza.traffic;

import android.net.TrafficStats;

import com.ixreza.agent.android.util.ResultThread;
import com.ixreza.device.DeviceInfo2;
import com.ixreza.log.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TrafficCounter {

	/**
	 * Bytes of each closed Wi-Fi period, queued by resume and drained by the next update.
	 */
	private Queue<Long> pausedDeltas = null;

	private int uid;

	private long lastRx = 0;

	private long lastTx = 0;

	private boolean useTrafficStats = false;

	private long rxBaseline;

	private long txBaseline;

	long wifiUsage;

	long mobileUsage;

	private boolean inSnapshot = false;

	private boolean firstSnapshot = true;

	TrafficCounter(byte ignored) {
		this();
	}

	private TrafficCounter() {
		pausedDeltas = new ConcurrentLinkedQueue<Long>();
	}

	public final void start() {
		uid = android.os.Process.myUid();

		long[] bytes = readUidBytes(uid);
		if (bytes.length == 2) {
			lastRx = bytes[0];
			lastTx = bytes[1];
		}

		// A failed read leaves -1, and a zero total is treated the same way, so either makes all
		// later reads use TrafficStats.
		if (lastRx <= 0 || lastTx <= 0) {
			useTrafficStats = true;
			try {
				lastRx = TrafficStats.getUidRxBytes(uid);
				lastTx = TrafficStats.getUidTxBytes(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void update() {
		long rx = 0;
		long tx = 0;
		if (useTrafficStats) {
			try {
				rx = TrafficStats.getUidRxBytes(uid);
				tx = TrafficStats.getUidTxBytes(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			long[] bytes = readUidBytes(uid);
			if (bytes.length == 2) {
				rx = bytes[0];
				tx = bytes[1];
			}
		}

		// Example: last totals 1000 in and 500 out, now 1600 and 700, so delta is 800; with 300
		// queued and an open period giving 250, wifiUsage is 550 and mobileUsage 250.
		long delta = rx - lastRx + tx - lastTx;
		long deltaPaused = 0;
		while (!pausedDeltas.isEmpty()) {
			Long deltaPause = pausedDeltas.poll();
			deltaPaused += deltaPause != null ? deltaPause : 0;
		}
		lastRx = rx;
		lastTx = tx;

		if (inSnapshot) {
			long deltaPause = rx - rxBaseline + tx - txBaseline;
			// Moving the baselines forward stops the next update from counting this period's bytes
			// again.
			rxBaseline = rx;
			txBaseline = tx;
			wifiUsage = deltaPaused + deltaPause;
			mobileUsage = delta - wifiUsage;
			// If queued counts exceed the total change, only the open period counts as Wi-Fi.
			if (mobileUsage < 0) {
				wifiUsage = deltaPause;
				mobileUsage = delta - wifiUsage;
			}
		} else {
			mobileUsage = delta - deltaPaused;
			wifiUsage = deltaPaused;
		}
	}

	final void pause() {
		inSnapshot = true;
		if (useTrafficStats) {
			try {
				rxBaseline = TrafficStats.getUidRxBytes(uid);
				txBaseline = TrafficStats.getUidTxBytes(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			long[] bytes = readUidBytes(uid);
			if (bytes.length == 2) {
				rxBaseline = bytes[0];
				txBaseline = bytes[1];
			}
		}

		// On the first pause only, a negative DeviceInfo2.getNetAccessMode() starts the period
		// from the totals of the last start or update, so bytes since then count as Wi-Fi.
		if (DeviceInfo2.getNetAccessMode() < 0 && firstSnapshot) {
			rxBaseline = lastRx;
			txBaseline = lastTx;
		}
		firstSnapshot = false;
	}

	final void resume() {
		if (inSnapshot) {
			long rx = 0;
			long tx = 0;
			if (useTrafficStats) {
				try {
					rx = TrafficStats.getUidRxBytes(uid);
					tx = TrafficStats.getUidTxBytes(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				long[] bytes = readUidBytes(uid);
				if (bytes.length == 2) {
					rx = bytes[0];
					tx = bytes[1];
				}
			}
			long deltaPause = rx - rxBaseline + tx - txBaseline;
			pausedDeltas.add(deltaPause);
			inSnapshot = false;
		}
	}

	/**
	 * Runs UidBytesTask on a ResultThread built with 500 and, if no result comes back, reads /proc
	 * directly on this thread; an exception leaves {-1, -1}.
	 */
	private static long[] readUidBytes(final int uid) {
		long[] result = new long[] { -1, -1 };
		try {
			ResultThread mResultThread = new ResultThread(500, new UidBytesTask(
					uid));
			mResultThread.startAndWait();
			Object quciResult = mResultThread.getResult();
			result = quciResult != null ? (long[]) quciResult
					: readProcUidBytes(uid);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取uid流量数据
	 */
	static long[] readProcUidBytes(final int uid) {
		long[] result = new long[] { -1, -1 };
		File file0 = null;
		File file1 = null;
		FileReader fr0 = null;
		FileReader fr1 = null;
		BufferedReader br0 = null;
		BufferedReader br1 = null;
		try {
			// Gives {-1, -1} when /proc/uid_stat is missing, empty or has no entry for this uid; a
			// missing line leaves its slot at -1.
			String[] subs = new File("/proc/uid_stat/").list();
			if (subs == null || subs.length == 0) {
				return result;
			}
			if (!Arrays.asList(subs).contains(String.valueOf(uid))) {
				return result;
			}
			File uidfile = new File("/proc/uid_stat/" + String.valueOf(uid));
			file0 = new File(uidfile, "tcp_rcv");
			file1 = new File(uidfile, "tcp_snd");
			fr0 = new FileReader(file0);
			fr1 = new FileReader(file1);
			br0 = new BufferedReader(fr0);
			br1 = new BufferedReader(fr1);
			String line = br0.readLine();
			if (line != null) {
				line = line.trim();
				result[0] = Long.parseLong(line);
			}
			line = br1.readLine();
			if (line != null) {
				line = line.trim();
				result[1] = Long.parseLong(line);
			}
		} catch (Exception e) {
			LogManager.getLogger().error("Exception getTotalBytesManual", e);
		} finally {
			try {
				if (fr0 != null) {
					fr0.close();
				}
				if (fr1 != null) {
					fr1.close();
				}
				if (br0 != null) {
					br0.close();
				}
				if (br1 != null) {
					br1.close();
				}
			} catch (Exception e) {
				LogManager.getLogger().error(
						"Exception getTotalBytesManual BufferedReader", e);
			}
		}
		return result;
	}
}
