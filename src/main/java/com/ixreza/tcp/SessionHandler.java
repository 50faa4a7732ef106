/*
 * Base for per-session parsers. Subclasses produce completed request and response records, and
 * handleRequest and handleResponse push them into the owning TcpSession's queues, then release
 * that session's bytes buffered before a parser was chosen. The open flag starts true, and close
 * clears it; StreamParser calls close after its first parse. skipPadding lets parsers step past
 * trailing zero bytes that follow a complete message.
 */
package com.ixreza.tcp;

import com.ixreza.base.DataParser;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.transfer.TransferData;

/**
 * Socket子会话通信数据的解析处理类
 */
public abstract class SessionHandler implements DataParser {

    /**
     * Socket子会话通信数据的缓冲区
     */
    private TcpSession detail;

    /**
     * 当前解析类实例工作状态
     */
    private boolean open = true;

    //完整的请求数据解析结果
    public TransferData request;

    //完整的响应数据解析结果
    public TransferData response;

    //构造函数
    public SessionHandler(TcpSession detail) {
        this.detail = detail;
    }

    public final TcpSession getDetail() {
        return detail;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void close(boolean recycling) {
        this.open = false;
    }

    @Override
    public final TransferData getRequest() {
        return this.request;
    }

    @Override
    public final TransferData getResponse() {
        return this.response;
    }

    /**
     * Does nothing when the session or the request is null. Otherwise the request is queued first,
     * and only then is reqBuf recycled and cleared, so the session drops the bytes it buffered
     * while choosing a parser.
     */
    public final void handleRequest(TransferData request) {
        if (detail != null && request != null) {
            detail.addRequest(request);
            if (detail.reqBuf != null) {
                detail.reqBuf.recycle();
                detail.reqBuf = null;
            }
        }
    }

    /**
     * Same as handleRequest for responses, but not final, so a subclass may override it.
     */
    public void handleResponse(TransferData response) {
        if (detail != null && response != null) {
            detail.addResponse(response);
            if (detail.respBuf != null) {
                detail.respBuf.recycle();
                detail.respBuf = null;
            }
        }
    }

    /**
     * Returns the first index at or after end whose byte is nonzero, or data.length when only
     * zeros follow; for data {1,0,0} and end 1 it returns 3. A log line is written for each
     * skipped byte, and null data returns end unchanged.
     */
    public static int skipPadding(byte[] data, int end) {
        if (data != null) {
            while (end < data.length && data[end] == 0) {//跳过所有结束(尾部)的空字符.
                end++;
                ActivityHandler.logNetInfo("处理完整数据结尾多余的空字符.");
            }
        }
        return end;
    }
}
