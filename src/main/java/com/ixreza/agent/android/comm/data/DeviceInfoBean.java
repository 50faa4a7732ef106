package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * Static facts of the device and the app.
 */
public class DeviceInfoBean {
    /**
     * Single-letter keys such as "m" and "l" are reused elsewhere with other meanings. "l" is an
     * int in LiveStreamRealTimeDataBean.
     */
    @SerializedName("ov")
    public String mOsVersion;
    @SerializedName("av")
    public String mAppVersion;
    @SerializedName("ci")
    public String mChannelId;
    @SerializedName("bn")
    public String mBrandName;
    @SerializedName("di")
    public String mDeviceId;
    @SerializedName("m")
    public String mModel;
    @SerializedName("cm")
    public String mCpuModel;
    @SerializedName("cis")
    public String mCpuInstructionSet;
    @SerializedName("ch")
    public String mCpuHardware;
    /**
     * An unset boolean stays false, so a missing value reads the same as not rooted.
     */
    @SerializedName("ir")
    public boolean mIsRoot;
    @SerializedName("ds")
    public String mDisplaySize;
    @SerializedName("l")
    public String mLanguage;
    @SerializedName("tm")
    public float mTotalMemory;
    /**
     * "an" is the app name here but the activity name in ActivityResultBean.
     */
    @SerializedName("an")
    public String mAppName;

    @Override
    public String toString() {
        return "DeviceInfoBean{" +
                "mOsVersion=" + mOsVersion +
                ", mAppVersion=" + mAppVersion +
                ", mChannelId=" + mChannelId +
                ", mBrandName=" + mBrandName +
                ", mDeviceId=" + mDeviceId +
                ", mModel=" + mModel +
                ", mCpuModel=" + mCpuModel +
                ", mCpuInstructionSet=" + mCpuInstructionSet +
                ", mCpuHardware=" + mCpuHardware +
                ", mIsRoot=" + mIsRoot +
                ", mDisplaySize=" + mDisplaySize +
                ", mLanguage=" + mLanguage +
                ", mTotalMemory=" + mTotalMemory +
                ", mAppName=" + mAppName +
                "}";
    }
}
