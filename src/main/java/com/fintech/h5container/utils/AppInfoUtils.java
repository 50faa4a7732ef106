/*
 * Static helpers that read app and device facts from a Context. They cover dp-to-pixel scaling,
 * the app label and package name, the OS release string, the build version code and name, whether
 * the build is debuggable, and PropertiesManager entries for the H5 container version, upload time
 * and certificate check. The methods share no state and can be called in any order. Several of
 * them fall back to a literal, 0 or null when the lookup throws or returns null.
 */
package com.fintech.h5container.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fintech.h5container.R;

public class AppInfoUtils {
    /**
     * the point will be px
     * @param context
     * @param dpVal
     * @return
     */

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel. With
        // density 2.75 and 10dp, 27.5 + 0.5 = 28.0 gives 28, where plain truncation would give 27.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5F);
    }


    /**
     * 获取app名称
     *
     * @return app名称，如获取为空 'loan'
     */
    public static String getAppName(Context context) {
        String appName = context.getResources().getString(R.string.app_name);

        if (appName == null) {
            appName = "loan";
        }

        return appName;
    }

    /**
     * 获取app包名
     *
     * @return app包名，如获取为空 com.fintech.h5container
     */
    public static String getAppPackage(Context context) {
        String appPackage = context.getPackageName();

        if (appPackage == null) {
            appPackage = "com.fintech.h5container";
        }
        return appPackage;
    }

    /**
     * 获取手机操作系统版本
     *
     * @return Android OS version
     */
    public static String getOsVersion(Context context) {
        // The context argument is not used; the result comes straight from Build.VERSION.
        String version = null;
        try {
            version = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * 获取H5容器的版本号
     *
     * @return
     */
    public static String getH5Version(Context context) {
        String version = "1.0.0";

        try {
            // On success the property result replaces "1.0.0". The literal is returned only when
            // getInstance or getProperty throws, because the catch leaves version unchanged.
            version = PropertiesManager.getInstance(context).getProperty(context, "H5CONTAINER_VERSION", "101");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 是否校验https证书
     *
     * @return
     */
    public static boolean isVerifyCert(Context context) {
        return PropertiesManager.getInstance(context).getBoolean(context, "VERIFY_CERT");
    }

    /**
     * 获取H5包上传时间
     *
     * @param context
     * @return
     */
    public static String getH5Time(Context context) {
        // Starts as null, so an exception from the property lookup makes the method return null,
        // not the "NULL" string passed to getProperty.
        String time = null;
        try {
            time = PropertiesManager.getInstance(context).getProperty(context, "H5CONTAINER_TIME", "NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * 获取app 版本码
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Flags 0 asks for no extra package data; versionCode is the integer form of the
            // version. If NameNotFoundException is thrown, the initial 0 is returned.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return versionCode;
    }

    /**
     * 获取app 版本名
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A build that is not debuggable; without a context it counts as release.
     */
    public static boolean isReleaseMode(Context context) {
        // Only the FLAG_DEBUGGABLE bit of the application flags is tested; other set bits do not
        // change the result.
        return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
