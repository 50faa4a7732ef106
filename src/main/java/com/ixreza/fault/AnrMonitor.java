package com.ixreza.fault;

import com.ixreza.crash.CrashModule;

/**
 * Watches the main thread for ANRs (FaultMonitor) and hands each one to the crash module as a crash record.
 */
public class AnrMonitor implements ThrowableListener {
    /** The main thread may be blocked this long before it counts as not responding, in ms. */
    private static final int TIMEOUT_MS = 5000;
    private CrashModule listener;
    private FaultMonitor monitor;

    public void setListener(CrashModule listener) {
        this.listener = listener;
    }

    /**
     * A second start is ignored. A stop followed by a start makes a new watchdog thread.
     */
    public synchronized void start() {
        if (monitor == null) {
            monitor = new FaultMonitor(TIMEOUT_MS, this);
            monitor.start();
        }
    }

    public synchronized void stop() {
        if (monitor != null) {
            // Interrupting ends the watchdog; clearing the field lets a later start create a fresh
            // one.
            monitor.interrupt();
            monitor = null;
        }
    }

    @Override
    public void onThrowable(FaultError error) {
        // The listener is read once, so check and use see the same one. With no listener the ANR
        // is dropped.
        CrashModule crashModule = listener;
        if (crashModule != null) {
            AnrEvent event = new AnrEvent(error);
            // The log is built before onCrash receives the event.
            event.setPendingLog(crashModule.buildAnrLog(event));
            crashModule.onCrash(event);
        }
    }
}
