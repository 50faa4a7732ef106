package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * A custom activity with the one before it.
 */
public class ActionActivityResultBean {
    @SerializedName("aa")
    public ActionActivityBean mActionActivity;
    /**
     * This may be unset for the first activity.
     */
    @SerializedName("laa")
    public ActionActivityBean mLastActionActivity;
    @SerializedName("nsi")
    public NetStateInfoBean mNetStateInfo;
    /**
     * As a primitive, this is always written and is false when unset.
     */
    @SerializedName("iq")
    public boolean mIsQuit;

    @Override
    public String toString() {
        return "ActionActivityResultBean{" +
                "mActionActivity=" + mActionActivity +
                ", mLastActionActivity=" + mLastActionActivity +
                ", mNetStateInfo=" + mNetStateInfo +
                ", mIsQuit=" + mIsQuit +
                "}";
    }
}
