/*
 * Keeps one push connection alive in a loop that runs while owner.running is true. Each pass
 * checks the network, gets a client (reusing the current one unless a reconnect is due), attaches
 * it to owner.connection and reads until an error. After each pass it sleeps for an interval
 * chosen from the retry count and network state. When running turns false, it closes the
 * connection.
 */
package com.fenrenix.push.service;

import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.core.PushStatus;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.NetworkUtils;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.StorageUtil;

class ConnectWorker implements Runnable {

	final ServiceCore owner;
	/**
	 * Counts passes taken with the network up since the last valid attach, and picks the sleep
	 * interval.
	 */
	private int retryCount;
	private PushStatus client;
	/**
	 * Starts true so the first pass always connects; an error while the network is up sets it
	 * false, which lets later passes reuse the current client.
	 */
	private boolean connectFailed;
	/**
	 * While the current client is being reused, this counts the passes. On the third one,
	 * connectFailed goes back to true and a fresh syncConnect is done.
	 */
	private int failCount;

	ConnectWorker(ServiceCore owner) {

		this.owner = owner;
		this.retryCount = 0;
		this.client = null;
		this.connectFailed = true;
		this.failCount = 0;
	}

	@Override
	public void run() {

		LogUtils.debug(ServiceCore.TAG, "ReadWorker start read");

		// Exceptions are caught inside each pass, so only owner.running turning false ends this
		// loop.
		while (this.owner.running) {

			boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(this.owner.context);

			if (isNetworkAvailable) {

				try {

					this.retryCount += 1;

					if (!this.connectFailed) {
						failCount += 1;

						if (failCount > 2) {

							connectFailed = true;
							failCount = 0;

							LogUtils.debug(ServiceCore.TAG, "connet failed up to 3...");
						}
					}
					// Reuse the existing client unless a reconnect is due
					if (client == null || connectFailed) {
						client = PushManager2.syncConnect(this.owner.context);
					} else {
						LogUtils.info(ServiceCore.TAG, "not need syncConnect now");
					}
					
					// If client is null here or anything in this block throws, the catch below
					// handles it and the pass ends with a sleep.
					if (client.isValid()) {

						owner.connection.attach(client);
						this.retryCount = 0;
						failCount = 0;
						// Blocks in read() for as long as the connection works; leaving this loop
						// needs either an exception or running turning false.
						while (this.owner.running) {
							owner.connection.read();
							
							LogUtils.debug(ServiceCore.TAG, "client.read()");
						}
					} else {

						LogUtils.warn(ServiceCore.TAG, "ReadWorker loc failed");
					}
				} catch (Throwable e) {
					// connectFailed is cleared only when the network is still up. An error caused
					// by losing the network therefore keeps the next pass on a fresh connect.
					if (NetworkUtils.isNetworkConnected(this.owner.context)) {
						this.connectFailed = false;
					}
					// Adds one to the persisted error counter on every caught failure, starting
					// from 0 when none is stored.
					StorageUtil.putPreference("mpush_shared_line_error", Integer.valueOf(StorageUtil.getPreference("mpush_shared_line_error", Integer.valueOf(0)).intValue() + 1));
					LogUtils.error(ServiceCore.TAG, "ReadWorker read err :" + e.getMessage());
				}

			} else {

				LogUtils.warn(ServiceCore.TAG,
						"ReadWorker Network is not connected");
			}

			if (this.owner.running) {

				try {

					// The interval depends on retryCount and on whether the network was up.
					// retryCount is not increased while the network is down.
					int tm = PushHelper2.getRetryIntervalMillis(this.retryCount, isNetworkAvailable);

					LogUtils.info(ServiceCore.TAG, "getConnetDelayTime == " + tm);

					Thread.sleep(tm);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}

		// Reached only after running turns false.
		this.owner.connection.close();

	}
}
