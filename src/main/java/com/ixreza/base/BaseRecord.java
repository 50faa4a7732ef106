package com.ixreza.base;

import com.ixreza.device.DeviceInfo2;
import com.ixreza.netdata.NetStateSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * A captured network record (type 1 DNS lookup, type 2 TCP session): when it began (µs), its offset from the
 * first captured event, its duration, its error codes, the process and app state it ran in, and the network
 * state when it was made.
 */
public abstract class BaseRecord {
    private final short type;
    private final long timestamp;
    private final long offset;
    private final long relTime;
    private long elapsed;
    private int errorCode;
    /**
     * Holds only non-zero codes, in arrival order, and duplicates are kept.
     */
    private final List<Integer> errors = new ArrayList<>();
    private int pid;
    private short origin;
    private boolean background;
    /**
     * A record starts out active.
     */
    private boolean active = true;
    private boolean reported;
    private final NetStateSnapshot netState;

    /**
     * Until setElapsed is called, elapsed equals relTime. So the end time is the start plus the
     * capture's duration: start 1,000,000 µs and relTime 250,000 µs give an end of 1,250,000 µs.
     */
    protected BaseRecord(short type, long timestamp, long offset, long relTime) {
        this.type = type;
        this.timestamp = timestamp;
        this.offset = offset;
        this.relTime = relTime;
        this.elapsed = relTime;
        // The network state is read once, here, so it is the state at the record's creation and
        // later changes don't reach it.
        this.netState = new NetStateSnapshot(DeviceInfo2.getNetType(), DeviceInfo2.getSignalStrength(), DeviceInfo2.getCarrierName());
    }

    public final short getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public final short getRecordType() {
        return type;
    }

    /** Start, in µs. */
    public final long getTimestamp() {
        return timestamp;
    }

    public final long getStartTime() {
        return timestamp;
    }

    /**
     * Uses the mutable elapsed, not the creation-time relTime, so the end moves with each
     * setElapsed.
     */
    public final long getEndTime() {
        return timestamp + elapsed;
    }

    /** Start, in µs from the first captured event. */
    public final long getMonitorTime() {
        return offset;
    }

    /** The duration the capture gave at creation (connect or lookup time), in µs. */
    public final long getElapsedTime() {
        return relTime;
    }

    /** Time from the start to the last event, in µs. */
    public final long getElapsed() {
        return elapsed;
    }

    public final void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Keeps each non-zero error code seen, in order. */
    public final void addError(int code) {
        if (code != 0) {
            errors.add(code);
        }
    }

    /**
     * The primary metadata replaces the error code. The extra metadata is appended to the error
     * list, where a zero adds nothing.
     */
    public final void applyMetaData(int metaData) {
        setErrorCode(metaData);
    }

    public final void applyExtraMetaData(int metaData) {
        addError(metaData);
    }

    public final int getPid() {
        return pid;
    }

    public final void setPid(int pid) {
        this.pid = pid;
    }

    /** How the record came to be (e.g. 3 and 4: an SSL session found again, 5: a send without a connect). */
    public final void setOrigin(short origin) {
        this.origin = origin;
    }

    public final boolean isBackground() {
        return background;
    }

    public final void setBackground(boolean background) {
        this.background = background;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setReported(boolean reported) {
        this.reported = reported;
    }

    public final NetStateSnapshot getNetState() {
        return netState;
    }
}
