package com.pingan.iobs;

import android.util.Log;

/** Logcat output of the request layer. */
public final class Logger {
    private static final String TAG = "Iobs";

    public static void d(String format, Object... args) {
        // The format follows String.format, so a literal % must be written as %%.
        Log.d(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
