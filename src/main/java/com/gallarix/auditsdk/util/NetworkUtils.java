/*
 * Reports the active network's type name, such as "WIFI" or "MOBILE", as given by
 * ConnectivityManager.
 */
package com.gallarix.auditsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static String getNetworkType(Context context) {
        // Stays "unknown" when the connectivity service is unavailable or no network is active.
        String netType = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                netType = networkInfo.getTypeName();
            }
        }
        return netType;
    }
}
