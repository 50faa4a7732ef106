/*
 * Runnable that records a shown message id through PushMessageHandler.recordShowId, which then
 * calls PushManager2.startMessageHandler.
 */
package com.fenrenix.push.service;

import android.content.Context;

final class ShowMessageTask implements Runnable {

	final Context context;
	final String msgId;

	ShowMessageTask(Context context, String msgId) {

		this.context = context;
		this.msgId = msgId;
	}

	@Override
	public void run() {

		PushMessageHandler.recordShowId(context, msgId);
	}
}
