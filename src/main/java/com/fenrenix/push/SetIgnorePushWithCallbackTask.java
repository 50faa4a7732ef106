/*
 * Deferred command that passes its flag and callback to PushFacade.setNotifyEnabled, using
 * PushManager.ctx as read when it runs rather than when it was queued.
 */
package com.fenrenix.push;

import com.fenrenix.push.api.PushFacade;
import com.fenrenix.push.net.CustomerPushSetCallback;

final class SetIgnorePushWithCallbackTask implements Runnable {

	final boolean enable;
	final CustomerPushSetCallback callback;

	SetIgnorePushWithCallbackTask(boolean enable, CustomerPushSetCallback callback) {
		this.enable = enable;
		this.callback = callback;
	}

	@Override
	public void run() {
		PushFacade.setNotifyEnabled(PushManager.ctx, enable, callback);
	}

}
