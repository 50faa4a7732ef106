package com.ixreza.agent.android.crash.so;

import com.ixreza.crash.CrashModule;

/**
 * Takes the native crashes the native library reports (NativeCrashJniUtil) to the crash module.
 */
public final class NativeCrashHandler {
    private static final NativeCrashHandler instance = new NativeCrashHandler();
    /**
     * volatile, so that handleCrash on any thread sees the latest setListener or shutdown.
     */
    private volatile CrashModule listener;

    private NativeCrashHandler() {
    }

    public static NativeCrashHandler getInstance() {
        return instance;
    }

    public void setListener(CrashModule listener) {
        this.listener = listener;
    }

    /** Native crashes are no longer handled. */
    public void shutdown() {
        this.listener = null;
    }

    public void handleCrash(String report) {
        // Read once into a local, so a shutdown between the check and the calls can't turn them
        // into a null dereference.
        CrashModule crashModule = listener;
        if (crashModule != null) {
            NativeCrashInfo info = new NativeCrashInfo(report);
            // The log is attached before onCrash, so the module gets the record complete.
            info.setPendingLog(crashModule.buildNativeCrashLog(info));
            crashModule.onCrash(info);
        }
    }
}
