/*
 * Re-reads whether the GPS provider is enabled each time the watched location setting changes, and
 * stores the result in StateProvider.gpsOpen.
 */
package com.ixreza.device;

import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;

final class GpsSettingObserver
        extends ContentObserver {

    private StateProvider deviceState;

    GpsSettingObserver(StateProvider deviceState, Handler handler) {
        super(null);
        this.deviceState = deviceState;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Relies on initGpsMonitor having set locationManager, which it does before registering
        // this observer.
        deviceState.gpsOpen = deviceState.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        deviceState.logger.info("ContentObserver GPS enabled : " + deviceState.gpsOpen);
    }
}
