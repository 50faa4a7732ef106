/*
 * Server reply to an upload, read from "ur" in the response envelope. It holds a response code and
 * a need-trace flag under "rc" and "nt", the same two keys the configuration reply uses.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.gson.annotations.SerializedName;

public class UploadDataResponseBean {

    /**
     * 回复代码
     */
    @SerializedName("rc")
    public int mResponseCode;

    /**
     * 是否需要追踪
     */
    @SerializedName("nt")
    public boolean mNeedTrace;

    @Override
    public String toString() {
        return "UploadDataResponseBean [ResponseCode="
                + mResponseCode
                + ", NeedTrace="
                + mNeedTrace + "]";
    }
}
