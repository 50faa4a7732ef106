package com.fenrenix.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class CommonUtils {
    /** A drawable, else a mipmap, of the app by name; 0 when there is none. */
    public static int getImageResId(Context context, String name) {
        int id = getResourceId(context, "drawable", name);
        // Drawables win; a mipmap is looked up only when no drawable of that name exists.
        return id != 0 ? id : getResourceId(context, "mipmap", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        // A null or empty name gives 0 without asking Resources.
        if (StringUtils.isEmpty(name)) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        // getRunningAppProcesses may give null; that counts as not in foreground.
        if (apps == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : apps) {
            // Matches only the process named after the package, so the :push process never counts
            // as foreground.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (StringUtils.isEmpty(pkg)) return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Also reaches receivers of apps that have not been started since install. */
    public static void sendBroadcastCompat(Context context, Intent intent) {
        // Adds the flag to the caller's own intent.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
