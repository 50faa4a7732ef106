package com.pingan.iobs;

/** Debug log of the upload tasks, off unless enabled. */
public final class IobsLog {
    /**
     * debug does not check this flag. Callers test it first, as RequestCallback.onFailure does.
     */
    public static boolean enabled = false;

    public static void debug(String format, Object... args) {
        Logger.d(format, args);
    }
}
