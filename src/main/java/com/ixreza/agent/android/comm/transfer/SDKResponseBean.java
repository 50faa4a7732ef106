/*
 * Top-level reply envelope, the counterpart of the request envelope: a device id string, a
 * configuration reply under "cr" and an upload reply under "ur". Either part is null when its key
 * is absent, and toString then prints "null" for it.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.gson.annotations.SerializedName;

public class SDKResponseBean {

    /**
     * 应用设备id
     */
    @SerializedName("di")
    public String mDeviceId;
    /**
     * 配置信息
     */
    @SerializedName("cr")
    public ConfigResponseBean mConfigResponse;
    /**
     * 数据上传信息
     */
    @SerializedName("ur")
    public UploadDataResponseBean mUploadDataResponse;

    @Override
    public String toString() {
        return "SDKResponseBean [DeviceId=" + mDeviceId + ", ConfigResponse=" + mConfigResponse + ", " +
                "UploadDataResponse=" + mUploadDataResponse
                + "]";
    }
}
