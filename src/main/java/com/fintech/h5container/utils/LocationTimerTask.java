/*
 * Timeout fallback for LocationHelper. When the timer fires, run first calls the cancel callback
 * that unregisters the live listener, then checks permission again. It then reports the last known
 * GPS location, else the last known network location, else a -3 error. Results go through the
 * shared LocationCallback as JSON. An exception posts a Toast to the main thread and also reports
 * -3.
 */
package com.fintech.h5container.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.util.TimerTask;

import org.json.JSONObject;

public class LocationTimerTask extends TimerTask {
    public interface CancelCallback {
        void beforeRun();
    }

    private final LocationManager locationManager;
    private final String network;
    private final String gps;
    private final Context context;
    private final LocationHelper.LocationCallback listener;
    /**
     * Set through setCancelCallback after construction and read when run starts; if it is null, no
     * listener is removed.
     */
    private CancelCallback cancelCallback;

    public LocationTimerTask(Context context,
                             LocationManager locationManager,
                             String network,
                             String gps,
                             LocationHelper.LocationCallback listener) {
        this.context = context;
        this.listener = listener;
        this.locationManager = locationManager;
        this.network = network;
        this.gps = gps;
    }

    /**
     * location must be non-null; run calls this only after its null checks.
     */
    private void sendLocation(Location location, LocationHelper.LocationCallback listener) {
        if (listener != null) {
            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("latitude", location.getLatitude());
                jsonObject.put("longitude", location.getLongitude());
                listener.onSuccess(jsonObject.toString());
            } catch (Exception e) {
                listener.onError("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}");
            }
        }
    }

    private void sendError(String error, LocationHelper.LocationCallback listener) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    @Override
    public void run() {
        try {
            // Unregistering before reading stored fixes stops further live updates from reaching
            // the listener while the fallback reports.
            if (cancelCallback != null) {
                cancelCallback.beforeRun();
            }
            if (Build.VERSION.SDK_INT >= 23) {
                //检查权限
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    sendError("{\"code\":\"-2\", \"message\":\"请打开GPS权限\"}", listener);
                    return;
                }
            }
            // 未启用的定位提供者为 null，不能用于查询
            Location lastKnowLocation = network != null ? locationManager
                    .getLastKnownLocation(network) : null;
            Location networkKnowLocation = gps != null ? locationManager.getLastKnownLocation(gps) : null;

            // The GPS fix is tried before the network fix. A fix with latitude or longitude
            // exactly 0 counts as missing: for example (0.0, 113.2) falls through to the next
            // branch.
            if (networkKnowLocation != null && networkKnowLocation.getLatitude() != 0 && networkKnowLocation.getLongitude() != 0) {
                sendLocation(networkKnowLocation, listener);
            } else if (lastKnowLocation != null && lastKnowLocation.getLatitude() != 0 && lastKnowLocation.getLongitude() != 0) {
                sendLocation(lastKnowLocation, listener);
                LogUtil.info("LocationTimerTask", "lastKnowLocation:" + lastKnowLocation);
            } else {
                sendError("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}", listener);
            }
        } catch (Exception ex) {
            // A Toast needs a Looper, so it is shown on the main thread and this Timer thread goes on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(),
                            "确认系统定位是否打开并设置为精度定位和网络获取方式", Toast.LENGTH_LONG).show();
                }
            });
            // The Toast is only posted, so onError below may run before the Toast appears.
            LogUtil.error("LocationTimerTask", ex.toString());
            sendError("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}", listener);
        }
    }
}
