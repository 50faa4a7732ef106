package com.fintech.h5container.utils;

import android.content.Context;

/**
 * Device details for the page.
 */
public class DeviceInfoHelper {

    private static DeviceInfoHelper instance;

    private DeviceInfoHelper() {
    }

    /**
     * The context is unused; any context gets the same instance.
     */
    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper();
        }
        return instance;
    }

    public String getDeviceSystemName() {
        return "Android";
    }
}
