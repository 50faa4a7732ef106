/*
 * Carries the configuration-request payload that the request envelope holds under "cr": device and
 * network state, a retry flag, pending crash logs, and the last-exit and app-start timestamps.
 * Each public field is written and read under the short key in its SerializedName annotation. That
 * key, not the Java field name, is what the server sees, so renaming a field is harmless but
 * changing a key is not.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedCrashLogBean;
import com.ixreza.agent.android.comm.data.DeviceStateInfoBean;
import com.ixreza.agent.android.comm.data.NetStateInfoBean;
import com.ixreza.gson.annotations.SerializedName;

import java.util.List;

public class ConfigRequestBean {

    /**
     * 设备状态信息
     */
    @SerializedName("ds")
    public DeviceStateInfoBean mDeviceStateInfo;

    /**
     * 网络信息
     */
    @SerializedName("nsi")
    public NetStateInfoBean mNetStateInfo;

    /**
     * 是否重试
     */
    @SerializedName("r")
    public boolean mIsRetry;

    /**
     * 崩溃日志信息
     */
    @SerializedName("ci")
    public List<CrashLogBean> mCrashLog;

    /**
     * 上次退出应用时间
     */
    @SerializedName("emt")
    public long mLastExitTime;

    /**
     * Custom-defined crash records, sent under their own key "dc", apart from the standard crash
     * list under "ci".
     */
    @SerializedName("dc")
    public List<DefinedCrashLogBean> mCustomCrash;

    /**
     * 应用启动时间戳
     */
    @SerializedName("asts")
    public long appStartTimeStamp;

    @Override
    public String toString() {
        // Nested beans and lists print through their own toString, and a null list prints as
        // "null".
        return "ConfigRequestBean{" +
                "mDeviceStateInfo=" + mDeviceStateInfo +
                ", mNetStateInfo=" + mNetStateInfo +
                ", mIsRetry=" + mIsRetry +
                ", mCrashLog=" + mCrashLog +
                ", mLastExitTime=" + mLastExitTime +
                ", mCustomCrash=" + mCustomCrash +
                ", appStartTimeStamp=" + appStartTimeStamp +
                '}';
    }
}
