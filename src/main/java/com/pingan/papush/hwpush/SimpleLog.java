/*
 * Sends Logcat output only while one static flag is set; the flag is on by default and
 * HwPushManager.setDebug switches it. Null or empty messages are dropped even when it is on.
 */
package com.pingan.papush.hwpush;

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
