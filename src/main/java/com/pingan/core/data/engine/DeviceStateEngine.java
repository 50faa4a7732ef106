package com.pingan.core.data.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pingan.core.data.entity.BatteryInfo;

/**
 * Follows the system battery broadcast and keeps the latest reading.
 */
public class DeviceStateEngine {

    /**
     * Volatile because the receiver writes it on the main thread, while getBatteryInfo may read it
     * from any thread.
     */
    private static volatile BatteryInfo batteryInfo;
    private static BroadcastReceiver receiver;

    public static synchronized void start(Context context) {
        // A second start while registered does nothing. stop clears the receiver so start can
        // register again.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A level of -1 marks a missing extra, and a non-positive scale is skipped.
                // Example: level 45 of scale 50 gives 90.0.
                if (level >= 0 && scale > 0) {
                    batteryInfo = new BatteryInfo(level * 100f / scale,
                            intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
                }
            }
        };
        // ACTION_BATTERY_CHANGED is sticky. registerReceiver returns the last broadcast, which is
        // fed in at once so a reading exists before the next change.
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) receiver.onReceive(context, sticky);
    }

    public static synchronized void stop(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * @return the latest reading, or null before the first one
     */
    public static BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }
}
