package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * One lag: frames per second and when it began.
 */
public class LagResultBean {
    /**
     * This class has no KEYS table or row helper, unlike the other element types of
     * InteractResultBean's lists.
     */
    @SerializedName("fc")
    public int mFrameCount;
    @SerializedName("st")
    public long mStartTime;

    @Override
    public String toString() {
        return "LagResultBean{" +
                "mFrameCount=" + mFrameCount +
                ", mStartTime=" + mStartTime +
                "}";
    }
}
