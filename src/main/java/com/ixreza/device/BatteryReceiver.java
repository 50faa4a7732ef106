/*
 * Converts each battery-changed broadcast into a whole percentage and stores it on the
 * StateProvider that registers this receiver.
 */
package com.ixreza.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver
        extends BroadcastReceiver {
    private StateProvider deviceState;

    BatteryReceiver(StateProvider deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Integer division truncates, so level 57 on scale 200 gives 28; missing extras default to
        // a level of 0 on a scale of 100.
        deviceState.availableBattery = (level * 100 / scale);
    }
}
