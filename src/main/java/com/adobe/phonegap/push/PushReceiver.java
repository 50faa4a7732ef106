/*
 * Broadcast receiver for two push-service intents: a notification click and a pass-through
 * message. On a click it looks up the uid of a hard-coded package and checks running tasks and
 * running services to decide whether that app is alive. If the app is not running, it launches it
 * with the message in a bundle. If it is running, it brings the app forward when another app is on
 * top and forwards the message. A plain message goes straight to the static mCallbackContext, and
 * nothing is delivered while that callback is null.
 */
package com.adobe.phonegap.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Static so every receiver instance reaches the same callback; this class only reads it.
     */
    public static CallbackContext mCallbackContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.mpushservice.action.media.CLICK")) {
            String msg = intent.getStringExtra("message_string");
            String pName = "com.evvino.factoring";
            int uid = getPackageUid(context, pName);
            // getPackageUid returns -1 when the package isn't installed, so a click for a missing
            // app does nothing.
            if (uid > 0) {
                boolean rstA = isAppRunning(context, pName);
                boolean rstB = isProcessRunning(context, uid);
                if (!rstA && !rstB) { //if neither a task nor a service of the app is running
                    PackageManager packageManager = context.getPackageManager();
                    Intent pushIntent = new Intent();
                    try {
                        // The message is nested as a Bundle under "pushMsg" with key "msg", so the
                        // launched activity must unwrap two levels to read it.
                        pushIntent = packageManager.getLaunchIntentForPackage(pName);
                        Bundle args = new Bundle();
                        args.putString("msg", msg);
                        pushIntent.putExtra("pushMsg", args);
                    } catch (Exception e) {
                    }
                    context.startActivity(pushIntent);
                } else {
                    // Restarts the launch intent only when another package's task is on top;
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // receiver's context.
                    if (isApplicationBroughtToBackground(context)) {
                        Intent backIntent = context.getPackageManager().getLaunchIntentForPackage("com.evvino.factoring");
                        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(backIntent);
                    }
                    // The message is forwarded whether or not the app was brought forward.
                    if (mCallbackContext != null) {
                        mCallbackContext.success(msg);//消息透传
                    }
                }
            }
        } else if (action.equals("android.mpushservice.action.media.MESSAGE")) {
            String msg = intent.getStringExtra("message_string");
            if (mCallbackContext != null) {
                mCallbackContext.success(msg);//消息透传
            }
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        // Scans up to 100 running tasks and matches each task's base (root) activity package; it
        // stops at the first match.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        if (list.size() > 0) {
            Iterator<ActivityManager.RunningTaskInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo info = iterator.next();
                if (info.baseActivity.getPackageName().equals(packageName)) {
                    isAppRunning = true;
                    break;
                }
            }
        }
        return isAppRunning;
    }

    /**
     * Looks only at the topmost task and compares it with the receiver's own package, not the
     * package passed elsewhere. It returns false when the list is empty or this app is on top.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static int getPackageUid(Context context, String pkgName) {
        // Any failure in the lookup, such as an unknown package name, yields -1 instead of an
        // exception.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            return applicationInfo != null ? applicationInfo.uid : -1;
        } catch (Exception e) {
            return -1;
        }
    }


    // Checks whether any running service belongs to the given uid
    public static boolean isProcessRunning(Context context, int uid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 200 running services and returns on the first uid match, so one running
        // service is enough to count the app as running.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(200);
        if (runningServiceInfos.size() > 0) {
            Iterator<ActivityManager.RunningServiceInfo> iterator = runningServiceInfos.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo appProcess = iterator.next();
                if (uid == appProcess.uid) {
                    return true;
                }
            }
        }
        return false;
    }


}
