package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * Launch timing of an activity.
 */
public class ActivityResultBean {
    /**
     * The annotated key, not the field name, labels this value in the serialized record. A field
     * can be renamed freely, but changing a key changes the record format.
     */
    @SerializedName("an")
    public String mActivityName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    @SerializedName("lt")
    public long mLaunchTimeUs;

    /**
     * Null strings print as "null". Unset longs print as 0.
     */
    @Override
    public String toString() {
        return "ActivityResultBean{" +
                "mActivityName=" + mActivityName +
                ", mStartTimeUs=" + mStartTimeUs +
                ", mEndTimeUs=" + mEndTimeUs +
                ", mLaunchTimeUs=" + mLaunchTimeUs +
                "}";
    }
}
