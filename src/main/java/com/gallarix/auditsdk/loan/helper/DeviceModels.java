/*
 * Reports whether the running device's Build.MODEL equals one of two fixed model strings. The
 * comparison is exact and case-sensitive.
 */
package com.gallarix.auditsdk.loan.helper;

import android.os.Build;

/**
 * 设备型号相关。
 */
public class DeviceModels {

    /**
     * 判断是否ATH-AL00型号。
     */
    public static boolean isAthAl00Model() {
        return "ATH-AL00".equals(Build.MODEL);
    }

    /**
     * 判断是否Nexus 6P型号。
     */
    public static boolean isNexus6PModel() {
        return "Nexus 6P".equals(Build.MODEL);
    }
}
