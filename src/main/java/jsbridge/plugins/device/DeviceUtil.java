package jsbridge.plugins.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app facts for pages.
 */
public class DeviceUtil {

    /**
     * The device and app facts a page may show or send: platform, system version, maker, model, app version and
     * screen size in pixels.
     */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A single try block: if the package is not found, the keys already put stay, and only
        // appVersion is missing.
        try {
            info.put("platform", "Android");
            info.put("systemVersion", Build.VERSION.RELEASE);
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            // In pixels, for the current orientation.
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
