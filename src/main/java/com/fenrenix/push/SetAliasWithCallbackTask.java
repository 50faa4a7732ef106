/*
 * Deferred command that sets the alias through PushManager2.setAlias, passing the callback. It
 * reads PushManager.ctx at run time, so a queued task uses the later context.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.net.CustomerPushSetCallback;

final class SetAliasWithCallbackTask implements Runnable {
	final String alias;
	final CustomerPushSetCallback callback;

	SetAliasWithCallbackTask(String alias, CustomerPushSetCallback callback) {
		this.alias = alias;
		this.callback = callback;
	}

	@Override
	public void run() {
		PushManager2.setAlias(PushManager.ctx, alias, callback);
	}
}
