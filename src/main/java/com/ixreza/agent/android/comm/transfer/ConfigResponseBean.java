/*
 * Holds the server's reply to a configuration request, read from the "cr" object of the response
 * envelope. Its fields supply data and crash-log endpoints, upload retry intervals, local storage
 * limits, per-feature thresholds and on/off switches for later collection and upload. Units differ
 * from field to field and are fixed by each field's comment: milliseconds, seconds, hours,
 * megabytes or frames per second. Keys are scoped to this class, so "ds" means the local storage
 * limit here but device state in the request bean.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * When a key is missing from the reply, its primitive field keeps the Java default, so a missing
 * threshold reads as 0 and a missing switch as false. Object fields such as mDataServerAddress,
 * mModulesControl and mDataBackCycleSec stay null in that case. The device IP arrives as a long
 * under "di", not as dotted text.
 */
public class ConfigResponseBean {

    /**
     * 回复代码
     */
    @SerializedName("rc")
    public int mResponseCode;

    /**
     * 快照ID
     */
    @SerializedName("si")
    public String mStatmainId;

    /**
     * 服务器端时间，单位毫秒ms
     */
    @SerializedName("mt")
    public long mMonitorTime;

    /**
     * 数据上报地址
     */
    @SerializedName("ra")
    public String mDataServerAddress;

    /**
     * 数据上报重试时间间隔（单位秒s）
     */
    @SerializedName("rcy")
    public int[] mDataBackCycleSec;

    /**
     * 是否需要追踪
     */
    @SerializedName("nt")
    public boolean mNeedTrace;

    /**
     * 设备IP
     */
    @SerializedName("di")
    public long mDeviceIp;

    /**
     * ping地址
     */
    @SerializedName("pa")
    public String mPingAddress;

    /**
     * 同一台设备的唯一key
     */
    @SerializedName("dk")
    public String mDeviceKey;

    /**
     * 崩溃轨迹阈值
     */
    @SerializedName("ess")
    public int mCrashTrailThreshold;

    /**
     * 页面进入到可交互时间阈值(毫秒)
     */
    @SerializedName("it")
    public int mInteractThresholdTimeMs;

    /**
     * Ios卡顿时间阈值(s)
     */
    @SerializedName("ilt")
    public int mIosLagThresholdTimeSec;

    /**
     * 下次配置拉取的周期
     */
    @SerializedName("nc")
    public int mNextConfigCycle;

    /**
     * 是否开启数据融合
     */
    @SerializedName("ndm")
    public boolean mOpenDataMerge;

    /**
     * ipv4获取地址
     */
    @SerializedName("gia")
    public String mGetIpAddress;

    /**
     * 是否打开表示崩溃多线程的数据信息
     */
    @SerializedName("not")
    public boolean mOpenCrashThread;

    /**
     * 数据本地保存上限值(M)
     */
    @SerializedName("ds")
    public int mDataSaveThresholdMb;

    /**
     * 崩溃数据本地保存超时阈值(小时)
     */
    @SerializedName("ckt")
    public int mCrashSaveTimeoutHour;

    /**
     * 模块控制
     */
    @SerializedName("fc")
    public List<String> mModulesControl;

    /**
     * 是否开启系统日志上报
     */
    @SerializedName("iosl")
    public boolean mSystemLogcat;

    /**
     * 启动率
     */
    @SerializedName("rol")
    public int mRateOfLaunch;

    /**
     * 启动率有效时间
     */
    @SerializedName("rolt")
    public int mRateOfLaunchValidTime;

    /**
     * 卡顿阈值
     */
    @SerializedName("lth")
    public int mLagThreshold;

    /**
     * H5加载时间
     */
    @SerializedName("hlt")
    public int mH5LoadTime;

    /**
     * h5首屏渲染时间
     */
    @SerializedName("hfp")
    public float mH5FirstPaintTime;

    /**
     * 直播卡顿FPS阈值
     */
    @SerializedName("llft")
    public int mMediaFpsThreshold;

    /**
     * 视频通话卡顿FPS阈值
     */
    @SerializedName("vclft")
    public int mVideoCallLagFpsThreshold;

    /**
     * 崩溃日志文件上传地址
     */
    @SerializedName("clu")
    public String mCrashLogUrl;

    /**
     * Meant for logging and debugging; the output is a free-form string, not the JSON that is sent
     * or received.
     */
    @Override
    public String toString() {
        // Arrays.toString prints the retry intervals element by element: an array holding 5 and 30
        // prints "[5, 30]" rather than an array identity string, and a null array prints "null".
        // The module-control list prints through the List's own toString.
        return "ConfigResponseBean [mResponseCode="
                + mResponseCode
                + ", mStatmainId="
                + mStatmainId
                + ", mMonitorTime="
                + mMonitorTime
                + ", mDataServerAddress="
                + mDataServerAddress
                + ", mDataBackCycleSec="
                + Arrays.toString(mDataBackCycleSec)
                + ", mNeedTrace="
                + mNeedTrace
                + ", mDeviceIp="
                + mDeviceIp
                + ", mPingAddress="
                + mPingAddress
                + ", mDeviceKey="
                + mDeviceKey
                + ", mCrashTrailThreshold="
                + mCrashTrailThreshold
                + ", mInteractThresholdTimeMs="
                + mInteractThresholdTimeMs
                + ", mIosLagThresholdTimeSec="
                + mIosLagThresholdTimeSec
                + ", mNextConfigCycle="
                + mNextConfigCycle
                + ", mOpenDataMerge="
                + mOpenDataMerge
                + ", mGetIpAddress="
                + mGetIpAddress
                + ", mOpenCrashThread="
                + mOpenCrashThread
                + ", mDataSaveThresholdMb="
                + mDataSaveThresholdMb
                + ", mCrashSaveTimeoutHour="
                + mCrashSaveTimeoutHour
                + ", mModulesControl="
                + mModulesControl
                + ", mRateOfLaunch="
                + mRateOfLaunch
                + ", mRateOfLaunchValidTime="
                + mRateOfLaunchValidTime
                + ", mLagThreshold="
                + mLagThreshold
                + ", mh5LoadTime="
                + mH5LoadTime
                + ", mH5FirstPaintTime="
                + mH5FirstPaintTime
                + ", mSystemLogcat="
                + mSystemLogcat
                + ", mMediaFpsThreshold="
                + mMediaFpsThreshold
                + ", mVideoCallLagFpsThreshold="
                + mVideoCallLagFpsThreshold
                + "]";
    }
}
