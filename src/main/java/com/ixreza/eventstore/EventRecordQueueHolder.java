/*
 * Holds the single shared EventRecordQueue, created when this class is first initialized.
 */
package com.ixreza.eventstore;

final class EventRecordQueueHolder {
	
	static final EventRecordQueue INSTANCE = new EventRecordQueue((byte)0);

}
