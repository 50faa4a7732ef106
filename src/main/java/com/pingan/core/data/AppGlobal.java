package com.pingan.core.data;

import android.content.Context;

/**
 * 全局变量
 */
public class AppGlobal {

    /**
     * Holds whatever the caller passes in; PADataAgent.init only stores the application context,
     * so no activity is kept alive.
     */
    private static Context mApplicationContext;    // 系统上下文

    /**
     * Reset to 0 by PADataAgent.submitDataCache after the cache is uploaded and cleared.
     */
    private static int mDBRecordCount = 0;    // 数据库记录个数

    /**
     * 设置 APP 的全局上下文
     *
     * @param context 上下文
     */
    public static void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    /**
     * 获取全局上下文
     *
     * @return 上下文
     */
    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 设置数据库记录个数
     *
     * @param count 个数
     */
    public static void setDBRecordCount(int count) {
        mDBRecordCount = count;
    }

    /**
     * 获取数据库记录条数
     *
     * @return 条数
     */
    public static int getDBRecordCount() {
        return mDBRecordCount;
    }
}
