/*
 * Parses HTTP/2 traffic on one TCP session. The 24-byte connection preface is skipped in each
 * direction, and the rest goes to the inherited parseData, which builds frames via createFrame and
 * events via createEvent. Request and response each get their own HPACK decoder, but both share
 * one header table.
 */
package com.ixreza.http.parser;

import com.ixreza.hpack.HeaderTable;
import com.ixreza.hpack.HpackDecoder;
import com.ixreza.http2.Http2FrameParser;
import com.ixreza.http2.Http2Stream;
import com.ixreza.tcp.StreamParser;
import com.ixreza.tcp.TcpSession;
import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferStream;

import java.util.List;

public final class Http2Parser extends StreamParser {
	
	/**
	 * The full preface is 24 bytes. The first line alone is also accepted as a marker.
	 */
	protected static final String PRI_REQUEST = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n";
	protected static final String PRI_REQUEST_FIRST_LINE = "PRI * HTTP/2.0";
	
	private HpackDecoder requestDecoder;
	private HpackDecoder responseDecoder;
	private HeaderTable headerTable;
	
	/**
	 * Once set, later data in that direction skips the preface check entirely.
	 */
	private boolean requestPrefaceDone = false;
	private boolean responsePrefaceDone = false;
	
	private int requestPrefaceBytes = 0;
	private int responsePrefaceBytes = 0;
	
	public Http2Parser(TcpSession tcpSession) {
		this(tcpSession, null);
		
	}
	
	public Http2Parser(TcpSession tcpSession, String upgrade) {
		super(tcpSession);
		this.headerTable = new HeaderTable();
		this.requestDecoder = new HpackDecoder(this.headerTable);
		this.responseDecoder = new HpackDecoder(this.headerTable);
	}

	/**
	 * With no bytes skipped yet, ignore is 24. A 100-byte chunk holding the preface is parsed from
	 * offset 24. A chunk of exactly 24 bytes only sets done and returns. A 20-byte chunk holding
	 * the first line adds 20 and returns without setting done. A chunk with neither marker is
	 * parsed whole.
	 */
	@Override
	public final void onRequest(int seqNo, long startTime, long receivedTime, byte[] data) {
		int ignore = 0;
		if(!this.requestPrefaceDone) {
			String body = new String(data);
			if(body.contains(PRI_REQUEST)|| body.contains(PRI_REQUEST_FIRST_LINE)) {
				// the connection preface is 24 bytes long
				ignore = 24 - this.requestPrefaceBytes;
				if(ignore > 0) {
					if(data.length > ignore) {
						this.requestPrefaceBytes += ignore;
						this.requestPrefaceDone = true;
					}else {
						this.requestPrefaceBytes += data.length;
						if(data.length == ignore) {
							this.requestPrefaceDone = true;
						}
						return;
					}
				}
			}
		}
		
		parseData(true, seqNo, startTime, receivedTime, data, ignore);
	}

	/**
	 * Same preface handling as onRequest, using the response-side counters.
	 */
	@Override
	public final void onResponse(int seqNo, long startTime, long receivedTime, byte[] data) {
		int ignore = 0;
		if(!this.responsePrefaceDone) {
			String body = new String(data);
			if(body.contains(PRI_REQUEST)|| body.contains(PRI_REQUEST_FIRST_LINE)) {
				ignore = 24 - this.responsePrefaceBytes;
				if(ignore > 0) {
					if(data.length > ignore) {
						this.responsePrefaceBytes += ignore;
						this.responsePrefaceDone = true;
					}else {
						this.responsePrefaceBytes += data.length;
						if(data.length == ignore) {
							this.responsePrefaceDone = true;
						}
						return;
					}
				}
			}
		}
		parseData(false, seqNo, startTime, receivedTime, data, ignore);
	}

	/**
	 * The new frame parser starts from the session's pending packet count when one is pending,
	 * otherwise from zero.
	 */
	@Override
	public final TransferStream createFrame(long startTime, long receivedTime, int localPort) {
		return this.getDetail().hasPendingPacket()?(new Http2FrameParser(startTime, receivedTime, this.getDetail().getPacketCount(),localPort)):(new Http2FrameParser(startTime, receivedTime, 0,localPort));
	}

	/**
	 * Returns null for a null or unready frame. Otherwise it reuses the first event in that
	 * direction whose getResult equals the frame's package count; for a zero count, only an
	 * unfinished one qualifies. If none matches, a new Http2Stream with that direction's decoder
	 * is appended. The frame is then passed to the event.
	 */
	@Override
	public final TransferCallback createEvent(boolean flag, TransferStream endpoint) {
		if(endpoint == null || !endpoint.isReady()) {
			return null;
		}
		List<TransferCallback> list = null;
		if(flag) {
			list = this.getRequestEvents();
		}else {
			list = this.getResponseEvents();
		}
		TransferCallback response = null; 
		if(endpoint != null && list != null) {
			for(TransferCallback temp:list) {
				if(endpoint.getPackageCount() > 0) {
					if(endpoint.getPackageCount() == temp.getResult()) {
						response = temp;
						break;
					}
				}else if(!temp.isDone()) {
					if(endpoint.getPackageCount() == temp.getResult()) {
						response = temp;
						break;
					}
				}
			}
		}
		if(response == null) {
			Http2Stream result = null;
			if(endpoint != null) {
				int sessionId = endpoint.getState();
				long start = endpoint.getStartTime();
				long receive = endpoint.getEndTime();
				int socketId = endpoint.getPackageCount();
				result = new Http2Stream(flag, flag ?this.requestDecoder:this.responseDecoder, start, receive, sessionId, socketId);
			}
			response = result;
			list.add(result);
		}
		response.onStream(endpoint);
		return response;
	}

}
