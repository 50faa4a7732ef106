package com.telravo.intelligentcertify.utils;

import android.app.Activity;

import com.fintech.h5container.utils.StatusBarUtil2;

/**
 * Status bar of the face screens: the H5 container's status bar helper.
 */
public class StatusBarUtil {

    /**
     * Dark status bar icons and text, for a light screen.
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        // The helper named dark mode gives the dark icons this method calls light mode.
        return StatusBarUtil2.setStatusBarDarkMode(activity);
    }
}
