/*
 * Upload payload placed under "udr" in the request envelope: a list of data batches, a flag for
 * whether action results are included, and traffic usage.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.agent.android.comm.data.TrafficUsageBean;
import com.ixreza.gson.annotations.SerializedName;

import java.util.List;

public class UploadDataRequestBean {
    /**
     * One request can carry several batches, and each batch has its own session id and timestamps.
     */
    @SerializedName("d")
    public List<UploadDataBean> mUploadDatas;

    /**
     * 是否有动作结果
     */
    @SerializedName("iat")
    public boolean mHasActionResult;

    /**
     * 流量信息
     */
    @SerializedName("tu")
    public TrafficUsageBean mTrafficUsage;

    @Override
    public String toString() {
        return "UploadDataRequestBean [UploadDatas=" + mUploadDatas + ", HasActionResult=" + mHasActionResult + ","
                + " TrafficUsage=" + mTrafficUsage
                + "]";
    }


}
