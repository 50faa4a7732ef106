/*
 * Treats a TCP session's data as opaque messages. Each direction accumulates bytes into a
 * ControlPacket of type 5. A message ends when it reports finished or when data arrives in the
 * other direction, and leftover bytes are re-dispatched through the session's current parser.
 */
package com.ixreza.http.parser;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.packet.ControlPacket;
import com.ixreza.tcp.SessionHandler;
import com.ixreza.tcp.TcpSession;

public final class RawHttpParser extends SessionHandler {
	public RawHttpParser(TcpSession session) {
		super(session);
	}
	
	/**
	 * The package count starts at the session's pending packet count when one is pending, else at
	 * 1.
	 */
	private ControlPacket createMessage(long start, long end, int seqNo) {
		int packageSize = 1;
		if(this.getDetail().hasPendingPacket()){
			packageSize = this.getDetail().getPacketCount();
		}
		return new ControlPacket(start, end, packageSize, seqNo, (byte)5);
	}
	
	@Override
	public final void onRequest(int seqNo, long startTime, long receivedTime, byte[] body) {
		// data in the other direction closes the pending response
		if(this.response != null){
			this.response.setStateAndRecord((byte)-1);
			this.handleResponse(this.response);
			this.response = null;
		}
		if(this.request == null){
			this.request = this.createMessage(startTime, receivedTime, seqNo);
		}
		int pos = this.request.parse(body);
		this.request.addDataSize(pos);
		if(this.getDetail().hasPendingPacket()){
			this.getDetail().setPendingPacket(false);
		}else{
			this.request.addPackageCount(1);
		}
		if(this.request.isFinished()){
			this.handleRequest(this.request);
			this.request = null;
		}
		// For example, if parse consumes 150 of 200 bytes, padding in the last 50 is skipped and
		// any remainder is fed again, with receivedTime as both times.
		if(pos < body.length){
			pos = skipPadding(body, pos);
			if(pos < body.length){
				byte[] next = new byte[body.length - pos];
				System.arraycopy(body, pos, next, 0, next.length);
				this.getDetail().getParser().onRequest(seqNo, receivedTime, receivedTime, next);
			} else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}

	/**
	 * Mirrors onRequest with the directions swapped, and a new response uses endTime as both start
	 * and end.
	 */
	@Override
	public final void onResponse(int startSeq, long startTime, long endTime, byte[] responseBody) {
		// data in the other direction closes the pending request
		if(this.request != null){
			this.request.setStateAndRecord((byte)-1);
			this.handleRequest(this.request);
			this.request = null;
		}
		if(this.response == null){
			this.response = this.createMessage(endTime, endTime, startSeq);
		}
		int pos = this.response.parse(responseBody);
		this.response.addDataSize(pos);
		if(this.getDetail().hasPendingPacket()){
			this.getDetail().setPendingPacket(false);
		}else{
			this.response.addPackageCount(1);
		}
		if(this.response.isFinished()){
			this.handleResponse(this.response);
			this.response = null;
		}
		if(pos < responseBody.length){
			pos = skipPadding(responseBody, pos);
			if(pos < responseBody.length){
				byte[] next = new byte[responseBody.length - pos];
				System.arraycopy(responseBody, pos, next, 0, next.length);
				this.getDetail().getParser().onResponse(startSeq, startTime, endTime, next);
			}else{
				ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
			}
		}
	}
}
