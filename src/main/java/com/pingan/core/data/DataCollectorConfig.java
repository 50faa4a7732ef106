/*
 * Mutable static settings for collection: whether battery sampling runs, its interval in
 * milliseconds (default ten minutes), and per-record and upload count thresholds.
 */
package com.pingan.core.data;

/**
 * 采集参数配置类
 */
public class DataCollectorConfig {

    public static boolean mCollectBatteryEnable = false;            // 是否采集电量
    public static long mBatteryCollectFrequency = 10 * 60 * 1000;  // 电池采集时间间隔

    public static int mBatteryCountEachRecord = 5;    // 电池每采集多少条记录一次数据库
    public static int mGPSCountEachRecord = 5;        // GPS 每采集多少条记录一次数据库
    public static int mDBUpNum = 30;                  // 数据库缓存多少条进行一次上传操作
}
