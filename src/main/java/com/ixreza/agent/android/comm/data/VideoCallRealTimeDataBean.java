/*
 * Represents one real-time sample of a call: count, timestamp, frame rate, bitrate, error code,
 * event and round-trip time. getVideoCallRealTimeDataValues converts a raw JSON sample into a
 * seven-value row ordered like KEYS. VideoCallBean.getTimeDatas emits KEYS once as a header, then
 * one such row for each sample.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

public class VideoCallRealTimeDataBean {
	/**
    	* 数量
    	*/
   	@SerializedName("c")
   	public int mCount = 1;


	/**
       	* 系统时间戳
        */
        @SerializedName("ts")
        public long mTimeStamp;
	
    	/**
    	* 帧率
    	*/
   	@SerializedName("fps")
   	public int mFramesPerSecond = 0;

    	/**
    	* 比特率
    	*/
   	@SerializedName("br")
   	public int mBitrate = 0;

	/**
    	* 错误代码
    	*/
   	@SerializedName("ec")
   	public int mErrorCode = 0;

	/**
        * 视频语音通话事件
        */
       @SerializedName("e")
       public int mEvent = 0;

	/**
    	* RTT
    	*/
   	@SerializedName("rtt")
   	public int mRoundTripTime = 0;

	
	/**
	 * Rows are emitted under this header, so each row's positions must match this order; for
	 * example, index 2 of every row holds the "fps" value. Reordering here without reordering the
	 * reads misaligns every sample.
	 */
	public static final String[] KEYS = {
        "c", // mCount
        "ts", // mTimeStamp
        "fps", // mFramesPerSecond
        "br", // mBitrate
        "ec", // mErrorCode
        "e", // mEvent
        "rtt" // mRoundTripTime
    };

    @Override
    public String toString() {
        return "VideoCallRealTimeDataBean{" +
                "mCount=" + mCount +
                ", mTimeStamp=" + mTimeStamp +
                ", mFramesPerSecond=" + mFramesPerSecond +
                ", mBitrate=" + mBitrate +
                ", mErrorCode=" + mErrorCode +
                ", mEvent=" + mEvent +
                ", mRoundTripTime=" + mRoundTripTime +
                '}';
    }

    /**
     * The count and the other ints are read with getJsonInt and the timestamp with getJsonLong,
     * matching the field types. On any exception the error is logged and null is returned, and
     * getTimeDatas stores that null as a row.
     */
    public static Object[] getVideoCallRealTimeDataValues(JSONObject videoCallRealTimeDataBean) {
		try {
			return new Object[] {
                	ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "c"),  // mCount
                	ActivityHandler.getJsonLong(videoCallRealTimeDataBean, "ts"),   // mTimeStamp
        			ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "fps"),   // mFramesPerSecond
        			ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "br"),   // mBitrate
        			ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "ec"),   // mErrorCode
                	ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "e"),   // mEvent
        			ActivityHandler.getJsonInt(videoCallRealTimeDataBean, "rtt")   // mRoundTripTime
                };

		} catch (Exception e) {
			LogManager.getLogger().error("parse VideoCallRealTimeData item exception", e);
		}

        return null;
	}
}
