/*
 * Holds one third-party entry, a network state object plus a business content string, which Gson
 * maps through the short keys "nsi" and "bnc". getThirdContentValues turns a raw JSON entry into a
 * two-value row in the same order as KEYS.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;

public class ThirdContentBean {
	/**
	 * 网络状态信息
	 */
	@SerializedName("nsi")
	public NetStateInfoBean mNetStateInfo;
	
	/**
	 * 业务内容
	 */
	@SerializedName("bnc")
	public String mBusniessContent;

	
	public static final String[] KEYS = {
        "nsi", // mNetStateInfo
        "bnc"  // mBusniessContent
    };
	
	@Override
	public String toString() {
		return "ThirdContentBean [NetStateInfo=" + mNetStateInfo + ", "
				+ "BusniessContent=" + mBusniessContent + "]";
	}
	
	/**
	 * Any exception while reading either key returns null instead of a row, and nothing is logged.
	 */
	public static Object[] getThirdContentValues(JSONObject thirdContent) {
		try {
			return new Object[] {
                	ActivityHandler.getJsonValue(thirdContent, "nsi"),   // mNetStateInfo
                	ActivityHandler.getJsonString(thirdContent, "bnc")	// mBusniessContent
                };
		} catch (Exception e) {
		}
		
		return null;
	}
}
