/*
 * Creates the one shared TraceQueue the first time this holder is used.
 */
package com.ixreza.eventstore;

final class TraceQueueHolder {
    static final TraceQueue instance = new TraceQueue((byte) 0);
}
