package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

/**
 * A CPU and memory sample during an interaction.
 */
public class MemoryCpuInfoBean {
    @SerializedName("st")
    public long mStartTimeUs;
    /**
     * "ac" and "amem" are floats, so the row uses getJsonFloat for both.
     */
    @SerializedName("ac")
    public float mAppCpu;
    @SerializedName("amem")
    public float mAppMemory;

    /** Column header of the upload table; the row built by getMemoryCpuInfoValues keeps the same order. */
    public static final String[] KEYS = {"st", "ac", "amem"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getMemoryCpuInfoValues(JSONObject json) {
        try {
            // Three entries, matching KEYS index by index. Keep the lengths equal.
            return new Object[] {
                    ActivityHandler.getJsonLong(json, "st"),
                    ActivityHandler.getJsonFloat(json, "ac"),
                    ActivityHandler.getJsonFloat(json, "amem")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse MemoryCpuInfoBean item exception", e);
        }
        // Reached only after a getter threw.
        return null;
    }

    @Override
    public String toString() {
        return "MemoryCpuInfoBean{" +
                "mStartTimeUs=" + mStartTimeUs +
                ", mAppCpu=" + mAppCpu +
                ", mAppMemory=" + mAppMemory +
                "}";
    }
}
