package com.fenrenix.push.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts sent to the gateway. The device id is made once and kept in the app's preferences.
 */
public class DeviceInfo {
    /**
     * synchronized so two first calls cannot create and store different ids; commit writes before
     * returning. Clearing app data makes a new id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mpush_device", Context.MODE_PRIVATE);
        String did = sp.getString("did", null);
        if (did == null) {
            // 32 hex characters: a random UUID without its dashes.
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("did", did).commit();
        }
        return did;
    }

    /** The IMEI where the system gives it, else "". */
    public static String getPushChannel(Context context) {
        try {
            // Any failure, such as a missing permission or no telephony service, yields "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address where the system gives it, else "". */
    public static String getDeviceToken(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Same fallback to "" on any failure.
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Android id. */
    public static String getSdkChannel(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "".
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels for the current orientation, e.g. "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }
}
