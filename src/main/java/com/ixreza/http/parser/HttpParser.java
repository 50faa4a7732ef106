package com.ixreza.http.parser;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.header.HeaderUtil;
import com.ixreza.http.HttpRequestData;
import com.ixreza.http.HttpResponseData;
import com.ixreza.log.LogManager;
import com.ixreza.session.MessageParser;
import com.ixreza.session.StreamParser;
import com.ixreza.session.TcpSession;
import com.ixreza.transfer.TransferData;

/**
 * Parses HTTP/1.x messages and switches the session parser on a 101 upgrade response.
 */
public final class HttpParser extends MessageParser{
	
	public HttpParser(TcpSession session){
		super(session);
	}
	
	@Override
	public final void parseRequest(int seqNo, long startTime, long m, byte[] body) {
		if(this.currentRequest == null){
			this.currentRequest = createRequest(seqNo, startTime, m);
		}else{
			this.currentRequest.setEndTime(m);
		}
		// parse returns how many bytes it consumed; any remainder belongs to the next message.
		int pos = this.currentRequest.parse(body);
		this.currentRequest.addDataSize(pos);
		// A pending packet was already counted, so the flag is cleared instead of counting again.
		if(this.hasPendingPacket()){
			this.setPendingPacket(false);
		}else{
			this.currentRequest.addPackageCount(1);
		}
		if(this.currentRequest.isFinished()){
			if(AgentConfig.getInstance().dirty.get()){
				HttpRequestData rp = (HttpRequestData)this.currentRequest;
				LogManager.getLogger().info("HttpRequest-ParseCompleted:" + rp.isHeadRequest() + ", localport:" + this.getSession().getLocalPort());
			}
			this.onRequestComplete(this.currentRequest);
			// Cleared so the next chunk starts a new request.
			this.currentRequest = null;
		}
		
		// Leftover bytes go back through the session's current parser, which may have changed
		// after an upgrade.
		if(pos < body.length){
			pos = skipTrailingZeros(body, pos);
			if(pos < body.length){
				byte[] next = new byte[body.length - pos];
				try{
					System.arraycopy(body, pos, next, 0, next.length);
					this.getSession().getParser().parseRequest(seqNo, m, m, next);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// Only zero padding remained, so nothing is reparsed.
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}

	@Override
	public final void parseResponse(int startSeq, long startTime, long endTime, byte[] response) {
		if(this.currentResponse == null){
			// The response start time is taken from its end time.
			this.currentResponse = new HttpResponseData(this.getSession(), endTime, endTime, 0, startSeq);
		}else{
			this.currentResponse.setEndTime(endTime);
		}
		int pos = this.currentResponse.parse(response);
		this.currentResponse.addDataSize(pos);
		if(this.hasPendingPacket()){
			this.setPendingPacket(false);
		}else{
			this.currentResponse.addPackageCount(1);
		}
		if(this.currentResponse.isFinished()){
			if(AgentConfig.getInstance().dirty.get()){
				HttpResponseData rp = (HttpResponseData)this.currentResponse;
				LogManager.getLogger().info("HttpResponse-ParseCompleted:" + rp.getResponseCode() + ", localport:" + this.getSession().getLocalPort());
			}
			this.onResponseComplete(this.currentResponse);
			this.currentResponse = null;
		}
		if(pos < response.length){
			pos = skipTrailingZeros(response, pos);
			if(pos < response.length){
				byte[] next = new byte[response.length - pos];
				System.arraycopy(response, pos, next, 0, next.length);
				this.getSession().getParser().parseResponse(startSeq, startTime, endTime, next);
			}else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}
	
	private HttpRequestData createRequest(int seqNo, long startTime, long endTime){
		HttpRequestData el = null;
		try{
			el = this.hasPendingPacket()?(new HttpRequestData(this.getSession(), startTime, endTime, this.getSession().getPacketCount(), 0, seqNo)):(new HttpRequestData(this.getSession(), startTime, endTime, 0, seqNo));
		}catch(Exception e){
			e.printStackTrace();
		}
		return el;
	}
	
	@Override
	public final void onResponseComplete(TransferData response) {
		HttpResponseData rp = (HttpResponseData)response;
		int code = rp.getResponseCode();
		TcpSession session = this.getSession();
		WebSocketParser webSocketParser = null;
		StreamParser protocol = null;
		switch (code){
		// Interim 100 responses are not reported to the session.
		case 100:
			break;
		// After 101, WebSocket is tried before HTTP/2; if neither matches, the parser is kept.
		case 101:{
			session.onResponseParsed(rp);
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
			session.onResponseParsed(rp);
			break;
		}
		}
	}
	
	private WebSocketParser createWebSocketParser(TcpSession session, String headers) {
		if (headers != null && headers != null) {
			if (HeaderUtil.getHeaderValue("Connection", headers).equalsIgnoreCase("Upgrade")) {
				String uV = HeaderUtil.getHeaderValue("Upgrade", headers);
				String upgradeValue = uV.toLowerCase();
				if (upgradeValue == null)
					return null;
				if (upgradeValue.contains("websocket")) {
					ActivityHandler.logNetInfo("upgrade WebSocketParser!!!!!");
					return new WebSocketParser(getSession());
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
	
	private StreamParser createHttp2Parser(String headers) {
		if (headers != null && headers != null) {
			if (HeaderUtil.getHeaderValue("Connection", headers).equalsIgnoreCase("Upgrade")) {
				String uV = HeaderUtil.getHeaderValue("Upgrade", headers);
				String upgradeValue = uV.toLowerCase();
				if (upgradeValue == null)
					return null;
				// Any Upgrade value containing "h2" selects HTTP/2, including "h2c".
				if (upgradeValue.contains("h2")) {
					ActivityHandler.logNetInfo("upgrade Http2Parser!!!!!");
					return new Http2Parser(getSession(), upgradeValue);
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
