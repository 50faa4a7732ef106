/*
 * Top-level request envelope: a header under "h", plus a configuration payload under "cr" and an
 * upload payload under "udr". Nothing in this class requires both payloads, so either one may be
 * null.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.gson.annotations.SerializedName;

public class SDKRequestBean {

    @SerializedName("h")
    public SDKProtoHeaderBean mSdkProtoHeader;

    @SerializedName("cr")
    public ConfigRequestBean mConfigRequest;

    @SerializedName("udr")
    public UploadDataRequestBean mUploadDataRequest;

    @Override
    public String toString() {
        return "SDKRequestBean [SdkProtoHeader=" + mSdkProtoHeader + ", " + "ConfigRequest=" + mConfigRequest + ", " +
                "UploadDataRequest=" + mUploadDataRequest
                + "]";
    }
}
