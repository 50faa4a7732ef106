/*
 * Deferred command that calls PushManager2.setTagsWithSwitch with false, the callback and the
 * tags. It reads PushManager.ctx only when it runs, which may be after push has become supported.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.net.CustomerPushSetCallback;

final class RemoveTagWithCallbackTask implements Runnable {

	final CustomerPushSetCallback callback;
	final String[] tags;

	RemoveTagWithCallbackTask(CustomerPushSetCallback callback, String[] tags) {
		this.callback = callback;
		this.tags = tags;
	}

	@Override
	public void run() {
		PushManager2.setTagsWithSwitch(PushManager.ctx, false, callback, tags);
	}

}
