package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * The stack of one other thread at crash time.
 */
public class OtherThreadBean {
    /**
     * The thread id is keyed "ti" here but "tid" in CrashLogBean. In InteractResultBean, "ti" is
     * the thread list.
     */
    @SerializedName("ti")
    public long mThreadId;
    @SerializedName("tn")
    public String mThreadName;
    @SerializedName("td")
    public String mThreadDump;

    @Override
    public String toString() {
        return "OtherThreadBean{" +
                "mThreadId=" + mThreadId +
                ", mThreadName=" + mThreadName +
                ", mThreadDump=" + mThreadDump +
                "}";
    }
}
