/*
 * Records that the one-time device statistics report succeeded by storing the mpush_statis_only
 * marker, which makes setStatisticsOnly skip StatisticsTask afterwards; failures are only logged,
 * so the next call tries again.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushStorage;

class StatisticsCallback implements HttpCallback {
    final StatisticsTask task;
    
    StatisticsCallback(StatisticsTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int error, Exception e) {
        LogUtils.error(PushManager2.TAG, e.getMessage());
    }

    @Override
    public void requestSuccess(String msg) {
        PushStorage.putString("mpush_statis_only", "true");
    }
}
