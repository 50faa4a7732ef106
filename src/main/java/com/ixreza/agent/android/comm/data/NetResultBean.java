package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;
import java.util.List;

/**
 * One network request: URL, timings, sizes, headers, errors and the state around it.
 */
public class NetResultBean {
    /**
     * Several keys here reuse names from other classes with a different meaning or type. "ct" is
     * connect time, not crash time. "li" is a long, not logcat text. "sid" is a long, not a
     * String.
     */
    @SerializedName("ru")
    public String mRequestUrl;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    /**
     * The phase durations are int while st and et are long. If these are microseconds as named, an
     * int caps at 2,147,483,647 us, about 35.8 minutes.
     */
    @SerializedName("dt")
    public int mDnsTimeUs;
    @SerializedName("ct")
    public int mConnectTimeUs;
    @SerializedName("slt")
    public int mSslTimeUs;
    @SerializedName("rqt")
    public int mRequestTimeUs;
    @SerializedName("rst")
    public int mResponseTimeUs;
    @SerializedName("dlt")
    public int mDownloadTimeUs;
    @SerializedName("ei")
    public int mErrorId;
    @SerializedName("sei")
    public int mSubErrorId;
    @SerializedName("pt")
    public int mProtocolType;
    /**
     * Unset booleans stay false, so a missing flag reads as not webview and not background.
     */
    @SerializedName("iw")
    public boolean mIsWebview;
    @SerializedName("ib")
    public boolean mIsBackground;
    @SerializedName("sid")
    public long mSocketId;
    /**
     * The local address is a long, while the target is the String mTargetIp6.
     */
    @SerializedName("li")
    public long mLocalIp;
    @SerializedName("lp")
    public int mLocalPort;
    @SerializedName("tip")
    public String mTargetIp6;
    @SerializedName("tp")
    public int mTargetPort;
    @SerializedName("lcn")
    public String mLastCName;
    /**
     * Read into the row with getJsonValue because it is a list, not a scalar.
     */
    @SerializedName("cna")
    public List<String> mCNameArray;
    @SerializedName("rqh")
    public String mRequestHeader;
    /**
     * The sizes are int, so their range ends at 2,147,483,647.
     */
    @SerializedName("rqds")
    public int mRequestDataSize;
    @SerializedName("rsh")
    public String mResponseHeader;
    @SerializedName("rsds")
    public int mResponseDataSize;
    @SerializedName("mt")
    public String mMimeType;
    @SerializedName("rqhg")
    public String mRequestHeaderGuid;
    @SerializedName("rshg")
    public String mResponseHeaderGuid;
    @SerializedName("dld")
    public String mDeviceLocalDns6;
    @SerializedName("mi")
    public String mMemberId;
    @SerializedName("kv")
    public String mKeyValue;
    @SerializedName("nsi")
    public NetStateInfoBean mNetStateInfo;

    /** Column header of the upload table; the row built by getNetResultValues keeps the same order. */
    public static final String[] KEYS = {"ru", "st", "et", "dt", "ct", "slt", "rqt", "rst", "dlt", "ei", "sei", "pt", "iw", "ib", "sid", "li", "lp", "tip", "tp", "lcn", "cna", "rqh", "rqds", "rsh", "rsds", "mt", "rqhg", "rshg", "dld", "mi", "kv", "nsi"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getNetResultValues(JSONObject json) {
        try {
            // 32 entries. KEYS lists the keys in the same order as the field declarations, so the
            // fields, KEYS and this array can be checked line by line.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "ru"),
                    ActivityHandler.getJsonLong(json, "st"),
                    ActivityHandler.getJsonLong(json, "et"),
                    ActivityHandler.getJsonInt(json, "dt"),
                    ActivityHandler.getJsonInt(json, "ct"),
                    ActivityHandler.getJsonInt(json, "slt"),
                    ActivityHandler.getJsonInt(json, "rqt"),
                    ActivityHandler.getJsonInt(json, "rst"),
                    ActivityHandler.getJsonInt(json, "dlt"),
                    ActivityHandler.getJsonInt(json, "ei"),
                    ActivityHandler.getJsonInt(json, "sei"),
                    ActivityHandler.getJsonInt(json, "pt"),
                    ActivityHandler.getJsonBoolean(json, "iw"),
                    ActivityHandler.getJsonBoolean(json, "ib"),
                    ActivityHandler.getJsonLong(json, "sid"),
                    ActivityHandler.getJsonLong(json, "li"),
                    ActivityHandler.getJsonInt(json, "lp"),
                    ActivityHandler.getJsonString(json, "tip"),
                    ActivityHandler.getJsonInt(json, "tp"),
                    ActivityHandler.getJsonString(json, "lcn"),
                    ActivityHandler.getJsonValue(json, "cna"),
                    ActivityHandler.getJsonString(json, "rqh"),
                    ActivityHandler.getJsonInt(json, "rqds"),
                    ActivityHandler.getJsonString(json, "rsh"),
                    ActivityHandler.getJsonInt(json, "rsds"),
                    ActivityHandler.getJsonString(json, "mt"),
                    ActivityHandler.getJsonString(json, "rqhg"),
                    ActivityHandler.getJsonString(json, "rshg"),
                    ActivityHandler.getJsonString(json, "dld"),
                    ActivityHandler.getJsonString(json, "mi"),
                    ActivityHandler.getJsonString(json, "kv"),
                    ActivityHandler.getJsonValue(json, "nsi")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse NetResultBean item exception", e);
        }
        // Reached only after one of the 32 getters threw. The whole request row is dropped.
        return null;
    }

    @Override
    public String toString() {
        return "NetResultBean{" +
                "mRequestUrl=" + mRequestUrl +
                ", mStartTimeUs=" + mStartTimeUs +
                ", mEndTimeUs=" + mEndTimeUs +
                ", mDnsTimeUs=" + mDnsTimeUs +
                ", mConnectTimeUs=" + mConnectTimeUs +
                ", mSslTimeUs=" + mSslTimeUs +
                ", mRequestTimeUs=" + mRequestTimeUs +
                ", mResponseTimeUs=" + mResponseTimeUs +
                ", mDownloadTimeUs=" + mDownloadTimeUs +
                ", mErrorId=" + mErrorId +
                ", mSubErrorId=" + mSubErrorId +
                ", mProtocolType=" + mProtocolType +
                ", mIsWebview=" + mIsWebview +
                ", mIsBackground=" + mIsBackground +
                ", mSocketId=" + mSocketId +
                ", mLocalIp=" + mLocalIp +
                ", mLocalPort=" + mLocalPort +
                ", mTargetIp6=" + mTargetIp6 +
                ", mTargetPort=" + mTargetPort +
                ", mLastCName=" + mLastCName +
                ", mCNameArray=" + mCNameArray +
                ", mRequestHeader=" + mRequestHeader +
                ", mRequestDataSize=" + mRequestDataSize +
                ", mResponseHeader=" + mResponseHeader +
                ", mResponseDataSize=" + mResponseDataSize +
                ", mMimeType=" + mMimeType +
                ", mRequestHeaderGuid=" + mRequestHeaderGuid +
                ", mResponseHeaderGuid=" + mResponseHeaderGuid +
                ", mDeviceLocalDns6=" + mDeviceLocalDns6 +
                ", mMemberId=" + mMemberId +
                ", mKeyValue=" + mKeyValue +
                ", mNetStateInfo=" + mNetStateInfo +
                "}";
    }
}
