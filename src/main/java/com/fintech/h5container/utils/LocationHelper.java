/*
 * Requests one latitude/longitude fix and reports it through LocationCallback as JSON text. Errors
 * carry code -1 when neither the network nor the GPS provider is enabled, -2 when location
 * permission is missing, and -3 on failure. requestLocation registers one LocationListener with
 * each enabled provider and schedules a LocationTimerTask to run after 15 seconds. The first real
 * update cancels the timer and removes the listener. If the 15 seconds pass first, the task's
 * cancel callback removes the listener, and the task then falls back to last-known locations.
 */
package com.fintech.h5container.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class LocationHelper {

    /**
     * onSuccess receives {"latitude":…,"longitude":…}. onError receives either an error JSON with
     * code and message, or an exception's toString.
     */
    public interface LocationCallback {
        void onSuccess(String location);
        void onError(String error);
    }


    public static void requestLocation(final Context context, final LocationCallback listener) {
        // A new Timer for each request; its background thread runs the timeout task, and both the
        // update path and the catch block cancel it.
        final Timer timer = new Timer();

        final LocationManager locationManager;
        // 获取位置管理服务
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = null;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                //检查权限
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.onError("{\"code\":\"-2\", \"message\":\"请打开GPS权限\"}");
                    }

                    return;
                }
            }
            //查找当前可用的provider
            List<String> providers = locationManager.getProviders(true);
            // getProviders(true) lists only enabled providers. If the only enabled providers are
            // other than network or GPS, the request goes to the -1 error.
            if (providers.contains(LocationManager.NETWORK_PROVIDER) || providers.contains(LocationManager.GPS_PROVIDER)) {
                // A null entry means that provider is not enabled. The timer task gets the same
                // two values and skips null ones.
                String network = null, gps = null;
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    network = LocationManager.NETWORK_PROVIDER;
                }
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    gps = LocationManager.GPS_PROVIDER;
                }
                final LocationTimerTask task = new LocationTimerTask(context, locationManager, network, gps, listener);
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // A null location is ignored, so the listener stays registered until a
                        // real fix arrives or the timer fires.
                        if (location != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Timer and listener are stopped before reporting, so a later
                                // update from the second provider does not call onSuccess again.
                                timer.cancel();
                                locationManager.removeUpdates(this);
                                LogUtil.info("CustomLocationManger", "onLocationChanged_removeUpdates");

                                jsonObject.put("latitude", location.getLatitude());
                                jsonObject.put("longitude", location.getLongitude());
                                listener.onSuccess(jsonObject.toString());
                                LogUtil.info("CustomLocationManger", "onLocationChanged:" + location.toString());
                            } catch (Exception e) {
                                // This path reports the exception text, not the JSON error format
                                // used elsewhere in this class.
                                listener.onError(e.toString());
                                LogUtil.error("CustomLocationManger", "onLocationChanged(CustomLocationManger.java:104)" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        LogUtil.info("CustomLocationManger", "onProviderDisabled:" + provider);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        LogUtil.info("CustomLocationManger", "onProviderEnabled:" + provider);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        LogUtil.info("CustomLocationManger", "onStatusChanged:" + provider);
                    }
                };

                // 判断程序当前是在主线程还是在子线程
                LogUtil.info("CustomLocationManger", "threadName:" + Thread.currentThread().getName() + "," + Looper.myLooper());
                // requestLocationUpdates delivers callbacks on the given Looper, so a worker
                // thread without a Looper has its updates delivered on the main Looper.
                Looper looper = Looper.myLooper();
                // On the main thread, myLooper() is already the main Looper. A worker thread that
                // has its own Looper keeps it, so callbacks arrive on the calling thread.
                if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
                    // 子线程
                    if (looper == null) { //如果当前子线程中没有Looper对象，那么使用主线程的Looper
                        looper = Looper.getMainLooper();
                    }
                }
                // Copied into a final local so the anonymous callback can capture it;
                // locationListener itself is reassigned and so is not effectively final.
                final LocationListener tmLL = locationListener;
                try {
                    task.setCancelCallback(new LocationTimerTask.CancelCallback() {
                        @Override
                        public void beforeRun() {
                            locationManager.removeUpdates(tmLL);
                        }
                    });
                    // Scheduled before the update requests, so a provider that never reports still
                    // ends in a callback after 15000 ms.
                    timer.schedule(task, 15000);
                } catch (Exception e) {
                    LogUtil.error("CustomLocationManger", "setLocationListener error:", e);
                }

                // 使用网络和GPS定位提供者来定位
                // provider：定位提供者（LocationManager.GPS_PROVIDER是GPS定位，LocationManager.NETWORK_PROVIDER是网络定位）
                // minTime：位置信息更新周期（单位：毫秒）
                // minDistace：位置变化最小距离：当位置距离变化超过此值时，将更新位置信息（单位：米）
                // listener：位置监听器
                if (network != null) {
                    // A minTime and minDistance of 0 ask for every update; the first non-null one
                    // ends the request.
                    locationManager.requestLocationUpdates(network,
                            0, 0, locationListener, looper);
                    LogUtil.info("CustomLocationManger", "requestLocationUpdates...NetWork");
                }
                if (gps != null) {
                    locationManager.requestLocationUpdates(gps,
                            0, 0, locationListener, looper);
                    LogUtil.info("CustomLocationManger", "requestLocationUpdates...GPS");
                }
            } else {
                if (listener != null) {
                    listener.onError("{\"code\":\"-1\", \"message\":\"请打开定位服务\"}");
                }
            }
        } catch (Exception e) {
            // On a setup failure the timer and listener are both stopped and a -3 error is sent.
            // locationListener is still null if the failure came before it was built.
            LogUtil.error("CustomLocationManger", "setLocationListener error:", e);
            if (null != timer) {
                timer.cancel();
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            listener.onError("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}");
        }

    }
}
