/*
 * Binder that only holds a reference to the PushService it was created with.
 */
package com.fenrenix.push.service;

import android.os.Binder;

public class PushServiceBinder extends Binder {

	final PushService service;

	public PushServiceBinder(PushService service) {
		this.service = service;
	}

}
