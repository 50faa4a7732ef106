package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;
import java.util.List;

/**
 * One crash (Java, native or ANR) with the state around it.
 */
public class CrashLogBean {
    /**
     * Keys are unique only within one class. "ct" is crash time here but connect time in
     * NetResultBean, and "li" is logcat info here but a long local address there.
     */
    @SerializedName("cid")
    public String mCrashId;
    @SerializedName("ct")
    public long mCrashTime;
    @SerializedName("av")
    public String mAppVersion;
    @SerializedName("sv")
    public String mSdkVersion;
    @SerializedName("lav")
    public String mLastAppVersion;
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("dsi")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("cb")
    public String mCausedBy;
    @SerializedName("en")
    public String mErrorName;
    @SerializedName("ed")
    public String mErrorDump;
    @SerializedName("tid")
    public long mThreadId;
    @SerializedName("tn")
    public String mThreadName;
    @SerializedName("ctr")
    public String mCrashTrail;
    @SerializedName("li")
    public String mLogcatInfo;
    /**
     * Stays null until set. toString then prints "null" rather than "[]".
     */
    @SerializedName("oti")
    public List<OtherThreadBean> mOtherThreadsInfo;
    @SerializedName("al")
    public ANRLogBean mAnrLog;
    @SerializedName("lm")
    public String mLogfileMD5;

    /**
     * The dumps, logcat text and every other thread's stack are concatenated in full, so this
     * string can be very large.
     */
    @Override
    public String toString() {
        return "CrashLogBean{" +
                "mCrashId=" + mCrashId +
                ", mCrashTime=" + mCrashTime +
                ", mAppVersion=" + mAppVersion +
                ", mSdkVersion=" + mSdkVersion +
                ", mLastAppVersion=" + mLastAppVersion +
                ", mAccessMode=" + mAccessMode +
                ", mDeviceStateInfo=" + mDeviceStateInfo +
                ", mCausedBy=" + mCausedBy +
                ", mErrorName=" + mErrorName +
                ", mErrorDump=" + mErrorDump +
                ", mThreadId=" + mThreadId +
                ", mThreadName=" + mThreadName +
                ", mCrashTrail=" + mCrashTrail +
                ", mLogcatInfo=" + mLogcatInfo +
                ", mOtherThreadsInfo=" + mOtherThreadsInfo +
                ", mAnrLog=" + mAnrLog +
                ", mLogfileMD5=" + mLogfileMD5 +
                "}";
    }
}
