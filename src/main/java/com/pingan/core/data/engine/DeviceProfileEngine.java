package com.pingan.core.data.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identity: the SIM's phone number (when READ_PHONE_STATE is granted) and the device id.
 */
public class DeviceProfileEngine {

    /**
     * Returns null when READ_PHONE_STATE is not granted, when there is no telephony service, or
     * when the read throws SecurityException. The platform itself may also report no number.
     */
    public static String getPhoneNumber(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        // This is Settings.Secure.ANDROID_ID, read through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
