/*
 * Forwards each statistics event to a StatisEventTask on the shared pool, which uploads it with
 * this listener's context.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.util.PushEventListener;

/**
 * 统计数据事件监听。
 */
final class StatisEventListener implements PushEventListener {

    final Context context;

    StatisEventListener(Context context) {

        this.context = context;

    }

    @Override
    public void onEvent(String extra, String event) {

        // The constructor takes event first, while onEvent receives extra first, so the arguments
        // are reordered here.
        StatisEventTask task = new StatisEventTask(this, event, extra);

        PushExecutor.execute(task);

    }
}
