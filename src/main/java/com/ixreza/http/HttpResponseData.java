/*
 * Parses the response side of an HTTP exchange, taking the status code from the status line once
 * the shared parser reaches the end of the headers.
 */
package com.ixreza.http;

import com.ixreza.tcp.TcpSession;

/** Http 响应.
 *
 */
public final class HttpResponseData extends HttpTransferData {

  public HttpResponseData(TcpSession owner, long startTime, long endTime, int dataSize,
      int threadId) {
    super(owner, startTime, endTime, 0, 0, threadId);
  }

  @Override public final void parseFirstLine(String fline) {
    if (fline != null) {
      setResponseCode(HttpUtils.parseResponseCode(fline));
    }
  }

}
