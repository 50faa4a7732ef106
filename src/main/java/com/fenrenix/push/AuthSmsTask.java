/*
 * Deferred command that requests an auth SMS for a phone and type through PushManager2, reading
 * PushManager.ctx when it runs rather than when it is built.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;

final class AuthSmsTask implements Runnable {

	final String phone;
	final int type;
	final AuthSmsCallBack callback;

	AuthSmsTask(String phone, int type, AuthSmsCallBack callback) {
		this.phone = phone;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void run() {
		PushManager2.requestAuthSms(PushManager.ctx, phone, type, callback);
	}

}
