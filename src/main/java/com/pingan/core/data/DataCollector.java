/*
 * Samples device data on a dedicated background thread through one shared collector. The
 * constructor starts a HandlerThread and binds DataAgentHandler to its looper, so every message
 * runs off the caller's thread. start() opens the isCollectOpen gate and, when DataCollectorConfig
 * enables battery collection, queues a battery message; each such message stores a BatteryInfo
 * through DataCacheDBController and re-posts itself after mBatteryCollectFrequency, forming a
 * self-sustaining loop. The phone number and device ID cases instead send a single TalkingData
 * event through TCAgent. stop() closes the gate, so messages still queued are dropped.
 */
package com.pingan.core.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pingan.core.data.db.DataCacheDBController;
import com.pingan.core.data.engine.DeviceProfileEngine;
import com.pingan.core.data.engine.DeviceStateEngine;
import com.pingan.core.data.entity.BatteryInfo;
import com.pingan.core.data.log.AppLog;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据采集类
 */
public class DataCollector {

    private static final String TAG = DataCollector.class.getSimpleName();
    // 消息机制，
    // 1. 电话号码
    private static final int HANDLER_COLLECT_PHONENUMBER = 0;
    // 2. 电量定时采集
    private static final int HANDLER_COLLECT_BATTERY = 1;
    // 3. 设备 ID
    private static final int HANDLER_COLLECT_DEVICEID = 2;
    private static DataCollector instance;
    private Looper mLooper;
    /**
     * Gate checked by every handled message; false until start() and again after stop().
     */
    private boolean isCollectOpen = false;
    private DataAgentHandler mDataAgentHandler;

    private DataCollector() {
        HandlerThread handlerThread = new HandlerThread(DataCollector.class.getSimpleName());
        handlerThread.setName("DataCollector");
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mDataAgentHandler = new DataAgentHandler(mLooper);
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * constructing a collector with its own thread.
     */
    public static DataCollector getInstance() {
        if (instance == null) {
            synchronized (DataCollector.class) {
                if (instance == null) {
                    instance = new DataCollector();
                }
            }
        }

        return instance;
    }

    public void start() {
        isCollectOpen = true;

        // 定时收集电量
        if (DataCollectorConfig.mCollectBatteryEnable) {
            // Dropping any queued battery message first keeps repeated start() calls from running
            // two overlapping sampling loops.
            mDataAgentHandler.removeMessages(HANDLER_COLLECT_BATTERY);
            mDataAgentHandler.sendEmptyMessage(HANDLER_COLLECT_BATTERY);
        }
    }

    /**
     * 停止采集
     */
    public void stop() {
        isCollectOpen = false;
        // Besides closing the gate, stop also shuts down the device state engine through the
        // global context that PADataAgent.init stores.
        DeviceStateEngine.stop(AppGlobal.getApplicationContext());
    }

    private class DataAgentHandler extends Handler {

        public DataAgentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here without rescheduling is what ends the battery loop after stop(); any
            // message arriving while stopped is discarded.
            if (!isCollectOpen) return;
            switch (msg.what) {
                // 1. 处理电话号码
                case HANDLER_COLLECT_PHONENUMBER:
                    // 获取设备电话号码
                    String phoneNumber = DeviceProfileEngine.getPhoneNumber(
                            AppGlobal.getApplicationContext());
                    if (TextUtils.isEmpty(phoneNumber)) {
                        // A null or empty number is reported as a constant placeholder string so
                        // the event always carries a value.
                        phoneNumber = "无";
                    }
                    AppLog.d(TAG, "phoneNumber " + phoneNumber);
                    Map<String, Object> telephoneNumMap = new HashMap<String, Object>();
                    telephoneNumMap.put("number", "" + phoneNumber);
                    // 统计 电话号码
                    TCAgent.onEvent(AppGlobal.getApplicationContext(), "PABaseInfo", "telephoneNum", telephoneNumMap);
                    break;
                // 2. 处理定时采集电量
                case HANDLER_COLLECT_BATTERY:
                    BatteryInfo batteryInfo = DeviceStateEngine.getBatteryInfo();
                    AppLog.d(TAG, "batteryInfo " + batteryInfo);
                    // A null reading is skipped, but the next sample is still scheduled below.
                    if (batteryInfo != null) {
                        boolean success = DataCacheDBController.getInstance().getBatteryDao().putBattery(
                                batteryInfo);
                        AppLog.d(TAG, "putBattery:" + success);

                        AppLog.i(TAG, "put a Battery info to database:" +
                                (success ? "Success" : "Fail"));
                    }
                    // Reschedules whether or not the insert succeeded; with the default config
                    // this is every 600000 ms, i.e. ten minutes.
                    mDataAgentHandler.sendEmptyMessageDelayed(HANDLER_COLLECT_BATTERY,
                            DataCollectorConfig.mBatteryCollectFrequency);
                    break;
                // 3. 处理设备 ID
                case HANDLER_COLLECT_DEVICEID:
                    String paDeviceID = DeviceProfileEngine.getDeviceId(AppGlobal.getApplicationContext());
                    AppLog.d(TAG, "paDeviceID:" + paDeviceID);
                    Map<String, Object> deviceIDMap = new HashMap<String, Object>();
                    deviceIDMap.put("PADeviceID", paDeviceID);
                    TCAgent.onEvent(
                            AppGlobal.getApplicationContext(),
                            "PABaseInfo",
                            "DeviceID",
                            deviceIDMap);
                    break;

            }
        }
    }

}
