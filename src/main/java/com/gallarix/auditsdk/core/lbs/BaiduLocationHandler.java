/*
 * Gets a location through the Baidu LocationClient and reports it through LocationCallback.
 * setCallback must run first, since it registers the listener and applies the client options.
 * requestLocation starts the client, blocks for up to timeoutMs, and then delivers a fix. It
 * prefers the fix stored by the listener, then the SDK's last known location, and otherwise calls
 * onLocationFallback.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gallarix.auditsdk.util.Logger;

/**
 * Location handler backed by the Baidu LBS SDK.
 * <p>
 * The coordinate type requested from the SDK is {@code gcj02}.
 */
public class BaiduLocationHandler extends AbstractLocationHandler {

    private final LocationClient locationClient;
    private final LocationClientOption clientOption;

    public BaiduLocationHandler(Context context) {
        super(context);
        locationClient = new LocationClient(context);
        clientOption = new LocationClientOption();
    }

    @Override
    public void setCallback(@NonNull LocationCallback callback) {
        super.setCallback(callback);
        // The listener is registered before the options are built and applied to the client.
        registerListener(locationClient);
        configureOption();
        locationClient.setLocOption(clientOption);
    }

    @Override
    public void requestLocation(LocationCallback callback) {
        // Blocks the calling thread for up to timeoutMs, 5000 ms by default.
        Logger.info("BaiDuLocationHandler", "getLocationInfo() called with: callback = [" + callback + "]");
        locationClient.start();
        locationClient.requestLocation();
        Logger.info("BaiDuLocationHandler", "getStart----->");
        // A fix held from an earlier request is delivered now; because lastLocation is never
        // cleared, it is delivered again after the wait.
        if (lastLocation != null) {
            callback.onLocationReceived(lastLocation);
        }
        waitForLocation(timeoutMs);
        if (lastLocation != null) {
            callback.onLocationReceived(lastLocation);
        } else {
            // Reached only when no listener fix arrived during the wait.
            BDLocation bdLoc = locationClient.getLastKnownLocation();
            if (isValidLocation(bdLoc)) {
                callback.onLocationReceived(toLocationInfo(bdLoc));
            } else {
                Logger.info("BaiDuLocationHandler", "get location fail, mock a test location");
                callback.onLocationFallback();
            }
        }
    }

    public void stopLocating() {
        locationClient.stop();
    }

    private boolean isValidLocation(BDLocation location) {
        // Zero or negative longitudes count as no fix; the threshold is 0.0000001.
        return location != null && location.getLongitude() > 0.0000001;
    }

    private void configureOption() {
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests gcj02 from the SDK, as LocationInfo.coordType says.
        clientOption.setCoorType(CoordType.GAODE.getCode());
        clientOption.setScanSpan(0);
        applyOptions(clientOption);
    }

    /**
     * Registers a {@link BDAbstractLocationListener} which sets
     * {@code lastLocation}, stops the client and notifies waiters
     * once a valid fix is obtained.
     */
    private void registerListener(LocationClient locationClient) {
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Logger.info("BaiDuLocationHandler", "onReceiveLocation() called with: location = [" + location.describeContents() + ",long=" + location.getLongitude());
                if (isValidLocation(location)) {
                    // Stores the fix before notifying, so the woken requester finds lastLocation
                    // set.
                    setLastLocation(toLocationInfo(location));
                    // Stops the client after the first valid fix; the next requestLocation starts
                    // it again.
                    stopLocating();
                    notifyWaiters();
                }
            }
        });
    }

    private void setLastLocation(LocationInfo lastLocation) {
        this.lastLocation = lastLocation;
    }

    private void applyOptions(LocationClientOption option) {
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setOpenGps(true);
        option.setNeedDeviceDirect(false);
        option.SetIgnoreCacheException(false);
        option.setIsNeedAltitude(false);
        option.setIsNeedLocationPoiList(false);
    }

    private LocationInfo toLocationInfo(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        location.getRadius();
        location.getCoorType();
        location.getLocType();
        String addressStr = location.getAddrStr();
        String locationDescribe = location.getLocationDescribe();
        // The description is address, a space, then the location description, so two null parts
        // give "null null".
        return new LocationInfo(longitude, latitude, addressStr + " " + locationDescribe);
    }
}
