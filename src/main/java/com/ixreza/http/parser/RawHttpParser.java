package com.ixreza.http.parser;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.raw.RawMessage;
import com.ixreza.session.MessageParser;
import com.ixreza.session.TcpSession;

/**
 * Treats each direction's bytes as opaque messages with no protocol parsing.
 */
public final class RawHttpParser extends MessageParser {
	public RawHttpParser(TcpSession session) {
		super(session);
	}
	
	/**
	 * Counts one packet, or the session packet count when a packet is pending.
	 */
	private RawMessage createMessage(long start, long end, int seqNo) {
		int packageSize = 1;
		if(this.hasPendingPacket()){
			packageSize = this.getSession().getPacketCount();
		}
		// The byte 5 is passed through unchanged to every message.
		return new RawMessage(start, end, packageSize, seqNo, (byte)5);
	}
	
	@Override
	public final void parseRequest(int seqNo, long startTime, long receivedTime, byte[] body) {
		// data in the other direction closes the pending response
		if(this.currentResponse != null){
			this.currentResponse.setStateAndRecord((byte)-1);
			this.onResponseComplete(this.currentResponse);
			this.currentResponse = null;
		}
		if(this.currentRequest == null){
			this.currentRequest = this.createMessage(startTime, receivedTime, seqNo);
		}
		int pos = this.currentRequest.parse(body);
		this.currentRequest.addDataSize(pos);
		if(this.hasPendingPacket()){
			this.setPendingPacket(false);
		}else{
			this.currentRequest.addPackageCount(1);
		}
		if(this.currentRequest.isFinished()){
			this.onRequestComplete(this.currentRequest);
			this.currentRequest = null;
		}
		if(pos < body.length){
			pos = this.skipTrailingZeros(body, pos);
			if(pos < body.length){
				byte[] next = new byte[body.length - pos];
				System.arraycopy(body, pos, next, 0, next.length);
				// The remainder is reparsed with the received time as both start and end time.
				this.getSession().getParser().parseRequest(seqNo, receivedTime, receivedTime, next);
			} else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}

	@Override
	public final void parseResponse(int startSeq, long startTime, long endTime, byte[] responseBody) {
		// data in the other direction closes the pending request
		if(this.currentRequest != null){
			this.currentRequest.setStateAndRecord((byte)-1);
			this.onRequestComplete(this.currentRequest);
			this.currentRequest = null;
		}
		if(this.currentResponse == null){
			// The response start time is taken from its end time.
			this.currentResponse = this.createMessage(endTime, endTime, startSeq);
		}
		int pos = this.currentResponse.parse(responseBody);
		this.currentResponse.addDataSize(pos);
		if(this.hasPendingPacket()){
			this.setPendingPacket(false);
		}else{
			this.currentResponse.addPackageCount(1);
		}
		if(this.currentResponse.isFinished()){
			this.onResponseComplete(this.currentResponse);
			this.currentResponse = null;
		}
		if(pos < responseBody.length){
			pos = this.skipTrailingZeros(responseBody, pos);
			if(pos < responseBody.length){
				byte[] next = new byte[responseBody.length - pos];
				System.arraycopy(responseBody, pos, next, 0, next.length);
				this.getSession().getParser().parseResponse(startSeq, startTime, endTime, next);
			}else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}
}
