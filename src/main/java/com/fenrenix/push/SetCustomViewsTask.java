/*
 * Deferred command that hands the view map, stored by reference, to PushManager2.setCustomViews,
 * so changes made to the map before it runs are seen.
 */
package com.fenrenix.push;

import java.util.Map;

import com.fenrenix.push.core.PushManager2;

final class SetCustomViewsTask implements Runnable {

	final Map views;

	SetCustomViewsTask(Map views) {
		this.views = views;
	}

	@Override
	public void run() {
		PushManager2.setCustomViews(PushManager.ctx, views);
	}

}
