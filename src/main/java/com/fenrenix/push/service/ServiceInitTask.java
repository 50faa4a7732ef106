/*
 * Runnable that, when run, sends the "service-ping" command for its context through
 * PushMessageHandler.sendPing.
 */
package com.fenrenix.push.service;

import android.content.Context;

class ServiceInitTask implements Runnable {

	final PushServiceReceiver receiver;
	final Context context;

	ServiceInitTask(PushServiceReceiver pushServiceReceiver, Context context) {

		this.receiver = pushServiceReceiver;
		this.context = context;
	}

	@Override
	public void run() {
		
		PushMessageHandler.sendPing(context);
	}
}
