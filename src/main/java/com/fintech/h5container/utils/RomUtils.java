package com.fintech.h5container.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the MIUI versions apart by the system property ro.miui.ui.version.name (V6, V7, ...).
 */
public class RomUtils {

    private static String miuiVersion() {
        try {
            // Uses reflection, since SystemProperties is hidden from apps. Any failure gives "",
            // which reads as not MIUI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMiui() {
        // Any non-empty name counts as MIUI. Each check reads the property again.
        return miuiVersion().length() > 0;
    }

    public static boolean isMiuiV6() {
        return "V6".equals(miuiVersion());
    }

    public static boolean isMiuiV7() {
        return "V7".equals(miuiVersion());
    }

    public static boolean isMiuiV8() {
        return "V8".equals(miuiVersion());
    }

    public static boolean isMiuiV9() {
        return "V9".equals(miuiVersion());
    }

    /** Dark status bar icons need Android 6.0, or MIUI's or Flyme's own switch. */
    public static boolean isStatusBarDarkModeUnsupported() {
        // True only below Android 6.0 on a ROM that is neither MIUI nor Flyme. Flyme is recognised
        // from the display build string.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isMiui()
                && !Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
