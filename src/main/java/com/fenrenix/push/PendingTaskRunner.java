/*
 * Worker body that checks once a minute until push is supported, then drains PushManager's pending
 * task queue in order while holding the lock innerRun uses.
 */
package com.fenrenix.push;

import com.fenrenix.push.core.PushInitHelper;
import com.fenrenix.push.util.LogUtils;

final class PendingTaskRunner implements Runnable {

	@Override
	public void run() {
		while (!PushInitHelper.isSupported()) {
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				LogUtils.error(PushManager.TAG, e.toString());
				// An interrupt ends the worker and leaves the queued tasks unrun.
				return;
			}
		}

		// 与PushManager中的lockObj为同一个字符串常量，共用一把锁
		synchronized ("lockObj") {
			Runnable task = PushManager.taskQ.poll();
			while (task != null) {
				try {
					// A failing task is only logged, so the tasks after it still run.
					task.run();
				} catch (Throwable th) {
					LogUtils.error(PushManager.TAG, th.toString());
				}

				task = PushManager.taskQ.poll();
			}
		}
	}

}
