package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/**
 * STAND-IN for the Huawei push agent's token request. The local agent issues one token per app
 * (kept in its own preferences) and hands it to the app's receiver as the real agent would,
 * with the extras "token" and "belongId".
 */
public class PushManager {
    public static void requestToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hw_push_agent_stub", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", token);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }
}
