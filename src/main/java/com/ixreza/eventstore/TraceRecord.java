/*
 * Mutable timing entry that TraceQueue fills between begin and end.
 */
package com.ixreza.eventstore;

final class TraceRecord {
    long startTime = 0;
    long endTime = 0;
    String name = "";
    String key = "";
    boolean uploaded = false;

    TraceRecord(TraceQueue traceQueue) {
    }
}
