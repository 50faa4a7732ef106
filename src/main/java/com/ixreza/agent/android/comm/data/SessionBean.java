package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * A custom event reported by the app.
 */
public class SessionBean {
    /**
     * "ei" is a String event id here but an int error id in NetResultBean.
     */
    @SerializedName("ei")
    public String mEventId;
    @SerializedName("en")
    public String mEventName;
    @SerializedName("est")
    public long mEventStartTimeUs;
    @SerializedName("kv")
    public String mKeyValue;
    /**
     * The key "nsi" and the type match mNetStateInfo in NetResultBean and LiveStreamBean, even
     * though the field name differs.
     */
    @SerializedName("nsi")
    public NetStateInfoBean mDeviceNetStateInfo;

    @Override
    public String toString() {
        return "SessionBean{" +
                "mEventId=" + mEventId +
                ", mEventName=" + mEventName +
                ", mEventStartTimeUs=" + mEventStartTimeUs +
                ", mKeyValue=" + mKeyValue +
                ", mDeviceNetStateInfo=" + mDeviceNetStateInfo +
                "}";
    }
}
