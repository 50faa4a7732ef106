package com.fenrenix.push.service;

import android.content.Context;

import java.util.Map;

/**
 * Gets pass-through messages; returning true stops the listeners after it.
 */
public interface PushReceiverListener {
    boolean onMessage(Context context, String title, String content, Map<String, String> extras);
}
