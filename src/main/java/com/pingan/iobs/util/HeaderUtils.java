/*
 * Reads the value of the first header with a given name from an Apache HttpResponse, or returns
 * null when no such header exists.
 */
package com.pingan.iobs.util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Apache http 相关工具
 */
public final class HeaderUtils {

	/**
	 * 获取头元素
	 */
	public static String getHeaderValue(HttpResponse response, String headerName) {
		Header header = response.getFirstHeader(headerName);
		return header == null ? null : header.getValue();
	}

}
