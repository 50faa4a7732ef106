/*
 * Runnable that calls PushHelper2.checkBootPermission and then checkServiceExported with its
 * stored Context.
 */
package com.fenrenix.push.util;

import android.content.Context;

final class InitTask implements Runnable {
    final Context context;

    InitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PushHelper2.checkBootPermission(context);
        PushHelper2.checkServiceExported(context);
    }

}
