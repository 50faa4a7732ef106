package com.pingan.iobs.net;

import com.pingan.iobs.Request;
import com.pingan.iobs.error.AuthFailureError;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * http栈
 */
public interface HttpStack {
    
	/**
	 * 发出请求，获取相应的http响应
	 * @param request
	 * @param additionalHeaders
	 * @return
	 * @throws IOException
	 * @throws AuthFailureError
	 */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
  
}
