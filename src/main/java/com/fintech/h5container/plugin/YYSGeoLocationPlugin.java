/*
 * Serves three location actions for the web page. getPermission checks that a location provider is
 * on and that coarse and fine permissions are held, and requests them when they are missing.
 * transferPosition reverse-geocodes a position the page passes in, and relocatePosition asks
 * LocationHelper for a fresh fix on the UI thread and geocodes that. The callback saved in execute
 * is shared with onRequestPermissionResult, which answers a pending getPermission call once the
 * system dialog closes. obtainLocationJson builds the reply object for both position actions.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.LOG;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.utils.CollectionUtil;
import com.fintech.h5container.utils.LocationHelper;
import com.fintech.h5container.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * description: 获取权限
 */
public class YYSGeoLocationPlugin extends CordovaPlugin {
    // Permission that we require
    public static String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    String TAG = "GeolocationPlugin";
    /**
     * Holds the latest call's callback so that onRequestPermissionResult can answer after the
     * asynchronous permission request. Each execute overwrites it, so only the most recent caller
     * receives that answer.
     */
    CallbackContext context;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, "We are entering execute");
        super.execute(action, args, callbackContext);
        context = callbackContext;

        if (action.equals("getPermission")) {
            // Providers are checked before permissions because with both GPS and network providers
            // off a grant would still yield no fix. This branch returns without sending any result
            // from this method.
            if (!isOpen(cordova.getActivity())) {
                //定位没开启
                LogUtil.error(TAG, "execute: System Geo permission did not open");
                showPermDialog("定位", true);
                return true;
            }
            //已经打开，但是没有权限
            if (!this.hasPermisssion()) {
                //去申请权限
                this.permissionReAsk(permissions);
                //完成等下在回调返回
            } else {
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                context.sendPluginResult(r);
            }
            return true;

        } else if (action.equals("transferPosition")) {
            if (this.hasPermisssion()) {
                try {
                    // optJSONObject yields null when the first argument is missing or is not an
                    // object. obtainLocationJson then throws on the null, and the catch below
                    // reports missing parameters.
                    JSONObject locJsonObject = args.optJSONObject(0);
                    JSONObject obj = obtainLocationJson(locJsonObject);
                    callbackContext.success(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                }
                return true;
            } else {
                // The missing permission is reported at once, and a new request is then started.
                // Its outcome is handled in onRequestPermissionResult.
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                this.permissionReAsk(permissions);
                return true;
            }

        } else if (action.equals("relocatePosition")) {
            if (this.hasPermisssion()) {
                // When no Activity is attached, no fix is requested and no result is ever sent.
                if (cordova.getActivity() != null) {
                    // The fix is requested from the UI thread and arrives through the callback, so
                    // execute returns true before any location is known.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocationHelper.requestLocation(cordova.getActivity(), new LocationHelper.LocationCallback() {
                                @Override
                                public void onSuccess(String locJsonString) {
                                    JSONObject locJsonObject = new JSONObject();
                                    // The fix arrives as a JSON string and is reshaped by
                                    // obtainLocationJson, which also adds the geocoded address
                                    // fields.
                                    if (callbackContext != null) {
                                        try {
                                            locJsonObject = new JSONObject(locJsonString);
                                            locJsonObject = obtainLocationJson(locJsonObject);
                                        } catch (JSONException e) {
                                            LogUtil.error("YYSGeoLocationPlugin", e.toString());
                                            callbackContext.success(locJsonObject);
                                        }
                                        callbackContext.success(locJsonObject);
                                    }
                                }

                                @Override
                                public void onError(String errmsg) {
                                    if (callbackContext != null) {
                                        // The helper's error message is passed to the page
                                        // unchanged.
                                        callbackContext.error(errmsg);
                                    }
                                }
                            });
                        }
                    });

                }
                return true;
            } else {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                this.permissionReAsk(permissions);
                return true;
            }

        }


        //参数不合法
        return false;
    }

    @Override
    public boolean hasPermisssion() {
        // Both coarse and fine location must be granted; the first missing one returns false.
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; false is
     * returned only when both are off.
     */
    public boolean isOpen(final Context context) {

        //检查定位功能是否可用
        boolean gps = false;
        boolean network = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps是否可用
        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络是否可用
        network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LogUtil.debug(TAG, "isOpppppen:  ---true " + gps + "net--->>" + network);
        if (!gps && !network) {
            return false;
        } else {
            LogUtil.debug(TAG, "isOpppppen:  ---true ");
            return true;
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {

        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // isNormal checks only coarse location, the first entry of the static array, and does not
        // depend on grantResults.
        boolean isNormal = PermissionHelper.hasPermission(this, YYSGeoLocationPlugin.permissions[0]);
        // With no saved callback or an empty result array, such as a cancelled request, only a
        // failure is reported, and only while coarse location is still missing.
        if (context == null || permissions.length <= 0) {
            if (!isNormal) {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());//权限问题
            }
        } else {
            // Any denied entry, or coarse location still missing, reports the no-authority error
            // once and stops. Otherwise OK goes to the saved context; for example, grantResults
            // {GRANTED, DENIED} reports the error at the second entry.
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED || !isNormal) {
                    LOG.d(TAG, "Permission Denied!");
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());//权限问题
                    return;
                }
            }
            PluginResult r = new PluginResult(PluginResult.Status.OK);
            context.sendPluginResult(r);
        }
    }

    @Override
    public void requestPermissions(int requestCode) {
        // Coarse and fine location are requested together under the given code, so the result
        // callback receives an outcome for both.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }

    /**
     * Copies latitude and longitude as numbers and the other fix fields as strings, where
     * optString gives an empty string for absent keys. It then adds address fields from the first
     * Geocoder match. IOException and JSONException are logged, and whatever was filled in so far
     * is returned; a null argument is not caught here.
     */
    private JSONObject obtainLocationJson(JSONObject object) {
        JSONObject obj = new JSONObject();
        try {
            Double latitude = object.optDouble("latitude");
            Double longitude = object.optDouble("longitude");
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("timestamp", object.optString("timestamp"));
            obj.put("velocity", object.optString("velocity"));
            obj.put("altitudeAccuracy", object.optString("altitudeAccuracy"));
            obj.put("accuracy", object.optString("accuracy"));
            obj.put("heading", object.optString("heading"));
            obj.put("altitude", object.optString("altitude"));

            String country = "";
            String state = "";
            String city = "";
            String street = "";
            String subLocality = "";
            // Reverse geocoding uses the device's default locale, so place names come back in that
            // language, and at most one match is requested.
            Geocoder geocoderMaps = new Geocoder(cordova.getActivity(), Locale.getDefault());
            List<Address> addresses;
            addresses = geocoderMaps.getFromLocation(latitude, longitude, 1);
            Address address = null;
            if (!CollectionUtil.isEmpty(addresses)) {
                address = addresses.get(0);
            }
            // country and city are written only when non-null. state and subLocality are put even
            // when null, and org.json removes a key when it is put with null, so those keys are
            // then simply absent.
            if (address != null) {
                country = address.getCountryName();
                city = address.getLocality();
                if (country != null)
                    obj.put("country", country);
                state = address.getAdminArea();
                obj.put("state", state);
                if (city != null)
                    obj.put("city", city);
                subLocality = address.getSubLocality();
                obj.put("subLocality", subLocality);
                // Walks address lines from index 0 until getAddressLine returns null. Each line
                // overwrites "street", so only the last one is kept; for example, lines "A" then
                // "B" leave street as "B".
                for (int i = 0; ; i++) {
                    street = address.getAddressLine(i);
                    if (street != null) {
                        obj.put("street", street);
                        LogUtil.debug(" street", i + "street--->" + street);
                    } else {
                        break;
                    }
                }

            }
        } catch (IOException e) {
            LogUtil.error("YYSGeoLocationPlugin", e.toString());
        } catch (JSONException e) {
            LogUtil.error("YYSGeoLocationPlugin", e.toString());
        }
        return obj;
    }

}
