/*
 * Deferred command that sends the tags to PushFacade.setCustomerTagsOnly, the same call
 * EnsureTagTask makes.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;

final class SetTagTask implements Runnable {

	final String[] tags;

	SetTagTask(String[] tags) {
		this.tags = tags;
	}

	@Override
	public void run() {
		PushFacade.setCustomerTagsOnly(PushManager.ctx, tags);
	}

}
