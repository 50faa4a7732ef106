/*
 * Thin wrapper over android.util.Log for the verbose, debug, info, warn and error levels, each
 * with and without a Throwable. Every level is gated by a flag copied from DebugConfig.debugSwitch
 * when the class loads, so all output turns on or off together. A null or empty tag is replaced by
 * "LogUtil".
 */
package com.fintech.h5container.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fintech.h5container.constant.DebugConfig;

/**
 * HTML5 代码框架中的Logger 类
 */
public final class LogUtil {
    /**
     * Only enabled is public. The per-level flags are private copies of the same switch, so
     * changing one level means changing its own initializer.
     */
    public static final boolean enabled = DebugConfig.debugSwitch;
    private static final boolean verboseEnabled = DebugConfig.debugSwitch;
    private static final boolean debugEnabled = DebugConfig.debugSwitch;
    private static final boolean infoEnabled = DebugConfig.debugSwitch;
    private static final boolean warnEnabled = DebugConfig.debugSwitch;
    private static final boolean errorEnabled = DebugConfig.debugSwitch;

    /**
     * debug级别日志输出
     *
     * @param message
     */
    public static void debug(String message) {
        // The single-argument form always logs at debug level under the "LogUtil" tag.
        debug("LogUtil", message);
    }

    public static void verbose(String tag, String msg) {
        // There are no braces, so this if governs the whole inner if/else; nothing at all is
        // logged when the flag is false.
        if (verboseEnabled)
            if (TextUtils.isEmpty(tag))
                Log.v("LogUtil", msg);
            else {
                Log.v(tag, msg);
            }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (verboseEnabled)
            if (TextUtils.isEmpty(tag))
                Log.v("LogUtil", msg, tr);
            else {
                Log.v(tag, msg, tr);
            }
    }

    public static void debug(String tag, String msg) {
        // TextUtils.isEmpty is true for both null and "", so a null tag still logs under
        // "LogUtil".
        if (debugEnabled)
            if (TextUtils.isEmpty(tag))
                Log.d("LogUtil", msg);
            else {
                Log.d(tag, msg);
            }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled)
            if (TextUtils.isEmpty(tag))
                Log.d("LogUtil", msg, tr);
            else {
                Log.d(tag, msg, tr);
            }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled)
            if (TextUtils.isEmpty(tag))
                Log.i("LogUtil", msg);
            else {
                Log.i(tag, msg);
            }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (infoEnabled)
            if (TextUtils.isEmpty(tag))
                Log.i("LogUtil", msg, tr);
            else {
                Log.i(tag, msg, tr);
            }
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled)
            if (TextUtils.isEmpty(tag))
                Log.w("LogUtil", msg);
            else {
                Log.w(tag, msg);
            }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (warnEnabled)
            if (TextUtils.isEmpty(tag))
                Log.w("LogUtil", msg, tr);
            else {
                Log.w(tag, msg, tr);
            }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled)
            if (TextUtils.isEmpty(tag))
                Log.e("LogUtil", msg);
            else {
                Log.e(tag, msg);
            }
    }

    public static void error(String tag, String msg, Throwable tr) {
        // The Throwable overload passes tr to Log.e, which adds its stack trace after the message.
        if (errorEnabled)
            if (TextUtils.isEmpty(tag))
                Log.e("LogUtil", msg, tr);
            else {
                Log.e(tag, msg, tr);
            }
    }
}
