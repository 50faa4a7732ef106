/*
 * Runnable wrapper that calls PushManager2.uploadBasicInfo with the stored context.
 */
package com.fenrenix.push.core;

import android.content.Context;

/**
 * sdk初始化统计信息
 */
final class StatisInitTask implements Runnable {

    final Context context;

    StatisInitTask( Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        PushManager2.uploadBasicInfo(context);

    }
}
