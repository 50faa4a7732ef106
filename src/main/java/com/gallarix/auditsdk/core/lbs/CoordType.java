package com.gallarix.auditsdk.core.lbs;

/**
 * Enumeration of supported coordinate system types.
 */
public enum CoordType {

    /** WGS84 (global standard, used by system GPS) */
    SYSTEM("wgs84"),

    /** Baidu proprietary coordinate system (bd09ll) */
    BAIDU("bd09ll"),

    /** Gaode/Amap proprietary coordinate system (gcj02) */
    GAODE("gcj02");

    private final String code;

    private CoordType(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
