/*
 * Records one WebView crash: the occurrence time in microseconds (per the field comment), request
 * URL, WebView name, error dump, error type, cause and user agent, mapped by Gson through short
 * keys. Unlike the neighbouring beans, it has no KEYS table and no JSON-to-row converter, only
 * fields and a toString.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

public class WebviewCrashBean { 
	/**
	 * 发生崩溃时间(时间戳,微秒)
	 */
	@SerializedName("st")
	public long mStartTimeUs;
	
	/**
	 * 请求地址
	 */
	@SerializedName("ru")
	public String mRequestUrl;
	
	/**
	 * webView名称
	 */
	@SerializedName("wn")
	public String mWebviewName;
	
	/**
	 * 错误栈信息
	 */
	@SerializedName("ed")
	public String mErrorDump;
	
	/**
	 * 错误类型
	 */
	@SerializedName("en")
	public String mErrorType;
	
	/**
	 * 引起错误的原因
	 */
	@SerializedName("cb")
	public String mCausedBy;
	
	/**
	 * User Agent
	 */
	@SerializedName("ua")
	public String mUserAgent;
	
	

	@Override
	public String toString() {
		return "WebviewCrashBean [StartTime=" + mStartTimeUs + ", "
				+ "RequestUrl=" + mRequestUrl + ", "
						+ "WebviewName=" + mWebviewName + ", "
								+ "ErrorDump=" + mErrorDump + ", "
										+ "ErrorType=" + mErrorType + ", "
												+ "CausedBy=" + mCausedBy + ", "
														+ "UserAgent=" + mUserAgent + "]";
	}
}
