package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;
import java.util.List;

/**
 * An interaction: threads, methods, CPU/memory samples and lags.
 */
public class InteractResultBean {
    /**
     * Thread, method and memory/CPU elements each have a KEYS row helper. LagResultBean elements
     * have none.
     */
    @SerializedName("ti")
    public List<ThreadInfoBean> mThreadInfo;
    /**
     * Every list stays null until set, and toString prints it as "null".
     */
    @SerializedName("mi")
    public List<MethodInfoBean> mMethodInfo;
    @SerializedName("mc")
    public List<MemoryCpuInfoBean> mMemoryCpuInfo;
    @SerializedName("lr")
    public List<LagResultBean> mLagResult;
    @SerializedName("am")
    public int mAccessMode;
    @SerializedName("dsi")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("ctr")
    public String mCrashTrail;

    @Override
    public String toString() {
        return "InteractResultBean{" +
                "mThreadInfo=" + mThreadInfo +
                ", mMethodInfo=" + mMethodInfo +
                ", mMemoryCpuInfo=" + mMemoryCpuInfo +
                ", mLagResult=" + mLagResult +
                ", mAccessMode=" + mAccessMode +
                ", mDeviceStateInfo=" + mDeviceStateInfo +
                ", mCrashTrail=" + mCrashTrail +
                "}";
    }
}
