/*
 * Deferred command that passes its flag to PushFacade.setLogEnabled with the context PushManager
 * holds when it runs.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;

final class SetIgnorePushTask implements Runnable {

	final boolean enable;

	SetIgnorePushTask(boolean enable) {
		this.enable = enable;
	}

	@Override
	public void run() {
		PushFacade.setLogEnabled(PushManager.ctx, enable);
	}

}
