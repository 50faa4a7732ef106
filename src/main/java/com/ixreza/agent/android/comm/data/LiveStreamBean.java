package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;
import java.util.List;

/**
 * One live stream or VOD play with its samples.
 */
public class LiveStreamBean {
    /**
     * "sid" is a String stream id here but a long socket id in NetResultBean. "pt" and "mt" also
     * differ in type there.
     */
    @SerializedName("sid")
    public String mStreamId;
    @SerializedName("lid")
    public String mLiveId;
    @SerializedName("u")
    public String mUrl;
    @SerializedName("ut")
    public int mUserType;
    @SerializedName("mt")
    public int mMeadiaType;
    @SerializedName("pt")
    public long mPrepareTime;
    @SerializedName("bt")
    public long mBeginTime;
    @SerializedName("et")
    public long mEndTime;
    @SerializedName("nsi")
    public NetStateInfoBean mNetStateInfo;
    @SerializedName("dsi")
    public DeviceStateInfoBean mDeviceStateInfo;
    @SerializedName("lsrtdc")
    public int mLiveStreamRealTimeDataCount;
    @SerializedName("lsrtd")
    public List<LiveStreamRealTimeDataBean> mLiveStreamRealTimeDataArray;

    /** Column header of the upload table; the row built by getLiveStreamDataValues keeps the same order. */
    public static final String[] KEYS = {"sid", "lid", "u", "ut", "mt", "pt", "bt", "et", "nsi", "dsi", "lsrtdc", "lsrtd"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getLiveStreamDataValues(JSONObject json) {
        // One throwing getter discards the whole row. A partially filled row is never returned.
        try {
            // Index i must read KEYS[i]. Adding a field means adding it to the class, to KEYS and
            // to this array at the same position. A shift would put every later value under the
            // wrong column.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "sid"),
                    ActivityHandler.getJsonString(json, "lid"),
                    ActivityHandler.getJsonString(json, "u"),
                    ActivityHandler.getJsonInt(json, "ut"),
                    ActivityHandler.getJsonInt(json, "mt"),
                    ActivityHandler.getJsonLong(json, "pt"),
                    ActivityHandler.getJsonLong(json, "bt"),
                    ActivityHandler.getJsonLong(json, "et"),
                    ActivityHandler.getJsonValue(json, "nsi"),
                    ActivityHandler.getJsonValue(json, "dsi"),
                    ActivityHandler.getJsonInt(json, "lsrtdc"),
                    ActivityHandler.getJsonValue(json, "lsrtd")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse LiveStreamBean item exception", e);
        }
        // Reached only after a getter threw. Callers have to skip null rows.
        return null;
    }

    @Override
    public String toString() {
        return "LiveStreamBean{" +
                "mStreamId=" + mStreamId +
                ", mLiveId=" + mLiveId +
                ", mUrl=" + mUrl +
                ", mUserType=" + mUserType +
                ", mMeadiaType=" + mMeadiaType +
                ", mPrepareTime=" + mPrepareTime +
                ", mBeginTime=" + mBeginTime +
                ", mEndTime=" + mEndTime +
                ", mNetStateInfo=" + mNetStateInfo +
                ", mDeviceStateInfo=" + mDeviceStateInfo +
                ", mLiveStreamRealTimeDataCount=" + mLiveStreamRealTimeDataCount +
                ", mLiveStreamRealTimeDataArray=" + mLiveStreamRealTimeDataArray +
                "}";
    }
}
