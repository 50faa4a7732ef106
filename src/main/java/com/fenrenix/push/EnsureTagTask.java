/*
 * Deferred command that sends the tags to PushFacade.setCustomerTagsOnly with the context
 * PushManager holds when it runs.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;

final class EnsureTagTask implements Runnable {

	final String[] tags;

	EnsureTagTask(String[] tags) {
		this.tags = tags;
	}

	@Override
	public void run() {
		PushFacade.setCustomerTagsOnly(PushManager.ctx, tags);
	}

}
