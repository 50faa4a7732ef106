/*
 * Wraps the TalkingData TCAgent for app statistics and flushes locally cached device data to it.
 * init must run first: in the app's main process only, it stores the application context in
 * AppGlobal, creates the database controller, starts DeviceStateEngine and DataCollector, then
 * submits cached records; later calls only submit. onGPSLocation, startCollectBatteryInfo and
 * submitDataCache read that global context and return early when it is missing. GPS rows are
 * cached by onGPSLocation and battery rows by DataCollector, and submitDataCache turns each row
 * into a TCAgent event, clears the tables and resets the record count in AppGlobal.
 */
package com.pingan.core.data;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.data.db.DataCacheDBController;
import com.pingan.core.data.engine.DeviceProfileEngine;
import com.pingan.core.data.engine.DeviceStateEngine;
import com.pingan.core.data.engine.GPSLocation;
import com.pingan.core.data.log.AppLog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * talking data 二次封装统计类
 */
public class PADataAgent {

    private static final String PADataAgent_VERSION = "1.0.6";    // 统计 sdk 版本号
    private static final String PAD_VERSION = "4.0";    // pad app 版本号
    private static final String TAG = PADataAgent.class.getSimpleName();
    private static boolean isSDKInitalized = false;    // 是否已经初始化
    /**
     * talking data 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        if (context == null) {
            AppLog.e(TAG, "context is null");
            return;
        }

        // Only the application context is used and later stored globally, so no shorter-lived
        // component context is retained.
        Context mContext = context.getApplicationContext();
        String packageName = mContext.getPackageName();
        // The main process carries the package name; any other process, e.g. "pkg:remote", or a
        // failed lookup returning "" skips initialization entirely.
        if (!packageName.equals(getCurProcessName(mContext))) return;

        // Already initialized: only log the device ID and flush the cache, without starting the
        // engines again.
        if (isSDKInitalized) {
            AppLog.d(TAG, "deviceId:" + TCAgent.getDeviceId(mContext));

            // 提交数据库中保存的数据
            submitDataCache();
        } else {
            // 日志打印版本号
            AppLog.i(TAG, "PACollectTalkingData Android SDK init...");
            AppLog.i(TAG, "PAD version:" + PAD_VERSION);
            AppLog.i(TAG, "PACollectTalkingData Android SDK version:" + PADataAgent_VERSION);
            AppLog.d(TAG, "deviceId:" + TCAgent.getDeviceId(mContext));

            // 设置 APP 上下文
            AppGlobal.setApplicationContext(mContext);

            // 数据库初始化
            DataCacheDBController.getInstance();

            // 启动系统信息获取引擎
         DeviceStateEngine.start(mContext);

            // 启动数据采集
        DataCollector.getInstance().start();

            // 提交数据库中保存的数据
            submitDataCache();

            // Set only after every step completes, so if one throws, the next init call repeats
            // the full setup.
            isSDKInitalized = true;
        }

    }

    private static String getCurProcessName(Context context) {

        // Finds this process by matching its pid in the running-process list; returns "" when the
        // list is null or has no match.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                .getRunningAppProcesses();
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {

                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";

    }

    public static synchronized String getDeviceId(Context context) {
        // TalkingData's device ID; getPADeviceId below asks DeviceProfileEngine instead.
        return TCAgent.getDeviceId(context);
    }

    public static synchronized String getPADeviceId(Context context) {
        return DeviceProfileEngine.getDeviceId(context);
    }

    /**
     * 统计用户 ID
     */
    public static void onUserId(Context context, String userID) {
        AppLog.d(TAG, "onUserId " + userID);

        // The ID is logged even when null or empty, but only a non-empty one is sent as an event.
        if (TextUtils.isEmpty(userID)) return;

        Map<String, Object> userIDMap = new HashMap<String, Object>();
        userIDMap.put("ID", "" + userID);
        // 统计 用户 ID
        TCAgent.onEvent(context, "PABaseInfo", "userID", userIDMap);
    }

