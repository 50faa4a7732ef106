/*
 * Carries one user-defined log entry: its uptime stamp in microseconds, the member id and the
 * message text.
 */
package com.ixreza.eventstore;

final class DefinedLogRecord {
	
	long startTimeUs;
	String memberId;
	String defineInfo;
	
	DefinedLogRecord(DefinedLogQueue dlQueue, long startTimeUs, String memberId, String defineInfo) {
		super();
		this.startTimeUs = startTimeUs;
		this.memberId = memberId;
		this.defineInfo = defineInfo;
	}

}
