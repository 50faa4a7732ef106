/*
 * Connects the app to the Huawei push agent. startService stores a callback and asks the agent for
 * a token, which the receiver later passes back through saveToken to that callback. sendClickBroad
 * turns a notification click into a broadcast for the app's own package. The callback is a single
 * static field, so each call to startService replaces the one before.
 */
package com.pingan.papush.hwpush;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.api.PushManager;

public class HwPushManager {

    private static HWCallback mCallback = null;

    public final static String ACTION_PUSH_CLICK = "android.mpushservice.action.media.CLICK";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_PUSH_EXTENTION = "ex";
    public static final String EXTRA_PUSH_FROM = "from";
    public static final String EXTRA_PUSH_FROM_HW = "hw";
    public static final String EXTRA_PUSH_ACTION = "action";
    public static final String EXTRA_PUSH_ID = "id";

    /**
     * If startService has not run yet, the callback is null and the token is only logged; any
     * exception thrown by the callback is caught and logged.
     */
    public static void saveToken(String token) {
        try {
            SimpleLog.i("HwPushManager", "saveToken=" + token);
            if (mCallback != null) {
                mCallback.refreshToken(token);
            }
        } catch (Exception e) {
            SimpleLog.e("HwPushManager", "saveToken error=" + e.getMessage());
        }
    }

    public static void sendClickBroad(Context context, String str) {
        // Setting the package limits delivery to receivers inside this app; the JSON text travels
        // under the message_string extra.
        Intent intent = new Intent(ACTION_PUSH_CLICK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PUSH_MESSAGE_STRING, str);
        context.sendBroadcast(intent);
    }

    public static void setDebug(boolean debug) {
        SimpleLog.setIsShow(debug);
    }

    public static void startService(Context context, HWCallback callback) {
        SimpleLog.i("HwPushManager", "startService.");
        mCallback = callback;
        PushManager.requestToken(context);
    }

    public interface HWCallback {
        void refreshToken(String token);
    }
}