    /**
     * 记录 GPS 信息
     *
     * @param gpsInfo GPS 信息
     */
    public static void onGPSLocation(GPSLocation gpsInfo) {
        Context context = AppGlobal.getApplicationContext();
        // Without a global context, normally stored by init, the reading is logged and dropped.
        if (context == null) {
            AppLog.i(TAG, "请先初始化PADataAgent。");
            return;
        }

        AppLog.i(TAG, "时间：" + gpsInfo.getTime());
        AppLog.i(TAG, "经度：" + gpsInfo.getLongitude());
        AppLog.i(TAG, "纬度：" + gpsInfo.getLatitude());
        AppLog.i(TAG, "海拔：" + gpsInfo.getAltitude());

        // 给 database 添加 gps 信息
        boolean success = DataCacheDBController.getInstance().getGPSDao().putGPS(gpsInfo);
        AppLog.d(TAG, "putGPS " + success);
        AppLog.i(TAG, "put a GPS info to database: " + (success ? "Success" : "Fail"));
    }

    /**
     * 启动采集电池
     */
    public static void startCollectBatteryInfo() {
        Context context = AppGlobal.getApplicationContext();
        // Before init this does nothing, and DataCollector.start only queues battery sampling when
        // DataCollectorConfig.mCollectBatteryEnable is true, so that flag must be set beforehand
        // for this call to collect anything.
        if (context == null) return;

        // 启动系统信息获取引擎
        DeviceStateEngine.start(context);

        // 启动数据采集
        DataCollector.getInstance().start();
    }

    /**
     * 发送数据库缓存记录
     */
    public static void submitDataCache() {
        Context context = AppGlobal.getApplicationContext();
        if (context == null) {
            AppLog.i(TAG, "请先初始化PADataAgent。");
            return;
        }

        // 获取 gps 所有的记录信息
        ArrayList<HashMap<String, Object>> gpsList =
                DataCacheDBController.getInstance().getGPSDao().queryGPS();
        // Each non-empty cache is sent and then cleared; a null or empty list leaves that table
        // untouched.
        if (gpsList != null && !gpsList.isEmpty() && gpsList.size() > 0) {
            AppLog.i(TAG, "提交缓存的GPS信息 " + gpsList.size() + " 条");
            // 发送 GPS 记录到 Talking Data 上

            for (HashMap<String, Object> data : gpsList) {
                // Only longitude, latitude and altitude are copied into each event, and the whole
                // GPS table is cleared once every row has been sent.
                HashMap<String, Object> telephoneNumMap = new HashMap<String, Object>();
                telephoneNumMap.put("longitude", data.get("longitude"));        // 经度
                telephoneNumMap.put("latitude", data.get("latitude"));            // 纬度
                telephoneNumMap.put("altitude", data.get("altitude"));            // 海拔
                TCAgent.onEvent(context, "PABaseInfo", "GPSInfo", telephoneNumMap);
            }
            // 发送完成，删除 gps 所有的数据
            DataCacheDBController.getInstance().getGPSDao().clear();
        }

        // 获取 电池信息 的所有记录信息
        ArrayList<HashMap<String, Object>> batteryList =
                DataCacheDBController.getInstance().getBatteryDao().queryBattery();
        if (batteryList != null && !batteryList.isEmpty() && batteryList.size() > 0) {
            AppLog.i(TAG, "提交缓存的电池信息 " + batteryList.size() + " 条");
            // 发送 电池信息 记录到 Talking Data 上
            for (HashMap<String, Object> data : batteryList) {
                // Each battery row contributes its power value under the event key "powner" plus
                // its status, and the table is cleared after the loop.
                HashMap<String, Object> telephoneNumMap = new HashMap<String, Object>();
                telephoneNumMap.put("powner", data.get("power"));
                telephoneNumMap.put("status", data.get("status"));
                TCAgent.onEvent(context, "PABaseInfo", "BatteryInfo", telephoneNumMap);
            }
            // 发送完成，删除 电池信息 所有的数据
            DataCacheDBController.getInstance().getBatteryDao().clear();
        }

        // The record counter is reset after every flush, even when both caches were empty.
        AppGlobal.setDBRecordCount(0);
    }
}
