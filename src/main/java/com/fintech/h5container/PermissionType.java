/*
 * Maps a permission key string to one of six labelled permission kinds by matching the end of the
 * string, and falls back to CAMERA whenever nothing matches.
 */
package com.fintech.h5container;

import android.text.TextUtils;

/**
 * 权限标签
 */
public enum PermissionType {

    CAMERA("CAMERA", "相机"),
    LOCATION("LOCATION", "定位"),
    SDCARD("STORAGE", "存储"),
    CONTACTS("CONTACTS", "联系人"),
    AUDIO("AUDIO", "麦克风"),
    PERMISSION("permission", "权限");

    PermissionType(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * Walks the constants in declaration order and returns the first whose key ends the input, so
     * "android.permission.ACCESS_FINE_LOCATION" gives LOCATION and "x_STORAGE" gives SDCARD.
     * Matching is case-sensitive, and null, empty or unmatched input all give CAMERA.
     */
    public static PermissionType fromKey(String key_type) {
        if (!TextUtils.isEmpty(key_type)) {
            for (PermissionType permissionType : values()) {
                if (key_type.endsWith(permissionType.getKey())) {
                    return permissionType;
                }
            }
            return CAMERA;
        } else {
            return CAMERA;
        }
    }

    private String key;
    private String label;

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
