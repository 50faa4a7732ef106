package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

/**
 * STAND-IN for the Xiaomi push client's registration. The local client issues one registration id
 * per app id (kept in its own preferences) and reports it to the app's receiver as a "register"
 * command result; an empty app key is refused with no result.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        if (appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("mi_push_client_stub", Context.MODE_PRIVATE);
        String regId = sp.getString(appId, null);
        if (regId == null) {
            // Made locally; Xiaomi's client gets the id from its push service.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(appId, regId).commit();
        }
        ArrayList<String> args = new ArrayList<String>();
        args.add(regId);
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "register");
        intent.putStringArrayListExtra("args", args);
        context.sendBroadcast(intent);
    }
}
