package com.telravo.intelligentcertify.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar of the face screens.
 */
public class StatusBarUtil {

    /**
     * Dark status bar icons and text, for a light screen (Android 6.0 and later).
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
