/*
 * Receives callbacks from the Xiaomi push client and routes them into MiPushManager. A register
 * command result supplies the registration id, arriving notifications go to the floating-view
 * callback, and clicked ones become an app-local broadcast. Pass-through messages and register
 * results are only logged.
 */
package com.pingan.papush.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class MyMiReceiver extends PushMessageReceiver {
    private final static String TAG = "MyMi";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        if (message != null) {
            SimpleLog.i(TAG, "onCommandResult is called. " + message.toString());
            String command = message.getCommand();
            // For register, the first command argument carries the registration id; a null or
            // empty argument list means nothing reaches saveRegId.
            if (!TextUtils.isEmpty(command) && "register".equals(command)) {
                List<String> args = message.getCommandArguments();
                if (args != null && !args.isEmpty()) {
                    MiPushManager.saveRegId(args.get(0));
                }
            }
        }
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        try {
            SimpleLog.i(TAG, "onNotificationMessageArrived is called. " + message.toString());
            // A null result means nothing is shown; otherwise the JSON is handed on together with
            // the notification's own notify id.
            JSONObject msgJSON = MiPushManager.getMsgJSON(message);
            //接收通知，显示出来
            if (msgJSON != null) {
                MiPushManager.showFloatView(msgJSON, message.getNotifyId());
            }
        } catch (Exception e) {
            SimpleLog.e(TAG, "onNotificationMessageArrived error=" + e.getMessage());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        SimpleLog.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
        try {
            // A click carries the same JSON shape as an arrival, turned into a string for the
            // broadcast extra.
            JSONObject msgJSON = MiPushManager.getMsgJSON(message);
            if (msgJSON != null) {
                MiPushManager.sendClickBroad(context, msgJSON.toString());
            }
        } catch (Exception e) {
            SimpleLog.e(TAG, "onNotificationMessageClicked error=" + e.getMessage());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        SimpleLog.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        SimpleLog.i(TAG, "onReceiveRegisterResult is called. " + message.toString());
    }
}
