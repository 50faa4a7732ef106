/*
 * Pairs a customer-defined unique flag with a list of ThirdContentBean entries, which Gson maps
 * under the short keys "cuf" and "tc".
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

import java.util.List;

public class ThirdInfoBean { 
	/**
	 * 自定义用户唯一标识
	 */
	@SerializedName("cuf")
	public String mCustomerUniqueFlag;
	
	/**
	 * 第三方信息
	 */
	@SerializedName("tc")
	public List<ThirdContentBean> mThirdContent;

	@Override
	public String toString() {
		return "ThirdInfoBean [CustomerUniqueFlag=" + mCustomerUniqueFlag
				+ ", ThirdContent=" + mThirdContent + "]";
	}
}
