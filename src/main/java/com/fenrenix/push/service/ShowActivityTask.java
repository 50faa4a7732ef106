/*
 * Runnable that rebroadcasts the intent captured by PackageChangeHandler through
 * CommonUtils.sendBroadcastCompat, using that handler's context.
 */
package com.fenrenix.push.service;

import android.content.Intent;

import com.fenrenix.push.util.CommonUtils;

class ShowActivityTask implements Runnable {

	final PackageChangeHandler owner;
	final Intent intent;

	ShowActivityTask(PackageChangeHandler owner, Intent intent) {

		this.owner = owner;
		this.intent = intent;
	}

	@Override
	public void run() {
		
		CommonUtils.sendBroadcastCompat(owner.context, intent);
	}
}
