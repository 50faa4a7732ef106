package com.obtarel.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationPlugin {

    /** The host answers the grant of this request (DwebviewActivity tells the page "locationPermission"). */
    public static final int REQUEST_LOCATION = 17;

    /**
     * Without a location permission this only asks for it and returns; otherwise one fix, with its address, is
     * handed to the callback and the client stops.
     */
    public static void startLocation(Activity activity, final Callback callback) {
        // Either fine or coarse permission is enough, but the request asks for both. Nothing here
        // retries after a grant, so the caller must call this again.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // The application context keeps the client from holding the activity.
        final LocationClient client = new LocationClient(activity.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        // A scan span of 0 asks for one fix, not periodic ones.
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped before the callback so no further fix arrives. The callback must not be
                // null.
                client.stop();
                callback.callback(location);
            }
        });
        client.start();
    }
}
