/*
 * Adapts Request objects onto a supplied Apache HttpClient. performRequest picks the HTTP method
 * class from the request's integer method code. For POST, PUT and PATCH it sets Content-Type from
 * Request.getBodyContentType() and attaches getBody() as the entity. It then copies both header
 * maps, sets the connection and read timeouts, and executes the request synchronously.
 */
package com.pingan.iobs.net;

import com.pingan.iobs.Request;
import com.pingan.iobs.error.AuthFailureError;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 使用Apache Http作为http通信的工具.
 */
public final class HttpClientStack implements HttpStack {
  /**
   * One client is reused for every performRequest call made through this stack.
   */
  protected final HttpClient client;

  public HttpClientStack(HttpClient client) {
    this.client = client;
  }

  /**
   * 将body内容设置到请求里
   * @param httpRequest
   * @param request
   * @throws AuthFailureError
   */
  private static void attachBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)throws AuthFailureError {
      // A null body attaches no entity; an empty array still attaches a zero-length entity.
      byte[] body = request.getBody();
      if (body != null) {
          HttpEntity entity = new ByteArrayEntity(body);
          httpRequest.setEntity(entity);
      }
  }

  /**
   * 添加头部信息到请求里
   * @param httpRequest
   * @param headers
   */
  private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
    for (String key : headers.keySet()) {
        // setHeader overwrites an existing header with the same name instead of adding a second
        // one, so a map entry such as "Content-Type" replaces the value set by addHeader for body
        // methods.
        httpRequest.setHeader(key, headers.get(key));
    }
  }

  @Override
  public final HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
      throws IOException, AuthFailureError {
    HttpUriRequest httpRequest;
    // Method codes map as -1 and 0 to GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE and
    // 7 PATCH.
    switch (request.getMethod()) {
      case -1: // 兼容旧的请求方式，按GET处理
          httpRequest = new HttpGet(request.getUrl());
          break;
      case 0: // GET
          httpRequest = new HttpGet(request.getUrl());
          break;
      case 3: // DELETE
          httpRequest = new HttpDelete(request.getUrl());
          break;
      case 1:{ // POST
          HttpPost postRequest = new HttpPost(request.getUrl());
          // The content type is set before the header maps are copied, so a Content-Type from
          // either map takes precedence.
          postRequest.addHeader(HTTP.CONTENT_TYPE, Request.getBodyContentType());
          attachBody(postRequest, request);
          httpRequest = postRequest;
          break;
      }
      case 2:{ // PUT
          HttpPut putRequest = new HttpPut(request.getUrl());
          putRequest.addHeader(HTTP.CONTENT_TYPE, Request.getBodyContentType());
          attachBody(putRequest, request);
          httpRequest = putRequest;
          break;
      }
      case 4: // HEAD
          httpRequest = new HttpHead(request.getUrl());
          break;
      case 5: // OPTIONS
          httpRequest = new HttpOptions(request.getUrl());
          break;
      case 6: // TRACE
          httpRequest = new HttpTrace(request.getUrl());
          break;
      case 7:{ // PATCH
          // Uses the nested HttpPatch class below, which supplies the "PATCH" method name.
          HttpPatch patchRequest = new HttpPatch(request.getUrl());
          patchRequest.addHeader(HTTP.CONTENT_TYPE, Request.getBodyContentType());
          attachBody(patchRequest, request);
          httpRequest = patchRequest;
          break;
      }
      default:
          // Any other code fails before anything is sent.
          throw new IllegalStateException("Unknown request method.");
    }
    
    // 添加附加的与请求自定义的头部信息
    addHeaders(httpRequest, additionalHeaders);
    // Request headers are applied after the additional ones, so on a name clash the request's own
    // value wins.
    addHeaders(httpRequest, request.getHeaders());
    
    HttpParams params = httpRequest.getParams();
    int timeoutMs = request.getTimeoutMs();
    // 连接超时5秒，读取超时由请求决定
    HttpConnectionParams.setConnectionTimeout(params, 5000);
    // The socket timeout limits the wait for each read, not the total transfer time.
    HttpConnectionParams.setSoTimeout(params, timeoutMs);
    
    // The entity is returned unread; the caller must consume it to release the connection.
    return client.execute(httpRequest);
  }

  /**
   * HttpPost的方法扩展，添加HttpPatch方法
   */
  public final static class HttpPatch extends HttpEntityEnclosingRequestBase {

      public HttpPatch() {
          super();
      }

      public HttpPatch(final String uri) {
          super();
          // URI.create throws IllegalArgumentException for a malformed URL.
          setURI(URI.create(uri));
      }

      @Override
      public String getMethod() {
          return "PATCH";
      }
  }
}
