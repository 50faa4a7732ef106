package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * STAND-IN for the Xiaomi push client's receiver base class. It turns the stand-in client's
 * broadcasts into the callbacks: ACTION_COMMAND (extras "command", "args") and ACTION_MESSAGE
 * (extras "kind" = arrived|clicked|pass, "title", "description", "content", "notifyId").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.stub.COMMAND";
    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.stub.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COMMAND.equals(intent.getAction())) {
            ArrayList<String> args = intent.getStringArrayListExtra("args");
            MiPushCommandMessage msg = new MiPushCommandMessage(intent.getStringExtra("command"), args);
            onCommandResult(context, msg);
            if ("register".equals(msg.getCommand())) onReceiveRegisterResult(context, msg);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            MiPushMessage msg = new MiPushMessage(intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("content"), intent.getIntExtra("notifyId", 0));
            String kind = intent.getStringExtra("kind");
            if ("arrived".equals(kind)) onNotificationMessageArrived(context, msg);
            else if ("clicked".equals(kind)) onNotificationMessageClicked(context, msg);
            else onReceivePassThroughMessage(context, msg);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
