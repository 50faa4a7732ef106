/*
 * Identifies the caller in the request envelope's "h" header: the application token, the device IP
 * as a long, the SDK version and a nested device-info bean.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.agent.android.comm.data.DeviceInfoBean;
import com.ixreza.gson.annotations.SerializedName;

public class SDKProtoHeaderBean {
    /**
     * 应用Token
     */
    @SerializedName("ai")
    public String mApplicationToken;
    /**
     * 设备IP
     */
    @SerializedName("dip")
    public long mDeviceIp;
    @SerializedName("sv")
    public String mSdkVersion;
    @SerializedName("di")
    public DeviceInfoBean mDeviceInfo;

    @Override
    public String toString() {
        // The token is labelled "ai" in this output, the same as its JSON key, while the other
        // fields use their field names.
        return "SDKProtoHeaderBean [ai="
                + mApplicationToken
                + ", DeviceIp="
                + mDeviceIp
                + ", SdkVersion="
                + mSdkVersion
                + ", DeviceInfo="
                + mDeviceInfo
                + "]";
    }
}
