package com.fenrenix.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.util.PushHelper2;

/**
 * The push service (process ":push"): each start hands its command to ServiceCore, which keeps the
 * long connection; the first start schedules the ping alarm.
 */
public class PushService extends Service {
    public static final String TAG = "PAPush.PushService";
    /**
     * 4 * 60 * 1000 = 240000 ms, four minutes.
     */
    static final long PING_INTERVAL_MILLIS = 4 * 60 * 1000L;
    static boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work goes to the executor because onStartCommand runs on the main thread; after a sticky
        // restart the intent may be null.
        PushExecutor.execute(new ServiceStartTask(this, getApplicationContext(), intent));
        return START_STICKY;
    }

    void startPing(Context context) {
        PushHelper2.schedulePing(context, PING_INTERVAL_MILLIS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PushServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        ServiceCore.getInstance(this).stop();
        // Reset so a later start counts as a first start again.
        started = false;
        super.onDestroy();
    }
}
