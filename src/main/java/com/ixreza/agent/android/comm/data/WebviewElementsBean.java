/*
 * Describes one resource loaded by a WebView page: start and end time, URL, MIME type and size.
 * getWebViewElementValue turns a raw JSON element into a five-value row in KEYS order.
 * WebviewResultBean builds its "we" column from this KEYS header followed by one such row per
 * element.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;

public class WebviewElementsBean { 
	/**
	 * 开始访问时间(时间戳,微秒)
	 */
	@SerializedName("st")
	public long mStartTimeUs;
	
	/**
	 * 结束访问时间(时间戳,微秒)
	 */
	@SerializedName("et")
	public long mEndTimeUs;
	
	/**
	 * 请求地址
	 */
	@SerializedName("ru")
	public String mRequestUrl;
	
	/**
	 * 元素类型
	 */
	@SerializedName("mt")
	public String mMimeType;
	
	/**
	 * 数据大小
	 */
	@SerializedName("es")
	public long mElementSize;
	

	public static final String[] KEYS = {
		"st", // mStartTimeUs
		"et", // mEndTimeUs
		"ru", // mRequestUrl
		"mt", // mMimeType
		"es" // mElementSize
	};

	@Override
	public String toString() {
		return "WebviewElements [StartTimeUs=" + mStartTimeUs + ", EndTimeUs=" + mEndTimeUs
				+ ", RequestUrl=" + mRequestUrl + ", MimeType=" + mMimeType
				+ ", ElementSize=" + mElementSize + "]";
	}

	/**
	 * There is no try here, so any exception from these reads reaches the caller.
	 * WebviewResultBean.getWebviewElementArray handles a JSONException by dropping the whole
	 * element table, and getWebViewResultValues catches other exceptions by returning null.
	 */
	public static Object[] getWebViewElementValue(JSONObject jsonObject) {
		return new Object[] {
				ActivityHandler.getJsonLong(jsonObject, "st"), // mStartTimeUs
				ActivityHandler.getJsonLong(jsonObject, "et"), // mEndTimeUs
				ActivityHandler.getJsonString(jsonObject, "ru"), // mRequestUrl
				ActivityHandler.getJsonString(jsonObject, "mt"), // mMimeType
				ActivityHandler.getJsonLong(jsonObject, "es") // mElementSize
		};
	}
	
}
