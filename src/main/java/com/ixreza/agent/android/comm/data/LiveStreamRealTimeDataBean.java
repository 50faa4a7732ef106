package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

/**
 * One sample of a live stream.
 */
public class LiveStreamRealTimeDataBean {
    /**
     * "l" is an int here but a String language in DeviceInfoBean.
     */
    @SerializedName("ts")
    public long mTimeStamp;
    @SerializedName("br")
    public int mBitrate;
    @SerializedName("fps")
    public int mFramesPerSecond;
    @SerializedName("q")
    public int mQuality;
    @SerializedName("l")
    public int mLantency;
    @SerializedName("ec")
    public int mErrorCode;

    /** Column header of the upload table; the row built by getLiveStreamRealTimeDataValues keeps the same order. */
    public static final String[] KEYS = {"ts", "br", "fps", "q", "l", "ec"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getLiveStreamRealTimeDataValues(JSONObject json) {
        try {
            // Six values in KEYS order. "ts" is read as long and the rest as int, matching the
            // field types.
            return new Object[] {
                    ActivityHandler.getJsonLong(json, "ts"),
                    ActivityHandler.getJsonInt(json, "br"),
                    ActivityHandler.getJsonInt(json, "fps"),
                    ActivityHandler.getJsonInt(json, "q"),
                    ActivityHandler.getJsonInt(json, "l"),
                    ActivityHandler.getJsonInt(json, "ec")
            };
        } catch (Exception e) {
            // Any failing key drops the whole sample.
            LogManager.getLogger().error("parse LiveStreamRealTimeDataBean item exception", e);
        }
        // Reached only after a getter threw.
        return null;
    }

    @Override
    public String toString() {
        return "LiveStreamRealTimeDataBean{" +
                "mTimeStamp=" + mTimeStamp +
                ", mBitrate=" + mBitrate +
                ", mFramesPerSecond=" + mFramesPerSecond +
                ", mQuality=" + mQuality +
                ", mLantency=" + mLantency +
                ", mErrorCode=" + mErrorCode +
                "}";
    }
}
