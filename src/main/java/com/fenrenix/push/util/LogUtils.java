package com.fenrenix.push.util;

import android.util.Log;

/**
 * The SDK's log, switched for the whole process by PushManager.setDebugMode.
 */
public class LogUtils {
    /**
     * On until setEnabled(false); a plain static, so each process has its own switch.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so a null message still logs.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable t) {
        if (enabled) Log.e(tag, String.valueOf(msg), t);
    }
}
