package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * One custom activity (a named span the app marks).
 */
public class ActionActivityBean {
    @SerializedName("aid")
    public String mActivityId;
    @SerializedName("an")
    public String mActivityName;
    /**
     * Start and end are stored as given; nothing here checks that end comes after start.
     */
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;

    @Override
    public String toString() {
        return "ActionActivityBean{" +
                "mActivityId=" + mActivityId +
                ", mActivityName=" + mActivityName +
                ", mStartTimeUs=" + mStartTimeUs +
                ", mEndTimeUs=" + mEndTimeUs +
                "}";
    }
}
