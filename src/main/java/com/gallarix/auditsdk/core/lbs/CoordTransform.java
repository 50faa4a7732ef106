package com.gallarix.auditsdk.core.lbs;

/**
 * WGS84 to GCJ-02 coordinate conversion utility.
 * <p>
 * Points outside China's bounding box are returned unchanged.
 */
public class CoordTransform {

    /**
     * Not read in this class.
     */
    private static double transformScale = 52.35987755982988;

    private static double pi = 3.141592653589793;

    private static double semiMajorAxis = 6378245.0;

    private static double eccentricitySquared = 0.006693421622965943;

    /**
     * Converts WGS84 coordinates to GCJ-02 (Gaode coordinate system).
     * <p>
     * If the supplied point is outside China, the original coordinates
     * are returned unchanged.
     *
     * @param longitude WGS84 longitude
     * @param latitude  WGS84 latitude
     * @return a two-element array {@code [longitude, latitude]} in GCJ-02
     */
    public static Double[] wgs84ToGcj02(Double longitude, Double latitude) {
        Double[] array;
        if (isOutOfChina(longitude, latitude)) {
            array = new Double[]{longitude, latitude};
        } else {
            // Offsets are taken from 105°E, 35°N, so a point at 115°E, 40°N enters the series as
            // x=10, y=5.
            double dLat = transformLatitude(longitude - 105.0, latitude - 35.0);
            double dLon = transformLongitude(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1.0 - eccentricitySquared * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Turns the metre-scale offset into degrees using the meridian radius of curvature at
            // this latitude.
            dLat = dLat * 180.0 / (semiMajorAxis * (1.0 - eccentricitySquared) / (magic * sqrtMagic) * pi);
            // Uses the parallel radius, so near the poles cos(radLat) approaches 0 and the offset
            // grows; the box check keeps latitude under 56.
            dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = latitude + dLat;
            double mgLon = longitude + dLon;
            array = new Double[]{mgLon, mgLat};
        }
        return array;
    }

    private static Double transformLatitude(double x, double y) {
        // The square root and the x*y terms make the offset non-linear, so it cannot be undone by
        // subtracting one delta.
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return result;
    }

    private static Double transformLongitude(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return result;
    }

    /**
     * A rough rectangle, so some points near borders are shifted even outside China and some
     * inside are not.
     */
    private static boolean isOutOfChina(Double longitude, Double latitude) {
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }
}
