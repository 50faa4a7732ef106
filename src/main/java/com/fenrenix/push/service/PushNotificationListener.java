package com.fenrenix.push.service;

import android.content.Context;

/**
 * Told of each notification shown, with the message JSON; returning true stops the listeners after it.
 */
public interface PushNotificationListener {
    boolean onShow(Context context, String message);
}
