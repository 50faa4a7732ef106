package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

/**
 * A thread seen during an interaction.
 */
public class ThreadInfoBean {
    @SerializedName("n")
    public String mName;
    @SerializedName("id")
    public long mId;
    /**
     * "t" is an int. An unset value stays 0.
     */
    @SerializedName("t")
    public int mType;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;

    /** Column header of the upload table; the row built by getThreadInfoValues keeps the same order. */
    public static final String[] KEYS = {"n", "id", "t", "st", "et"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getThreadInfoValues(JSONObject json) {
        try {
            // Five values in KEYS order. "id" and the two times are long, and "t" is int.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "n"),
                    ActivityHandler.getJsonLong(json, "id"),
                    ActivityHandler.getJsonInt(json, "t"),
                    ActivityHandler.getJsonLong(json, "st"),
                    ActivityHandler.getJsonLong(json, "et")
            };
        } catch (Exception e) {
            // Any failing key drops the whole thread row.
            LogManager.getLogger().error("parse ThreadInfoBean item exception", e);
        }
        // Reached only after a getter threw. Callers must handle a null row.
        return null;
    }

    @Override
    public String toString() {
        return "ThreadInfoBean{" +
                "mName=" + mName +
                ", mId=" + mId +
                ", mType=" + mType +
                ", mStartTimeUs=" + mStartTimeUs +
                ", mEndTimeUs=" + mEndTimeUs +
                "}";
    }
}
