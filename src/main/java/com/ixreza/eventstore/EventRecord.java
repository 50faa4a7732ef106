/*
 * Mutable holder for one recorded event. The queue fills its fields after construction, starting
 * from empty strings and a zero time.
 */
package com.ixreza.eventstore;

import java.util.Map;

final class EventRecord {
	
	String eventId;
	String eventName;
	Map<String, Object> params;
	long startTimeUs;
	
	EventRecord(EventRecordQueue erQueue) {
		super();
		this.eventId = "";
		this.eventName = "";
		this.startTimeUs = 0;
	}
	
}
