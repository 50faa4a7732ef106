/*
 * Gets a location from the Android LocationManager. A listener records the first valid update,
 * unregisters itself and wakes the waiting requester. requestLocation registers the listener if
 * needed, blocks for up to timeoutMs, and then delivers the listener's fix. Failing that, it tries
 * the last known fix from the passive, network and GPS providers, in that order, and otherwise
 * calls onLocationFallback. Registration failures go to the callback stored by setCallback, not
 * the one passed to requestLocation.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gallarix.auditsdk.util.Logger;

/**
 * Location handler backed by the Android system {@link LocationManager}.
 * <p>
 * Registers a {@link LocationListener} to receive real-time location updates
 * and falls back to the last known location (passive → network → gps) if no
 * new fix is obtained within the timeout period.
 */
public class SystemLocationHandler extends AbstractLocationHandler {

    private final String logTag = "LocationHelper";
    private final LocationListener locationListener;
    /**
     * Volatile because the listener clears it on the main looper while the requesting thread reads
     * it.
     */
    private volatile boolean listening = false;

    public SystemLocationHandler(Context context) {
        super(context);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (LocationUtil.hasValidCoordinates(location)) {
                    updateLocation(location);
                    // Unregistering after the first valid fix gives one fix per registration;
                    // startListening registers again on the next request.
                    unregisterListener();
                    notifyWaiters();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Ensures the {@link LocationListener} is registered with the
     * system location manager. Safe to call multiple times.
     */
    public void startListening() {
        if (!listening) {
            // Stays false when registration fails, so the next call tries again.
            listening = registerListener();
        }
    }

    @Override
    public void requestLocation(LocationCallback callback) {
        if (callback == null) {
            throw new NullPointerException("LocationCallback is null");
        }
        // A fix from an earlier request is delivered now and again after the wait, since
        // lastLocation is never cleared.
        if (lastLocation != null) {
            callback.onLocationReceived(lastLocation);
        }
        try {
            // registerListener catches SecurityException and IllegalArgumentException itself; any
            // other exception reaches the catch below.
            startListening();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onLocationFallback();
            }
        }
        Log.i(logTag, "hasRegistListener=" + listening);
        if (listening) {
            // Updates arrive on the main looper, so when this runs on the main thread the listener
            // cannot end the wait and the full timeout elapses.
            waitForLocation(timeoutMs);
            Location sysLoc = null;
            try {
                if (LocationUtil.isPassiveProviderEnabled2(locationManager)) {
                    sysLoc = getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                // Each later provider is tried only when the previous one gave no valid fix, where
                // valid means latitude above 0.000001.
                if (!LocationUtil.hasValidCoordinates(sysLoc) && LocationUtil.isNetworkProviderEnabled2(locationManager)) {
                    sysLoc = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (!LocationUtil.hasValidCoordinates(sysLoc) && LocationUtil.isGpsProviderEnabled2(locationManager)) {
                    sysLoc = getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                // A listener fix takes priority over any last known location.
                if (lastLocation != null) {
                    callback.onLocationReceived(lastLocation);
                } else if (LocationUtil.hasValidCoordinates(sysLoc)) {
                    callback.onLocationReceived(LocationUtil.toLocationInfo(sysLoc));
                } else {
                    callback.onLocationFallback();
                }
            } catch (SecurityException e) {
                // Thrown when a last-known query lacks location permission.
                callback.onPermissionDenied();
            } catch (Exception e) {
                callback.onLocationFallback();
            }
        } else {
            // Registration failed; this callback argument receives nothing, and the failure was
            // already reported to the stored callback if one was set.
            Logger.info(logTag, "system not regist listener");
        }
    }

    private boolean registerListener() {
        String providerName = null;
        try {
            // The provider is network if enabled, else GPS, else passive, and null when none is
            // enabled.
            providerName = LocationUtil.getEnabledProvider2(locationManager);
            if (!TextUtils.isEmpty(providerName)) {
                Logger.info(logTag, "registListenerAndRequestLocation() called,provider=" + providerName);
                try {
                    // Asks for updates at least 500 ms and 1 m apart, delivered on the main
                    // looper.
                    locationManager.requestLocationUpdates(providerName, 500L, 1.0F, locationListener, Looper.getMainLooper());
                    return true;
                } catch (IllegalArgumentException e) {
                    Logger.error(logTag, e.getMessage());
                    // Uses the field set by setCallback; if it was never set, nothing is notified.
                    if (callback != null) {
                        callback.onLocationUnavailable();
                    }
                }
            } else if (callback != null) {
                callback.onLocationUnavailable();
            }
        } catch (SecurityException e) {
            Logger.error(logTag, e.getMessage());
            if (callback != null) {
                callback.onPermissionDenied();
            }
        }
        return false;
    }

    private Location getLastKnownLocation(String providerName) {
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(providerName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return location;
    }

    private void updateLocation(Location location) {
        if (location != null) {
            Logger.info(logTag, "lat=" + location.getLatitude() + ",long=" + location.getLongitude());
            // Converts the WGS84 fix to GCJ-02 with an empty description.
            lastLocation = LocationUtil.toLocationInfo(location);
        }
    }

    private void unregisterListener() {
        try {
            locationManager.removeUpdates(locationListener);
            // Reached only when removeUpdates does not throw; otherwise listening stays true and
            // startListening will not register again.
            listening = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
