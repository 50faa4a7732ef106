/*
 * Parses HTTP/1.x traffic on one TCP session. Bytes feed the current request or response, finished
 * messages go to the inherited handlers, and bytes left over are re-dispatched through whichever
 * parser the session now holds. A 101 response can switch the session to a WebSocket or HTTP/2
 * parser, so bytes after it reach that parser.
 */
package com.ixreza.http.parser;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.netdata.HeaderUtil;
import com.ixreza.http.HttpRequestData;
import com.ixreza.http.HttpResponseData;
import com.ixreza.log.LogManager;
import com.ixreza.tcp.SessionHandler;
import com.ixreza.tcp.StreamParser;
import com.ixreza.tcp.TcpSession;
import com.ixreza.transfer.TransferData;

public final class HttpParser extends SessionHandler{
	
	public HttpParser(TcpSession session){
		super(session);
	}
	
	/**
	 * Continues the open request or starts one. parse returns the number of bytes consumed, which
	 * is added to the data size. A pending-packet flag on the session is cleared instead of
	 * counting this chunk as a package.
	 */
	@Override
	public final void onRequest(int seqNo, long startTime, long m, byte[] body) {
		if(this.request == null){
			this.request = createRequest(seqNo, startTime, m);
		}else{
			this.request.setEndTime(m);
		}
		int pos = this.request.parse(body);
		this.request.addDataSize(pos);
		if(this.getDetail().hasPendingPacket()){
			this.getDetail().setPendingPacket(false);
		}else{
			this.request.addPackageCount(1);
		}
		if(this.request.isFinished()){
			if(AgentConfig.getInstance().dirty.get()){
				HttpRequestData rp = (HttpRequestData)this.request;
				LogManager.getLogger().info("HttpRequest-ParseCompleted:" + rp.isHeadRequest() + ", localport:" + this.getDetail().getLocalPort());
			}
			this.handleRequest(this.request);
			this.request = null;
		}
		
		// Bytes past the finished message start the next one. For example, if a 500-byte chunk's
		// request ends at 320, padding from 320 on is skipped and the rest is sent through the
		// session's parser, with m as both times.
		if(pos < body.length){
			pos = skipPadding(body, pos);
			if(pos < body.length){
				byte[] next = new byte[body.length - pos];
				try{
					System.arraycopy(body, pos, next, 0, next.length);
					this.getDetail().getParser().onRequest(seqNo, m, m, next);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}

	/**
	 * Mirrors onRequest, but a new response uses endTime as both start and end. An exception while
	 * re-dispatching leftover bytes is not caught here.
	 */
	@Override
	public final void onResponse(int startSeq, long startTime, long endTime, byte[] response) {
		if(this.response == null){
			this.response = new HttpResponseData(this.getDetail(), endTime, endTime, 0, startSeq);
		}else{
			this.response.setEndTime(endTime);
		}
		int pos = this.response.parse(response);
		this.response.addDataSize(pos);
		if(this.getDetail().hasPendingPacket()){
			this.getDetail().setPendingPacket(false);
		}else{
			this.response.addPackageCount(1);
		}
		if(this.response.isFinished()){
			if(AgentConfig.getInstance().dirty.get()){
				HttpResponseData rp = (HttpResponseData)this.response;
				LogManager.getLogger().info("HttpResponse-ParseCompleted:" + rp.getResponseCode() + ", localport:" + this.getDetail().getLocalPort());
			}
			this.handleResponse(this.response);
			this.response = null;
		}
		if(pos < response.length){
			pos = skipPadding(response, pos);
			if(pos < response.length){
				byte[] next = new byte[response.length - pos];
				System.arraycopy(response, pos, next, 0, next.length);
				this.getDetail().getParser().onResponse(startSeq, startTime, endTime, next);
			}else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}
	
	/**
	 * Starts from the session's packet count when a packet is pending. If construction throws, the
	 * trace is printed and null is returned.
	 */
	private HttpRequestData createRequest(int seqNo, long startTime, long endTime){
		HttpRequestData el = null;
		try{
			el = this.getDetail().hasPendingPacket()?(new HttpRequestData(this.getDetail(), startTime, endTime, this.getDetail().getPacketCount(), 0, seqNo)):(new HttpRequestData(this.getDetail(), startTime, endTime, 0, seqNo));
		}catch(Exception e){
			e.printStackTrace();
		}
		return el;
	}
	
	/**
	 * Code 100 is not handled. A 101 is handled and may then switch the session parser, with
	 * WebSocket checked before h2; its body is read as header text. Every other code is simply
	 * handled.
	 */
	@Override
	public final void handleResponse(TransferData response) {
		HttpResponseData rp = (HttpResponseData)response;
		int code = rp.getResponseCode();
		TcpSession session = this.getDetail();
		WebSocketParser webSocketParser = null;
		StreamParser protocol = null;
		switch (code){
		case 100:
			break;
		case 101:{
			super.handleResponse(rp);
			String headers = rp.getBody();
			webSocketParser = createWebSocketParser(session, headers);
			if(webSocketParser != null) {
				session.setParser(webSocketParser);
			}else {
				protocol = createHttp2Parser(headers);
				if(protocol != null) {
					session.setParser(protocol);
				}
			}
			break;
		}
		default:{
			super.handleResponse(rp);
			break;
		}
		}
	}
	
	/**
	 * Returns a parser only when the Connection header equals Upgrade, ignoring case, and the
	 * Upgrade value contains websocket in any case.
	 */
	private WebSocketParser createWebSocketParser(TcpSession session, String headers) {
		if (headers != null && headers != null) {
			if (HeaderUtil.getHeaderValue("Connection", headers).equalsIgnoreCase("Upgrade")) {
				String uV = HeaderUtil.getHeaderValue("Upgrade", headers);
				String upgradeValue = uV.toLowerCase();
				if (upgradeValue == null)
					return null;
				if (upgradeValue.contains("websocket")) {
					ActivityHandler.logNetInfo("upgrade WebSocketParser!!!!!");
					return new WebSocketParser(getDetail());
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Same Connection check, then accepts any Upgrade value containing h2 in any case, h2c
	 * included.
	 */
	private StreamParser createHttp2Parser(String headers) {
		if (headers != null && headers != null) {
			if (HeaderUtil.getHeaderValue("Connection", headers).equalsIgnoreCase("Upgrade")) {
				String uV = HeaderUtil.getHeaderValue("Upgrade", headers);
				String upgradeValue = uV.toLowerCase();
				if (upgradeValue == null)
					return null;
				if (upgradeValue.contains("h2")) {
					ActivityHandler.logNetInfo("upgrade Http2Parser!!!!!");
					return new Http2Parser(getDetail(), upgradeValue);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
}
