/*
 * Buffers user-defined log messages in a thread-safe, unbounded queue. Each message is stamped
 * with the agent uptime in microseconds when it is offered.
 */
package com.ixreza.eventstore;

import com.ixreza.config.AgentConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class DefinedLogQueue extends TraceBase {

	private Queue<DefinedLogRecord> logs;
	
	/**
	 * Returns false and stores nothing when either argument is null. Otherwise the message is
	 * added to the unbounded concurrent queue, which returns true.
	 */
	final boolean offerLog(String mid, String msg) {
		if(mid != null && msg != null) {
			return this.logs.add(new DefinedLogRecord(this, AgentConfig.getUptimeMicros(), mid, msg));
		}else {
			return false;
		}
	}
	
	final Queue<DefinedLogRecord> getLogs() {
		return this.logs;
	}
	
	DefinedLogQueue(byte flag) {
		this();
	}
	
	private DefinedLogQueue() {
		super();
		this.logs = (Queue<DefinedLogRecord>)new ConcurrentLinkedQueue();
	}

}
