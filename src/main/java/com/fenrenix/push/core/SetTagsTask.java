/*
 * Runnable that lets setTagsWithOnce run PushManager2.setTagsInternal, which is syncTags without a
 * callback, on the executor instead of the caller's thread.
 */
package com.fenrenix.push.core;

import android.content.Context;

final class SetTagsTask implements Runnable {
    final Context context;
    final boolean ifSet;
    final String[] tags;
    
    SetTagsTask(Context context, boolean ifSet, String[] tags) {
        this.context = context;
        this.ifSet = ifSet;
        this.tags = tags;
    }

    @Override
    public void run() {
        PushManager2.setTagsInternal(context, ifSet, tags);
    }
}
