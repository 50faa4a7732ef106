package com.pingan.core.data.log;

import android.util.Log;

/**
 * Logcat output of the data collection SDK.
 */
public class AppLog {

    /**
     * These pass tag and message to android.util.Log unchanged.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
