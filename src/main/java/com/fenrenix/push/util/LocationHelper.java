package com.fenrenix.push.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands the newest last-known location of the system providers to the listener; nothing when none.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) instance = new LocationHelper(context);
        return instance;
    }

    public void requestLocation(PushEventListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers, and only their last-known fixes, which may be old; no new fix is
        // requested.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // The fix with the latest time wins.
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        if (best != null) {
            // Longitude first, then latitude, as PushEventListener expects.
            listener.onEvent(String.valueOf(best.getLongitude()), String.valueOf(best.getLatitude()));
        }
    }
}
