package com.ixreza.fault;

/**
 * Its message and stack trace come from a stored TraceSnapshot, not the current thread. Snapshots
 * are chained through the cause.
 */
final class SnapshotThrowable extends Throwable {
    SnapshotThrowable(TraceSnapshot snapshot, SnapshotThrowable cause) {
        super(snapshot.message, cause);
        this.snapshot = snapshot;
        this.setStackTrace(this.snapshot.stackTrace);
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Also called from the Throwable constructor, before the snapshot field is set.
        if (this.snapshot != null) {
            this.setStackTrace(this.snapshot.stackTrace);
        }
        return this;
    }

    private TraceSnapshot snapshot;
}
