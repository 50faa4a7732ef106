/*
 * Consumer that takes commands from owner.commandQueue in an endless loop. Only "service-ping"
 * acts: it pings the connection, then reports statistics. Other commands are taken and dropped.
 */
package com.fenrenix.push.service;

import android.content.Context;

import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.util.LogUtils;

class PingQueueWorker implements Runnable {

	final ServiceCore owner;
	final Context context;

	PingQueueWorker(ServiceCore owner, Context context) {

		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {

		while (true) {

			try {

				String cmd = (String) owner.commandQueue.take();

				if ("service-ping".equals(cmd)) {

					owner.connection.ping();

					PushManager2.setStatistics(context);
				}

			} catch (Throwable e) {

				LogUtils.error(ServiceCore.TAG,
						e.getMessage());
			}
		}
	}
}
