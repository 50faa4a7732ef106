/*
 * Deferred command that, when run, removes the given tags for the callback through
 * PushFacade.removeCustomerTags, using the context PushManager holds at that moment.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;
import com.fenrenix.push.net.CustomerPushSetCallback;

final class AddNoPushMsgStyleTask implements Runnable {

	final CustomerPushSetCallback callback;
	final String[] tags;

	AddNoPushMsgStyleTask(CustomerPushSetCallback callback, String[] tags) {
		this.callback = callback;
		this.tags = tags;
	}

	@Override
	public void run() {
		PushFacade.removeCustomerTags(PushManager.ctx, callback, tags);
	}

}
