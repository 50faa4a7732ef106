/*
 * Carries the arguments of setTagsWithSwitch to the executor and runs PushManager2.syncTags there,
 * off the caller's thread; ifSet chooses add or remove, and the callback may be null.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;

final class SetTagsWithCallbackTask implements Runnable {

    final Context context;
    final boolean ifSet;
    final CustomerPushSetCallback callback;
    final String[] tags;

    SetTagsWithCallbackTask(Context context, boolean ifSet, CustomerPushSetCallback callback, String[] tags) {
        this.context = context;
        this.ifSet = ifSet;
        this.callback = callback;
        this.tags = tags;
    }

    @Override
    public void run() {
        PushManager2.syncTags(context, ifSet, callback, tags);
    }
}
