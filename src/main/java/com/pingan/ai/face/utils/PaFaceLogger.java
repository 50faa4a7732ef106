package com.pingan.ai.face.utils;

import android.util.Log;

/**
 * The face SDK's logcat output, off unless enabled.
 */
public class PaFaceLogger {
    /**
     * Off by default; volatile so a switch is seen on every thread.
     */
    private static volatile boolean enable;

    public static void setEnable(boolean on) {
        enable = on;
    }

    public static void error(String msg) {
        if (enable) Log.e("PaFaceDetector", msg);
    }
}
