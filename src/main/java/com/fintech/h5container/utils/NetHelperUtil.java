/*
 * Reports whether the device has a connected network and whether location services are on, reading
 * ConnectivityManager and the secure location settings; the location check branches on API level.
 */
package com.fintech.h5container.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NetHelperUtil implements NoProguard {

    /**
     * 判断网络是否可用
     * @param context 上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            // An active network that is not yet connected still counts as unavailable.
            return ni != null && ni.isConnected();
        }
        return false;
    }

    /**
     * 检查设备是否开启GPS定位
     * @param context 上下文
     * @return 结果
     */
    public static boolean isLocationEnabled(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //api >= 19
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // On API 19 and up, any mode other than off, such as battery saving, counts as
                // enabled.
                result = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is taken as disabled.
                result = false;
            }
        } else {
            //api < 19
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before API 19 the setting lists the allowed providers; a null or empty list means
            // location is off.
            result = !TextUtils.isEmpty(locationProviders);
        }
        return result;
    }
}
