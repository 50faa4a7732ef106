/*
 * Collects custom events in a thread-safe, unbounded queue and stamps each with the agent uptime
 * in microseconds. EventStore.getSessions later drains the queue into session beans.
 */
package com.ixreza.eventstore;

import com.ixreza.config.AgentConfig;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class EventRecordQueue extends TraceBase{
	
	private Queue<EventRecord> events;
	
	final boolean offerEvent(String eventId, String eventName, Map<String, Object> params) { 
		// An event needs a non-empty id. The name and params may be null and are stored as given,
		// without copying the map.
		if(eventId == null || eventId.length() <= 0) {
			return false;
		}
		EventRecord er = new EventRecord(this);
		er.eventId = eventId;
		er.eventName = eventName;
		er.params = params;
		er.startTimeUs = AgentConfig.getUptimeMicros();
		return this.events.offer(er);
	}
	
	final Queue<EventRecord> getEvents() {
		return this.events;
	}
	
	EventRecordQueue(byte flag) {
		this();
	}
	
	private EventRecordQueue() {
		super();
		this.events = (Queue<EventRecord>)new ConcurrentLinkedQueue();
	}
	

}
