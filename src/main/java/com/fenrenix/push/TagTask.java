/*
 * Deferred command that passes its enable flag and tags to PushManager2.setTagsWithOnce, with
 * PushManager.ctx read at run time.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;

final class TagTask implements Runnable {

	final boolean enable;
	final String[] tags;

	TagTask(boolean enable, String[] tags) {
		this.enable = enable;
		this.tags = tags;
	}

	@Override
	public void run() {
		PushManager2.setTagsWithOnce(PushManager.ctx, enable, tags);
	}

}
