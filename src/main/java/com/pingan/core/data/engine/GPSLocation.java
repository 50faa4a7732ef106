package com.pingan.core.data.engine;

/**
 * One GPS fix handed to PADataAgent.onGPSLocation.
 */
public class GPSLocation {

    private final long time;
    private final double longitude;
    private final double latitude;
    private final double altitude;

    /**
     * Longitude comes before latitude. Both are doubles, so swapping the two arguments still
     * compiles.
     */
    public GPSLocation(long time, double longitude, double latitude, double altitude) {
        this.time = time;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
