/*
 * Holds one location fix as public fields: longitude, latitude, an address description and the
 * local time at which the object was built, formatted as a string.
 */
package com.gallarix.auditsdk.core.lbs;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds geographic coordinate and address description information
 * returned by a location provider.
 */
public class LocationInfo implements Serializable {

    public double longitude;
    public double latitude;
    public String locationDescribe;
    /**
     * Always "gcj02": both location handlers give coordinates in that system.
     */
    public final String coordType = "gcj02";
    /**
     * Set when the object is built, not when the provider took the fix.
     */
    public String timestamp;

    public LocationInfo(double longitude, double latitude, String locationDescribe) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.locationDescribe = locationDescribe;
        // String.format with no arguments returns the text unchanged, since the formatted date
        // contains no '%'.
        this.timestamp = String.format(formatTimestamp());
    }

    public String getLongitude() {
        // String.valueOf renders the double, so 116.4 becomes "116.4".
        return String.valueOf(longitude);
    }

    public String getLatitude() {
        return String.valueOf(latitude);
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    private String formatTimestamp() {
        // A new SimpleDateFormat on each call avoids sharing that non-thread-safe formatter
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", locationDescribe='" + locationDescribe + '\'' +
                '}';
    }
}
