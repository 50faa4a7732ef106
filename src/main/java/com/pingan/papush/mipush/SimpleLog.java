/*
 * Works like the Huawei logger but has its own flag, so MiPushManager.setDebug affects only this
 * package; null or empty messages are never logged.
 */
package com.pingan.papush.mipush;

import android.text.TextUtils;
import android.util.Log;

public class SimpleLog {
    private static boolean ISSHOW = true;

    public static void e(String tag, String msg) {
        if (ISSHOW && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ISSHOW && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void setIsShow(boolean show) {
        ISSHOW = show;
    }
}
