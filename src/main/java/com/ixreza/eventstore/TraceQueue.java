/*
 * Records named timing spans one at a time. begin fills the current record with a key, name and
 * start time in microseconds of uptime. end, after checking the key, or commit without a key
 * check, stamps the end time and moves the record into a concurrent queue that getQueue exposes.
 * Only one span is open at once.
 */
package com.ixreza.eventstore;

import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TraceQueue extends TraceBase {
    private Logger log = LogManager.getLogger();
    /**
     * A null value means no span is open. end and commit reset it to null so the queued record is
     * never modified again.
     */
    private TraceRecord current = null;
    private Queue<TraceRecord> queue =
            new ConcurrentLinkedQueue<TraceRecord>();

    // used by TraceQueueHolder
    TraceQueue(byte unused) {
        this();
    }

    private TraceQueue() {}

    /**
     * A null or empty key is rejected. A second begin before end reuses the open record, so the
     * first span's start time, key and name are overwritten.
     */
    final boolean begin(String name, String key) {
        if (key != null && key.length() > 0) {
            if (current == null) {
                current = new TraceRecord(this);
            }
            current.startTime = AgentConfig.getUptimeMicros();
            current.key = key;
            current.name = name;
            current.uploaded = false;

            return true;
        }
        return false;
    }

    /**
     * The key must match the open span; on a mismatch, the error is logged and the span stays
     * open. The return value is the offer result, which for this unbounded queue is true.
     */
    final boolean end(String key) {
        if (key != null && key.length() > 0) {
            if (current == null) {
                return false;
            }

            if (!key.equals(current.key)) {
                log.error(key + " != " + current.key);
                return false;
            }
            current.endTime = AgentConfig.getUptimeMicros();
            boolean done = queue.offer(current);
            current = null;

            return done;
        }
        return false;
    }

    /**
     * Closes whatever span is open, whatever its key; returns false when none is open.
     */
    final boolean commit() {
        boolean done = false;
        if (current != null) {
            current.endTime = AgentConfig.getUptimeMicros();
            done = queue.offer(current);
            current = null;
        }
        return done;
    }

    final Queue<TraceRecord> getQueue() {
        return queue;
    }
}
