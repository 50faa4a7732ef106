/*
 * Base64-encodes a string's UTF-8 bytes with the URL-safe alphabet and no line breaks, keeping the
 * = padding, so "a" becomes "YQ==".
 */
package com.pingan.iobs.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Utils {
	public static String encodeBase64(String str) {
		String encoded = null;
		try {
			encoded = Base64.encodeToString(str.getBytes("utf-8"), Base64.NO_WRAP | Base64.URL_SAFE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}
}
