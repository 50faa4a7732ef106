package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * A log line reported by the app itself.
 */
public class DefinedLogBean {
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("di")
    public String mDefineInfo;
    /**
     * "mi" is a String here. InteractResultBean uses "mi" for a list of MethodInfoBean.
     */
    @SerializedName("mi")
    public String mMemberId;

    @Override
    public String toString() {
        return "DefinedLogBean{" +
                "mStartTimeUs=" + mStartTimeUs +
                ", mDefineInfo=" + mDefineInfo +
                ", mMemberId=" + mMemberId +
                "}";
    }
}
