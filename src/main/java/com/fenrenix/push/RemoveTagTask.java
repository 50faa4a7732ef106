/*
 * Deferred command that calls PushManager2.setTagsWithOnce with enable false for the tags, using
 * PushManager.ctx at run time.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushManager2;

final class RemoveTagTask implements Runnable {

	final String[] tags;

	RemoveTagTask(String[] tags) {
		this.tags = tags;
	}

	@Override
	public void run() {
		PushManager2.setTagsWithOnce(PushManager.ctx, false, tags);
	}

}
