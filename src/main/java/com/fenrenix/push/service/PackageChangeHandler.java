/*
 * Reacts to a package intent by starting the push service in the intent's package. It then
 * rebroadcasts the same intent 200 ms later on the owner's handler.
 */
package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.util.PushHelper2;

class PackageChangeHandler implements CommandListener {

	final ServiceCore owner;
	final Context context;

	PackageChangeHandler(ServiceCore owner, Context context) {

		this.owner = owner;
		this.context = context;
	}

	@Override
	public void handleIntent(Intent intent) {
		
		PushHelper2.startPushService(context, intent.getPackage());
		owner.handler.postDelayed(new ShowActivityTask(this, intent), 200L);
	}
}
