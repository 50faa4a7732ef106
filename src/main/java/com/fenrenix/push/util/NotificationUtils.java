package com.fenrenix.push.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** "1" when the user has turned the app's notifications off, else "0". */
    public static String getNotificationStatus(Context context) {
        // The sense is inverted: "1" means notifications are off.
        return areNotificationsEnabled(context) ? "0" : "1";
    }
}
