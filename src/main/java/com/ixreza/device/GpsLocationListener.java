/*
 * Receives network location fixes for StateProvider and writes latitude and longitude straight
 * into its fields. When the network provider is turned off, it unregisters the listener and sets
 * StateProvider's locationListener reference back to null.
 */
package com.ixreza.device;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixreza.agent.android.util.RequestSender;

final class GpsLocationListener
        implements LocationListener {

    private StateProvider deviceState;

    GpsLocationListener(StateProvider deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public final void onLocationChanged(Location location) {
        deviceState.gpsLatitude = location.getLatitude();
        deviceState.gpsLongitude = location.getLongitude();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Only the network provider matters because StateProvider.startLocationUpdates registers
        // this listener on that provider alone; a null reference means it was already removed.
        if ("network".equals(provider) &&
                deviceState.locationListener != null) {
            LocationManager locationManager = (LocationManager) RequestSender.getAppContext().getSystemService("location");
            if (locationManager == null) {
                deviceState.logger.error("Unable to retrieve reference to LocationManager. Can't unregister location listener.");
            } else {
                synchronized (locationManager) {
                    locationManager.removeUpdates(deviceState.locationListener);
                    // The field is cleared under the same lock as removeUpdates, so the reference
                    // and the registration change together.
                    deviceState.locationListener = null;
                }
            }
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
