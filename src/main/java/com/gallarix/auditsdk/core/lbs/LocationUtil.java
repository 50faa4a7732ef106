package com.gallarix.auditsdk.core.lbs;

import android.location.Location;
import android.location.LocationManager;

import com.gallarix.auditsdk.util.Logger;

/**
 * Utility for converting between location coordinate systems,
 * checking provider availability, and building {@link LocationInfo} objects.
 */
public class LocationUtil {

    /**
     * Checks whether the given location carries valid coordinate data.
     *
     * @param location the location to check
     * @return {@code true} if latitude is greater than a minimum threshold
     */
    public static boolean hasValidCoordinates(Location location) {
        // Rejects null and latitudes at or below 0.000001, so southern-hemisphere and equator
        // fixes never count as valid.
        return location != null && location.getLatitude() > 0.000001;
    }

    /**
     * Converts a system {@link Location} from WGS84 to GCJ-02 coordinates
     * and wraps the result in a {@link LocationInfo}.
     *
     * @param location the raw WGS84 system location
     * @return a {@link LocationInfo} with GCJ-02 longitude/latitude
     */
    public static LocationInfo toLocationInfo(Location location) {
        Double longitude = location.getLongitude();
        Double latitude = location.getLatitude();
        Double[] coords = CoordTransform.wgs84ToGcj02(longitude, latitude);
        // Address text is empty for system fixes.
        return new LocationInfo(coords[0], coords[1], "");
    }

    public static boolean isPassiveProviderEnabled2(LocationManager mgr) {
        Logger.info("LocationUtil", "isPassiveProviderEnabled() called");
        boolean result = false;
        try {
            result = mgr.isProviderEnabled("passive");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the name of an enabled location provider.
     * <p>
     * Prefers network, then GPS, then passive.
     *
     * @param mgr the location manager
     * @return the provider name, or {@code null} if none is enabled
     */
    public static String getEnabledProvider2(LocationManager mgr) {
        String providerName = null;
        try {
            // Passive is set first and then overwritten, so the real order is network, then gps,
            // then passive.
            if (isPassiveProviderEnabled2(mgr)) {
                providerName = "passive";
            }
            if (isNetworkProviderEnabled2(mgr)) {
                providerName = "network";
            } else if (isGpsProviderEnabled2(mgr)) {
                providerName = "gps";
            }
            Logger.info("LocationUtil", "getEnabledProvider() called,provider=" + providerName);
        } catch (IllegalArgumentException e) {
            providerName = null;
        }
        return providerName;
    }

    public static boolean isNetworkProviderEnabled2(LocationManager mgr) {
        Logger.info("LocationUtil", "isNetworkProviderEnabled() called");
        boolean result = false;
        try {
            result = mgr.isProviderEnabled("network");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isGpsProviderEnabled2(LocationManager mgr) {
        Logger.info("LocationUtil", "isGpsProviderEnabled() called");
        boolean result = false;
        try {
            result = mgr.isProviderEnabled("gps");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
