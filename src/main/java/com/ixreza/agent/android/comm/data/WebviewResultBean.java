/*
 * Holds the timings of one WebView page load: unload, redirect, cache, DNS, connect, request,
 * response, DOM and render phases. It also holds the response size, JS error count, SSL time,
 * loaded elements and raw performance timing. getWebViewResultValues reads each scalar through
 * ActivityHandler in KEYS order. It hands "we" to getWebviewElementArray, which builds a
 * header-plus-rows table of elements, and takes "wpt" as a raw value.
 */
package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONArray;
import com.ixreza.json.JSONException;
import com.ixreza.json.JSONObject;

import java.util.List;

public class WebviewResultBean {
	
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
	 * webView名称
	 */
	@SerializedName("wn")
	public String mWebviewName;
	
	/**
	 * 首屏响应时间
	 */
	@SerializedName("fp")
	public int mFirstPaintTimeUs;
	
	/**
	 * 前一个页面卸载耗时
	 */
	@SerializedName("ut")
	public int mUnloadTimeUs;

	/**
	 * 页面跳转耗时
	 */
	@SerializedName("rt")
	public int mRedirectTimeUs;
	
	/**
	 * 应用程序缓存耗时
	 */
	@SerializedName("ct")
	public int mCacheTimeUs;

	/**
	 * DNS查找耗时
	 */
	@SerializedName("dt")
	public int mDnsTimeUs;

	/**
	 * tcp链接耗时
	 */
	@SerializedName("cti")
	public int mConnectTimeUs;

	/**
	 * request请求耗时
	 */
	@SerializedName("rti")
	public int mRequestTimeUs;

	/**
	 * 解析dom树耗时
	 */
	@SerializedName("dti")
	public int mDomLoadingTimeUs;

	/**
	 * 网页渲染耗时
	 */
	@SerializedName("brt")
	public int mPageRenderingTimeUs;
	
	/**
	 * 响应数据大小(response size)
	 */
	@SerializedName("rds")
	public int mResponseDataSize;
	
	/**
	 * 从请求到响应完成的时间(response time)
	 */
	@SerializedName("rtim")
	public int mResponseTimeUs;
	
	/**
	 * 本次开启页面访问的js错误总次数
	 */
	@SerializedName("cc")
	public int mJsErrorCount;

	/**
	 * ssl握手时间
	 */
	@SerializedName("sti")
	public long mSsltimeUs;
	
	/**
	 * 本次开启页面访问的所有元素集合
	 */
	@SerializedName("we")
	public List<WebviewElementsBean> mWebViewElements;

	/**
	 * 原始performance.timing数据
	 */
	@SerializedName("wpt")
	public WebviewPerformanceTimingBean mWebviewPerformanceTiming;

	/**
	 * This order differs from the field declaration order, since "rtim" sits right after "rti".
	 * The value row follows this order, not the fields', so index 11 holds the response time, 17
	 * the element table and 18 the performance timing.
	 */
	public static final String[] KEYS = { "st", // mStartTimeUs
		"et", // mEndTimeUs
		"ru", // mRequestUrl
		"wn", // mWebviewName
		"fp", // mFirstPaintTimeUs
		"ut", // mUnloadTimeUs
		"rt", // mRedirectTimeUs
		"ct", // mCacheTimeUs
		"dt", // mDnsTimeUs
		"cti", // mConnectTimeUs
		"rti", // mRequestTimeUs
		"rtim", // mResponseTimeUs
		"dti", // mDomLoadingTimeUs
		"brt", // mPageRenderingTimeUs
		"rds", // mResponseDataSize
		"cc", // mJsErrorCount
		"sti", // mSsltimeUs
		"we", // mWebViewElements
		"wpt" // mWebviewPerformanceTiming
	};

	@Override
	public String toString() {
		return "WebviewResultBean [StartTimeUs=" + mStartTimeUs + ", EndTimeUs=" + mEndTimeUs
				+ ", RequestUrl=" + mRequestUrl + ", WebviewName=" + mWebviewName
				+ ", FirstPaintTimeUs=" + mFirstPaintTimeUs + ", UnloadTimeUs=" + mUnloadTimeUs
				+ ", RedirectTimeUs=" + mRedirectTimeUs + ", CacheTimeUs=" + mCacheTimeUs
				+ ", DnsTimeUs=" + mDnsTimeUs + ", ConnectTimeUs=" + mConnectTimeUs
				+ ", RequestTimeUs=" + mRequestTimeUs + ", ResponseTimeUs=" + mResponseTimeUs
				+ ", DomLoadingTimeUs=" + mDomLoadingTimeUs + ", PageRenderingTimeUs="
				+ mPageRenderingTimeUs + ", ResponseDataSize=" + mResponseDataSize
				+ ", JsErrorCount=" + mJsErrorCount + ", mSsltimeUs=" + mSsltimeUs
				+ ", WebViewElements=" + mWebViewElements + ", WebviewPerformanceTiming="
				+ mWebviewPerformanceTiming + "]";
	}

	/**
	 * "st", "et" and "sti" are read as long and the other numbers as int, matching the field
	 * types. Any exception discards the whole row and returns null, with nothing logged.
	 */
	public static Object[] getWebViewResultValues(JSONObject webviewResult) {
		try {
			return new Object[] {
					ActivityHandler.getJsonLong(webviewResult, "st"), // mStartTimeUs
		        	ActivityHandler.getJsonLong(webviewResult, "et"), // mEndTimeUs
		        	ActivityHandler.getJsonString(webviewResult, "ru"), // mRequestUrl
		        	ActivityHandler.getJsonString(webviewResult, "wn"), // mWebviewName
		        	ActivityHandler.getJsonInt(webviewResult, "fp"), // mFirstPaintTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "ut"), // mUnloadTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "rt"), // mRedirectTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "ct"), // mCacheTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "dt"), // mDnsTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "cti"), // mConnectTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "rti"), // mRequestTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "rtim"), // mResponseTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "dti"), // mDomLoadingTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "brt"), // mPageRenderingTimeUs
		        	ActivityHandler.getJsonInt(webviewResult, "rds"), // mResponseDataSize
		        	ActivityHandler.getJsonInt(webviewResult, "cc"), // mJsErrorCount
		        	ActivityHandler.getJsonLong(webviewResult, "sti"), // mSsltimeUs
		        	getWebviewElementArray(webviewResult), // mWebViewElements
		        	ActivityHandler.getJsonValue(webviewResult, "wpt")  // mWebviewPerformanceTiming
		        };
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * Returns a table whose first entry is WebviewElementsBean.KEYS and whose later entries are
	 * each one element's five-value row. With three elements it holds four entries.
	 */
	private static JSONArray getWebviewElementArray(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {

            // If reading "we" or any element throws a JSONException, the catch drops the partly
            // built table and this column becomes null. The rest of the result row is still
            // produced.
            JSONArray element = jsonObject.getJSONArray("we");
			jsonArray = new JSONArray();
			// The header goes first, so entry i+1 holds element i.
			jsonArray.put(WebviewElementsBean.KEYS);

			for (int i = 0; i < element.length(); i++) {
            	jsonArray.put(WebviewElementsBean.getWebViewElementValue(element.getJSONObject(i)));
            }
		} catch (JSONException e) {
			jsonArray = null;
		}
		return jsonArray;
	}
	
	
}
