/*
 * Lets PushManager2.setStatistics queue a resend of tags still marked as failed on the executor,
 * with no callback.
 */
package com.fenrenix.push.core;

import android.content.Context;

final class CheckTagsRunnable implements Runnable {

    final Context context;
    
    CheckTagsRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PushManager2.checkTagsAsync(context);
    }
}
