package com.gallarix.auditsdk.core.lbs;

/**
 * Supported location provider types.
 */
public enum LocProviderType {
    /** Android system location manager */
    SYSTEM,

    /** Baidu LBS SDK */
    BAIDU,

    /** Gaode (Amap) LBS SDK */
    GAODE;

    /**
     * Uses SYSTEM.equals, so a null type gives false instead of throwing.
     */
    public static boolean isSysProvider(LocProviderType type) {
        return SYSTEM.equals(type);
    }

    public static boolean isBaiduProvider(LocProviderType type) {
        return BAIDU.equals(type);
    }
}
