/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry here serves. It locates with Android's own
 * LocationManager (the newest last-known fix of the GPS, network and passive providers) and, when the option asks
 * for the address, Android's Geocoder; coordinates stay as the system gives them (no gcj02/bd09 conversion).
 * Fixes reach the listeners on the main thread while the client is started; no fix is reported with type 62.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!started) return;
        Location fix = lastFix();
        final BDLocation location = fix == null
                ? new BDLocation(0, 0, 0, option.coorType, 62, new Address(null), null) : toBDLocation(fix);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    if (started) listener.onReceiveLocation(location);
                }
            }
        });
    }

    public BDLocation getLastKnownLocation() {
        Location fix = lastFix();
        return fix == null ? null : toBDLocation(fix);
    }

    private Location lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (RuntimeException e) { // no permission or no such provider
            }
        }
        return best;
    }

    private BDLocation toBDLocation(Location fix) {
        String line = null;
        String describe = null;
        if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    line = found.get(0).getAddressLine(0);
                    describe = option.needLocationDescribe ? found.get(0).getFeatureName() : null;
                }
            } catch (Exception e) { // no geocoder service
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), option.coorType, type,
                new Address(option.needAddress ? line : null), describe);
    }
}
