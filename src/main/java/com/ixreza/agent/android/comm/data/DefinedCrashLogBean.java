package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * A crash reported by the app itself through the public API.
 */
public class DefinedCrashLogBean {
    /**
     * For the keys it shares with CrashLogBean (cid, ct, cb, en, ed, dsi, li, lav, ctr), this
     * class uses the same key and the same field type. Change both classes together.
     */
    @SerializedName("cid")
    public String mCrashId;
    @SerializedName("ct")
    public long mCrashTime;
    @SerializedName("cb")
    public String mCausedBy;
    @SerializedName("en")
    public String mErrorName;
    @SerializedName("ed")
    public String mErrorDump;
    @SerializedName("dsi")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("li")
    public String mLogcatInfo;
    @SerializedName("lav")
    public String mLastAppVersion;
    @SerializedName("ctr")
    public String mCrashTrail;

    @Override
    public String toString() {
        return "DefinedCrashLogBean{" +
                "mCrashId=" + mCrashId +
                ", mCrashTime=" + mCrashTime +
                ", mCausedBy=" + mCausedBy +
                ", mErrorName=" + mErrorName +
                ", mErrorDump=" + mErrorDump +
                ", mDeviceStateInfo=" + mDeviceStateInfo +
                ", mLogcatInfo=" + mLogcatInfo +
                ", mLastAppVersion=" + mLastAppVersion +
                ", mCrashTrail=" + mCrashTrail +
                "}";
    }
}
