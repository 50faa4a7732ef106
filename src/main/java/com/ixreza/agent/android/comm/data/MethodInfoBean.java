package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

/**
 * A traced method during an interaction.
 */
public class MethodInfoBean {
    @SerializedName("n")
    public String mName;
    @SerializedName("st")
    public long mStartTimeUs;
    @SerializedName("et")
    public long mEndTimeUs;
    /**
     * The thread id is keyed "tid" here and "id" in ThreadInfoBean, both as long.
     */
    @SerializedName("tid")
    public long mThreadId;
    @SerializedName("ru")
    public String mRequestUrl;

    /** Column header of the upload table; the row built by getMethodInfoValues keeps the same order. */
    public static final String[] KEYS = {"n", "st", "et", "tid", "ru"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getMethodInfoValues(JSONObject json) {
        try {
            // Same order as KEYS. "ru" is read as a String, as in NetResultBean's row.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "n"),
                    ActivityHandler.getJsonLong(json, "st"),
                    ActivityHandler.getJsonLong(json, "et"),
                    ActivityHandler.getJsonLong(json, "tid"),
                    ActivityHandler.getJsonString(json, "ru")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse MethodInfoBean item exception", e);
        }
        // Reached only after a getter threw. The whole row is dropped.
        return null;
    }

    @Override
    public String toString() {
        return "MethodInfoBean{" +
                "mName=" + mName +
                ", mStartTimeUs=" + mStartTimeUs +
                ", mEndTimeUs=" + mEndTimeUs +
                ", mThreadId=" + mThreadId +
                ", mRequestUrl=" + mRequestUrl +
                "}";
    }
}
