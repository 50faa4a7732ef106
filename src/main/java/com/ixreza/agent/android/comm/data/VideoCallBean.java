/*
 * Describes one video call record: room and user ids, network and device state, real-time samples,
 * packet counts, frame size, and media and transfer types. getVideoCallDataValues flattens a raw
 * JSON call object into an Object[] whose positions follow KEYS. It hands the "vcrd" list to
 * getTimeDatas, which builds a nested table whose first entry is VideoCallRealTimeDataBean.KEYS
 * and whose later entries are value rows. With that header-plus-rows shape, sample rows hold only
 * values and not key names.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONArray;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

import java.util.ArrayList;
import java.util.List;

public class VideoCallBean {
	/**
	 * 时间戳
	 */
    @SerializedName("ts")
    public long mTimeStamp;

       /**
       * 房间ID
       */
        @SerializedName("ri")
        public String mRoomId;

       /**
       * 用户ID
       */
        @SerializedName("ui")
        public String mUserId;

	/**
	 * 网络状态信息
	 */
	@SerializedName("nsi")
	public NetStateInfoBean mNetStateInfo;
	
	/**
         * 设备状态信息
         */
	@SerializedName("dsi")
	public DeviceStateInfoBean mDeviceStateInfo;

    /**
    * 实时性能数据
    */
   @SerializedName("vcrd")
   public List<VideoCallRealTimeDataBean> mVideoCallRealTimeDataBeans = new ArrayList<VideoCallRealTimeDataBean>();

    /**
    * 包的数量
    */
    @SerializedName("p")
    public int mPackets;

       /**
       * 包的损失量
       */
        @SerializedName("pl")
        public int mPackageLost;

    /**
    * High(高度)
    */
     @SerializedName("fh")
     public int mFrameHeight;

       /**
        * Width(宽度)
        */
        @SerializedName("fw")
        public int mFrameWidth;

    /**
    * Media Type
    */
    @SerializedName("mt")
    public int mMediaType;

       /**
        * Transfer Type
        */
        @SerializedName("tt")
        public int mTransferType;

	
	/**
	 * Index i of a row from getVideoCallDataValues holds the value for KEYS[i], so index 5 is the
	 * "vcrd" table. A new field needs its key here and its read at the same position there.
	 */
	public static final String[] KEYS = {
        "ts", // mTimeStamp
        "ri", // mRoomId
        "ui", // mUserId
        "nsi", // mNetStateInfo
        "dsi", // mDeviceStateInfo
        "vcrd", // mVideoCallRealTimeDataBeans
        "p", // mPackets
        "pl", // mPackageLost
        "fh", // mFrameHeight
        "fw", // mFrameWidth
        "mt", // mMediaType
        "tt" // mTransferType
    };

    @Override
    public String toString() {
        return "VideoCallBean{" +
                "mTimeStamp=" + mTimeStamp +
                ", mRoomId='" + mRoomId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mNetStateInfo=" + mNetStateInfo +
                ", mDeviceStateInfo=" + mDeviceStateInfo +
                ", mVideoCallRealTimeDataBeans=" + mVideoCallRealTimeDataBeans +
                ", mPackets=" + mPackets +
                ", mPackageLost=" + mPackageLost +
                ", mFrameHeight=" + mFrameHeight +
                ", mFrameWidth=" + mFrameWidth +
                ", mMediaType=" + mMediaType +
                ", mTransferType=" + mTransferType +
                '}';
    }

    /**
     * Any exception while reading is logged and gives null rather than a partial row. This
     * includes an exception that escapes getTimeDatas.
     */
    public static Object[] getVideoCallDataValues(JSONObject videoCallData) {
		try {
			return new Object[] {
                	ActivityHandler.getJsonLong(videoCallData, "ts"),   // mTimeStamp
        			ActivityHandler.getJsonString(videoCallData, "ri"),   // mRoomId
        			ActivityHandler.getJsonString(videoCallData, "ui"),   // mUserId
                	ActivityHandler.getJsonValue(videoCallData, "nsi"),   // mNetStateInfo
                	ActivityHandler.getJsonValue(videoCallData, "dsi"),   // mDeviceStateInfo
                	getTimeDatas(videoCallData),                      // mVideoCallRealTimeDataBeans
        			ActivityHandler.getJsonInt(videoCallData, "p"),   // mPackets
        			ActivityHandler.getJsonInt(videoCallData, "pl"),   // mPackageLost
        			ActivityHandler.getJsonInt(videoCallData, "fh"),   // frameHeight
        			ActivityHandler.getJsonInt(videoCallData, "fw"),   // frameWidth
        			ActivityHandler.getJsonInt(videoCallData, "mt"),   // mediaType
        			ActivityHandler.getJsonInt(videoCallData, "tt")   // transferType
                };
		} catch (Exception e) {
			LogManager.getLogger().error("parse VideoCallData item exception", e);
		}

		return null;
	}

	private static Object getTimeDatas(JSONObject videoCallData) {
        JSONArray timeDatas = videoCallData.optJSONArray("vcrd");

        if (timeDatas == null) {
           // When "vcrd" yields no array, this column gets an empty Object[] rather than a table
           // holding only a header.
           return new Object[0];
        }

        JSONArray jsonArray = new JSONArray();
        // The header goes first, so entry i+1 holds sample i. For two samples the result has three
        // entries: KEYS, then two seven-value rows.
        jsonArray.put(VideoCallRealTimeDataBean.KEYS);

        for (int i = 0; i < timeDatas.length(); i++) {
            // A sample that fails to parse adds a null row, because getVideoCallRealTimeDataValues
            // returns null on error. A failure of getJSONObject here is not caught in this method
            // and reaches the catch in getVideoCallDataValues.
            jsonArray.put(VideoCallRealTimeDataBean.getVideoCallRealTimeDataValues(timeDatas.getJSONObject(i)));
        }

        return jsonArray;
    }
}
