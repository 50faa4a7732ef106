/*
 * Chooses device-specific image limits by comparing Build.MODEL against two fixed model lists.
 * getPreferredResolution returns (1920, 1440) for models in smallScreenModels and (2540, 1920) for
 * all others. getMaxWidth returns 1920 for models in maxWidthModels and Integer.MAX_VALUE for all
 * others. Matching uses TextUtils.equals, so it is exact and case- and space-sensitive: "SM C7000"
 * does not match "SM-C7000".
 */
package com.fintech.h5container.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

/**
 * 设备屏幕大小Devices Tool
 */

public class DeviceScreenUtil {

    /**
     * A public array whose elements callers can change; both lookups read it again on every call.
     * Several models, such as GT-I9500 and REDMI NOTE 3, also appear in maxWidthModels.
     */
    public static final String[] smallScreenModels = {
        "SM-A5000",
        "SM C7000",
        "SM C5010",
        "SM G6100",
        "GT-I9500",
        "SM G1650",
        "SM-J5008",
        "SM-A8000",
        "SCH-I959",
        "SM-J7008",
        "SM-N9009",
        "y7",
        "GN5001S",
        "REDMI NOTE 3",
        "REDMI NOTE 5A",
        "TIT-TL00",
        "R9 PLUSM A",
        "Y23L",
        "Y53",
        "Y75A",
        "Y31",
        "Y66",
        "Y66I A",
        "Y51A",
        "Y67L",
        "Y51T L",
        "Y51",
        "Y79A",
    };

    public static final String[] maxWidthModels = {
        "SM-G7200",
        "M-W2015",
        "GT-I9500",
        "SM-A5000",
        "SM-J5008",
        "SCH-I959",
        "SM-N9009",

        "CHE1-CL10",
        "TAG-AL00",
        "TAG-TL00",

        "Y23L",
        "X5SL",
        "Y913",
        "A8-831",
        "C2016",
        "X008",

        "HM NOTE 1LTETD",
        "HM NOTE 1LTE",
        "HM 2A",
        "HM NOTE 1S",
        "HM 2",
        "REDMI NOTE 3",
    };

    /**
     * @return px
     */
    public static Pair<Integer, Integer> getPreferredResolution() {
        if (smallScreenModels.length != 0) {
            // Linear scan: the first entry equal to the current model returns at once.
            for (String smallModel : smallScreenModels) {
                if (TextUtils.equals(smallModel, getDeviceModel())) {
                    return new Pair<>(1920, 1440);
                }
            }
        }
        // Written as doubled values; (1270 * 2, 960 * 2) evaluates to (2540, 1920).
        return new Pair<>((1270 * 2), (960 * 2));
    }

    public static int getMaxWidth() {
        if (maxWidthModels.length != 0) {
            for (String smallModel : maxWidthModels) {
                if (TextUtils.equals(smallModel, getDeviceModel())) {
                    return 1920;
                }
            }
        }
        // Returned when no entry equals the model, a value larger than any real pixel width.
        return Integer.MAX_VALUE;
    }

    /**
     * 返回设备型号
     *
     * @return String
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }
}
