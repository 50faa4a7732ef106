/*
 * Runnable that passes a start intent to the ServiceCore singleton. On the first pass that
 * succeeds, it also starts the service's ping and sets PushService.started.
 */
package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.util.LogUtils;

class ServiceStartTask implements Runnable {

	final PushService service;
	final Context context;
	final Intent intent;

	ServiceStartTask(PushService service, Context context, Intent intent) {

		this.service = service;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run() {

		try {

			ServiceCore.getInstance(context).handleIntent(intent);

			// started is set only after handleIntent returns. If handleIntent throws, the flag
			// stays false and a later run tries the ping again.
			if (!PushService.started) {

				service.startPing(context);
			}

			PushService.started = true;
		} catch (Throwable e) {

			LogUtils.error(PushService.TAG, "PushService start ping err: "
					+ e.toString());
		}
	}
}
