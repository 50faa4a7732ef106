package com.ixreza.http.parser;

import com.ixreza.session.StreamParser;
import com.ixreza.session.TcpSession;
import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferStream;
import com.ixreza.websocket.ErrorEvent;
import com.ixreza.websocket.SslInfo;

import java.util.List;

/**
 * Session parser used after a WebSocket upgrade, grouping complete frames into messages.
 */
public final class WebSocketParser extends StreamParser{
	
	public WebSocketParser(TcpSession tcpSession) {
		super(tcpSession);
	}
	
	@Override
	public final TransferStream createStream(long startTime, long receivedTime, int seqNo) {
		return this.hasPendingPacket()?(new SslInfo(seqNo, startTime, receivedTime, this.getSession().getPacketCount())):(new SslInfo(seqNo, startTime, receivedTime, 0));
	}
	
	private static TransferCallback createFrame(boolean fromServer, TransferStream endpoint) {
		return new ErrorEvent(fromServer, endpoint);
	}

	@Override
	public final TransferCallback obtainCallback(boolean flag, TransferStream endpoint) {
		TransferCallback frame = null;
		try {
			if(endpoint != null && endpoint.isComplete()) {
				List<TransferCallback> list;
				if(flag) {
					list = this.getRequestCallbacks();
				}else {
					list = this.getResponseCallbacks();
				}
				// Self-contained frames always get their own message, which is not added to the
				// list.
				if(endpoint.isSelfContained()) {
					frame = createFrame(flag, endpoint);
				}else {
					if(list!= null) {
						// Searches newest first for the last message still open.
						for(int i=list.size()-1;i>=0;i--) {
							if(!list.get(i).isClosed()) {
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
				frame.addStream(endpoint);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return frame;
	}
	
	
	
}
