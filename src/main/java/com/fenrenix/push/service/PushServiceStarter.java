package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;

/**
 * Starts PushService with a command, or the service of the newer sibling app that the shared file names.
 */
public class PushServiceStarter {
    /**
     * When a sibling app has a newer SDK, its service is started instead and cmd is not sent;
     * otherwise this app's own PushService gets cmd.
     */
    public static void start(Context context, String cmd) {
        String newer = PushHelper2.getNewerPackage(context);
        if (newer != null) {
            PushHelper2.startPushService(context, newer);
        } else {
            sendCommand(context, cmd);
        }
    }

    public static void sendCommand(Context context, String cmd) {
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("service-cmd", cmd);
        // startService can throw, for example when the app may not start services from the
        // background; the error is only logged.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.error(PushService.TAG, "start service err: " + e);
        }
    }
}
