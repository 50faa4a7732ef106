/*
 * Parses the request side of an HTTP exchange. The byte-level state machine in HttpTransferData
 * finds the end of the header block and then calls parseFirstLine here, which splits the request
 * line into method and url. It also calls onHostHeader, which stores the Host value on the owning
 * TcpSession. Both getters return an empty string until a request line has been parsed.
 */
package com.ixreza.http;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.tcp.TcpSession;

/** Http 请求.
 *
 */
public final class HttpRequestData extends HttpTransferData {

    // 当前请求方法
    private String method = null;

    // 当前请求path
    private String url = null;

    public HttpRequestData(TcpSession owner, long startTime, long endTime, int countPackage, int dataSize, int threadId) {
        super(owner, startTime, endTime, countPackage, dataSize, threadId);
    }

    /**
     * Starts the package count at 1 and the data size at 0.
     */
    public HttpRequestData(TcpSession owner, long startTime, long endTime, int dataSize, int threadId) {
        this(owner, startTime, endTime, 1, 0, threadId);
    }

    @Override
    public final void parseFirstLine(String fline) {
        if (fline != null) {
            fline = fline.trim();
            // Splits on runs of whitespace, so "GET /index HTTP/1.1" gives method "GET" and url
            // "/index".
            String[] tmp = fline.split("\\s+");

            if (tmp.length >= 3) {
                this.method = tmp[0];
                this.url = tmp[1];
                // With more than three tokens, the tokens after the second one and before the last
                // one are appended to the url, and the last token is left as the protocol.
                if (tmp.length > 3) { // 支持url中包含空格
                    for (int i = 2; i < tmp.length - 1; i++) {
                        if (i != tmp.length - 2) {
                            this.url += " ";
                        }
                        this.url += tmp[i];
                    }
                }
            } else {
                // With fewer than three tokens, the line is logged with the session's connection
                // number, local port and target address, and method and url stay null.
                StringBuilder builder = new StringBuilder();
                builder.append(" 请求URL不正常!");
                builder.append(" ");
                builder.append(fline);
                builder.append(", connectNum:");
                builder.append(getOwner().getConnectNum());
                builder.append(", localPort");
                builder.append(getOwner().getLocalPort());
                builder.append("----->targetIP:");
                builder.append(getOwner().getTargetIp());
                builder.append(":");
                builder.append(getOwner().getTargetPort());
                ActivityHandler.logNetInfo(builder.toString());
            }
        }
    }

    @Override
    public final void onHostHeader(String host) {
        getOwner().setHostName(host);
    }

    public final String getUrl() {
        return this.url == null ? "" : this.url;
    }

    public final boolean isHeadRequest() {
        // Index 2 of httpMethods is "head", and the match ignores case.
        return HttpUtils.httpMethods[2].equalsIgnoreCase(getMethod());
    }

    public final String getMethod() {
        return this.method == null ? "" : this.method;
    }

}
