/*
 * Turns a raw network response body into a String, decoded with the charset named in the response
 * headers, and hands the result or an error to a RequestCallback<String>.
 */
package com.pingan.iobs.net;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.Request;
import com.pingan.iobs.Response;
import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.error.IobsError;

import java.io.UnsupportedEncodingException;

public final class StringRequest extends Request {
	private final RequestCallback<String> listener;

	public StringRequest(String url, RequestCallback listener) {
		super(0, url, listener);
		this.listener = listener;
	}

	@Override
	protected final Response<String> parseNetworkResponse(
			NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data,
					HeaderParser
							.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform's default charset rather than
			// failing the parse.
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HeaderParser.parseCacheHeaders(response));
	}

	@Override
	public final void deliverResponse(int status, Object obj) {
		// Assumes obj is the String produced by parseNetworkResponse; any other type throws
		// ClassCastException.
		String res = (String) obj;
		this.listener.onResponse(status, res);
	}

	@Override
	public final void deliverError(IobsError error) {
		listener.onError(error);
	}
}
