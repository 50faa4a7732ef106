/*
 * Runnable scheduled by startPushServiceDelay that later calls the two-argument startPushService,
 * so register defaults to true and the null-context check happens only at run time.
 */
package com.fenrenix.push;

import android.content.Context;

import com.fenrenix.push.service.PushReceiverListener;

final class StartServiceDelayTask implements Runnable {

	final Context context;
	final PushReceiverListener listener;

	StartServiceDelayTask(Context context, PushReceiverListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		PushManager.startPushService(context, listener);
	}

}
