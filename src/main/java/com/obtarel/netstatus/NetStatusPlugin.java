package com.obtarel.netstatus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NetStatusPlugin {

    /**
     * Only the "netstatus" action is handled; a missing "action" key throws JSONException.
     */
    public static void execute(Activity context, JSONObject param, NetCallback callback) throws JSONException {
        String action = param.getString("action");
        // Any other action is ignored, and the callback is never called.
        switch (action) {
            case "netstatus":
                callback.callback(getNetStatus(context));
                break;
        }
    }

    private static String getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as none, "-1".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "-1";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "2";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "1";
        }
        // Other connected types, such as Ethernet, give "0".
        return "0";
    }
}
