package com.fenrenix.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.entity.NoDisturbEntity;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StorageUtil;

import java.util.Map;

/**
 * The SDK's receiver (enabled by PushHelper2.checkConfig): hands each push broadcast to PushMessageHandler.
 */
public class PushServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Storage is set up on every broadcast, since the receiver may run in a process where
        // nothing else has done so.
        PushStorage.init(context);
        StorageUtil.initPreferences(context);
        // String.valueOf turns a null action into "null", which matches no branch.
        String action = String.valueOf(intent.getAction());
        if ("android.mpushservice.action.notification.SHOW".equals(action)) {
            PushMessageHandler.handleShowMessage(context, intent);
        } else if ("android.mpushservice.action.media.MESSAGE".equals(action)) {
            PushMessageHandler.handleReceivedMessage(context, intent);
        } else if ("android.mpushservice.action.media.CLICK".equals(action)) {
            PushMessageHandler.handleMessageIntent(context, intent);
        } else if ("android.mpushservice.notification.action.INTERACTIVE".equals(action)) {
            // Copies the id under "notifyId" so handleMessageIntent reads it as it does for a
            // click; -1 when absent.
            intent.putExtra("notifyId", intent.getIntExtra("notification_request_id", -1));
            PushMessageHandler.handleMessageIntent(context, intent);
        } else if ("android.intent.action.CMD".equals(action)) {
            PushMessageHandler.handleServiceCommand(context, intent);
        } else if ("android.mpushservice.action.NO_DISTURB_TIME".equals(action)) {
            NoDisturbEntity entity = (NoDisturbEntity) intent.getSerializableExtra("no_disturb_value");
            // A missing extra skips the update; the window keys are written before the status.
            if (entity != null) {
                for (Map.Entry<String, Integer> e : entity.time.entrySet()) {
                    StorageUtil.putPreference(e.getKey(), e.getValue());
                }
                StorageUtil.putPreference("no_disturb_status", entity.status);
            }
        } else if ("android.mpushservice.action.NO_DISTURB_STATUS".equals(action)) {
            // An absent extra means off.
            StorageUtil.putPreference("no_disturb_status", intent.getBooleanExtra("no_disturb_status", false));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Boot work goes to the executor because onReceive runs on the main thread.
            PushExecutor.execute(new ServiceInitTask(this, context));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            PushMessageHandler.onDataIntent(context, intent);
            // The check is taken and cleared before it runs, so each one set runs at most once.
            Runnable check = PushMessageHandler.pendingUninstallCheck;
            PushMessageHandler.pendingUninstallCheck = null;
            if (check != null) PushExecutor.execute(check);
        }
    }
}
