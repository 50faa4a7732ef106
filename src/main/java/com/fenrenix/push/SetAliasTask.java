/*
 * Deferred command that sets the alias through PushManager2.setAlias with the context PushManager
 * holds when it runs.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;

final class SetAliasTask implements Runnable {

	final String alias;

	SetAliasTask(String alias) {
		this.alias = alias;
	}

	@Override
	public void run() {
		PushManager2.setAlias(PushManager.ctx, alias);
	}

}
