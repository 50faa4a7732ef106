package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;

/**
 * Carries the arguments of PushManager2.setNoPushStyles so the call can run later on another
 * thread.
 */
final class AsyncSetStylesTask implements Runnable {
    final Context context;
    final boolean ifSet;
    final CustomerPushSetCallback callback;
    final String[] styles;

    AsyncSetStylesTask(Context context, boolean ifSet, CustomerPushSetCallback callback, String[] styles) {
        this.context = context;
        this.ifSet = ifSet;
        this.callback = callback;
        this.styles = styles;
    }

    @Override
    public void run() {
        PushManager2.setNoPushStyles(context, ifSet, callback, styles);
    }
}
