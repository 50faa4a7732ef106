package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN for the Huawei push agent's receiver (the agent is not served by any registry). Only the
 * members the app's bridge calls. The stand-in agent (api.PushManager) and a test deliver its
 * broadcasts: ACTION_TOKEN (extra "token"), ACTION_EVENT (extra "event", an Event name),
 * ACTION_MSG (extra "msg", bytes) and ACTION_STATE (extra "state").
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.pushagent.stub.TOKEN";
    public static final String ACTION_EVENT = "com.huawei.android.pushagent.stub.EVENT";
    public static final String ACTION_MSG = "com.huawei.android.pushagent.stub.MSG";
    public static final String ACTION_STATE = "com.huawei.android.pushagent.stub.STATE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("token"), extras);
        } else if (ACTION_EVENT.equals(action)) {
            onEvent(context, Event.valueOf(extras.getString("event")), extras);
        } else if (ACTION_MSG.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg"), extras);
        } else if (ACTION_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("state"));
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
