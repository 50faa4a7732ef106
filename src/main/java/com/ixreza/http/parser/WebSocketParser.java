/*
 * Parses WebSocket traffic after an HTTP upgrade. Frames are built as SslInfo objects, and each
 * ready frame is attached to an event in its direction's list. A closed frame gets a fresh
 * ErrorEvent that is not added to the list. Otherwise the newest unfinished event is reused, or a
 * new one is appended.
 */
package com.ixreza.http.parser;

import com.ixreza.tcp.StreamParser;
import com.ixreza.tcp.TcpSession;
import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferStream;
import com.ixreza.websocket.ErrorEvent;
import com.ixreza.websocket.SslInfo;

import java.util.List;

public final class WebSocketParser extends StreamParser{
	
	public WebSocketParser(TcpSession tcpSession) {
		super(tcpSession);
	}
	
	/**
	 * Starts from the session's pending packet count if one is pending, else from zero.
	 */
	@Override
	public final TransferStream createFrame(long startTime, long receivedTime, int seqNo) {
		return this.getDetail().hasPendingPacket()?(new SslInfo(seqNo, startTime, receivedTime, this.getDetail().getPacketCount())):(new SslInfo(seqNo, startTime, receivedTime, 0));
	}
	
	private static TransferCallback createFrame(boolean fromServer, TransferStream endpoint) {
		return new ErrorEvent(fromServer, endpoint);
	}

	/**
	 * Returns null for a null or unready frame. Any Throwable is printed and swallowed, so an
	 * event created before a failure is still returned.
	 */
	@Override
	public final TransferCallback createEvent(boolean flag, TransferStream endpoint) {
		TransferCallback frame = null;
		try {
			if(endpoint != null && endpoint.isReady()) {
				List<TransferCallback> list;
				if(flag) {
					list = this.getRequestEvents();
				}else {
					list = this.getResponseEvents();
				}
				if(endpoint.isClosed()) {
					frame = createFrame(flag, endpoint);
				}else {
					if(list!= null) {
						for(int i=list.size()-1;i>=0;i--) {
							if(!list.get(i).isDone()) {
								frame = list.get(i);
								break;
							}
						}
					}
					if(frame == null) {
						frame = createFrame(flag, endpoint);
						list.add(frame);
					}
				}
				frame.onStream(endpoint);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return frame;
	}
	
	
	
}
