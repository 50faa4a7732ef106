/*
 * Static wrapper over android.util.Log that writes only after setEnabled(true); logging is off by
 * default, and null messages are always dropped.
 */
package com.gallarix.auditsdk.util;

import android.util.Log;

public class Logger {

    /**
     * Shared by all callers, so one setEnabled call switches logging for the whole process.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(final String tag, final String msg) {
        if (enabled && null != msg) {
            Log.d(tag, msg);
        }
    }

    public static void info(final String tag, final String msg) {
        if (enabled && null != msg) {
            Log.i(tag, msg);
        }
    }

    public static void warn(final String tag, final String msg) {
        if (enabled && null != msg) {
            Log.w(tag, msg);
        }
    }

    public static void error(final String tag, final String msg) {
        if (enabled && null != msg) {
            Log.e(tag, msg);
        }
    }
}
