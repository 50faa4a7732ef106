/*
 * Wraps readProcUidBytes for one uid so TrafficCounter.readUidBytes can run it on a ResultThread.
 */
package com.ixreza.traffic;

import com.ixreza.agent.android.util.ResultTask;

/***
 * 流量统计任务
 */
final class UidBytesTask implements ResultTask {

	private int uid;

	UidBytesTask(int uid) {
		this.uid = uid;
	}

	@Override
	public final Object compute() {
		return TrafficCounter.readProcUidBytes(uid);
	}
}
