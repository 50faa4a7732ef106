package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for TalkingData's internal logger (vendor SDK, not served). */
public class Logger {

    public static void d(boolean force, String format, Object... args) {
        Log.d("TDLog", String.format(format, args));
    }
}
