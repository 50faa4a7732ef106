/*
 * Deferred command that sends the tags and the callback to PushFacade.setCustomerTags. It reads
 * PushManager.ctx when it runs, which may be long after setTag queued it.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;
import com.fenrenix.push.net.CustomerPushSetCallback;

final class SetTagWithCallbackTask implements Runnable {

	final CustomerPushSetCallback callback;
	final String[] tags;

	SetTagWithCallbackTask(CustomerPushSetCallback callback, String[] tags) {
		this.callback = callback;
		this.tags = tags;
	}

	@Override
	public void run() {
		PushFacade.setCustomerTags(PushManager.ctx, callback, tags);
	}

}
