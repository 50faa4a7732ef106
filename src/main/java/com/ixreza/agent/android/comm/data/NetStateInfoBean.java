package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * Network state at the time of a record: access mode, network type and signal.
 */
public class NetStateInfoBean {
    /**
     * "am" is also a top-level int in CrashLogBean and InteractResultBean, with the same key and
     * type.
     */
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("nt")
    public int mNetType;
    @SerializedName("sg")
    public int mSignal;

    @Override
    public String toString() {
        return "NetStateInfoBean{" +
                "mAccessMode=" + mAccessMode +
                ", mNetType=" + mNetType +
                ", mSignal=" + mSignal +
                "}";
    }
}
