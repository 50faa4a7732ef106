/*
 * Incrementally parses one HTTP message from the TCP chunks passed to parse, one call per chunk.
 * Progress is kept in the inherited state byte, so a message split across chunks resumes where it
 * stopped. Header bytes are buffered until a blank line ends the header block. The buffered text
 * is then split into lines: the first goes to the subclass's parseFirstLine, and the Host, length,
 * transfer-encoding and trailer headers set the fields that parseChunkedBody uses to count or skip
 * the body. Body bytes are never stored, and state -1 marks the message finished.
 */
package com.ixreza.http;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.base.DataSource2;
import com.ixreza.tcp.TcpSession;
import com.ixreza.transfer.TransferData;

import java.util.Queue;

/**
 * http 协议解析基类
 * 解析状态: 0-4 读取头部, 5 头部结束, 6 按 content-length 读取, 7-14 chunked 解析, -1 结束
 *
 */
public abstract class HttpTransferData extends TransferData {

	/**
	 * Holds only header bytes; getBody returns this text.
	 */
	private DataSource2 responseBuffer = new DataSource2();

	/**
	 * Declared body length; stays 0 when no usable length header was seen.
	 */
	private int contentLength = 0;
	/**
	 * Body bytes counted so far against contentLength, summed across calls.
	 */
	private int chunkedReceived = 0;
	private boolean chunked = false;
	private boolean trailer = false;

	private DataSource2 chunkBuffer = new DataSource2();
	private int responseCode = 0;
	private TcpSession owner;
	/**
	 * Bytes still to skip in the current chunk, taken from the hex size line.
	 */
	private int chunkRemaining = 0;

	public HttpTransferData(TcpSession owner, long startTime, long endTime, int countPackage, int dataSize, int threadId) {
		super(startTime, endTime, countPackage, dataSize, threadId, (byte) 1);
		this.owner = owner;
	}

	/**
	 * 会话队列中最后一条数据是否为 HEAD 请求
	 *
	 * @return boolean
	 */
	private boolean isHeadRequest() {
		Queue<TransferData> queue = owner.getTransferQueue();
		if (queue != null) {
			int size = queue.size();
			if (size > 0) {
				try {
					// Copies the queue to an array to reach its last entry. A non-request entry is
					// logged and gives false, and so do an exception, an empty queue or a null
					// queue.
					Object[] datas = queue.toArray();
					TransferData data = (TransferData) datas[size - 1];
					if (data instanceof HttpRequestData) {
						return ((HttpRequestData) data).getMethod().equalsIgnoreCase(HttpUtils.httpMethods[2]);
					}
					ActivityHandler.logNetError("response HeadReq warning:" + data);
					return false;
				} catch (Exception e) {
					ActivityHandler.logNetError("response HeadReq error:" + e);
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 获取http content-length 字节长度
	 *
	 * @param contentLengthStr http content-length header
	 * @return content-length 字节长度
	 */
	private static int parseContentLength(String contentLengthStr) {
		String contentLengthValueStr = null;
		if (contentLengthStr == null) {
			return 0;
		}
		// Expects a lowercased header, so "content-length: 42" splits on ':' into " 42", which is
		// trimmed to 42. A non-numeric value is logged and gives 0, and so do null input and any
		// other prefix.
		if (contentLengthStr.startsWith("content-length")) {
			String[] cls = contentLengthStr.split(":");
			if (cls.length >= 2) {
				contentLengthValueStr = cls[1].trim();
			}
		} else if (contentLengthStr.startsWith("cl:")) {
			String[] cls = contentLengthStr.split(":");
			if (cls.length >= 2) {
				contentLengthValueStr = cls[1].trim();
			}
		}
		if (contentLengthValueStr != null) {
			try {
				return Integer.parseInt(contentLengthValueStr);
			} catch (Exception e) {
				ActivityHandler.logNetError(" parse ContentLength fail! " + contentLengthStr);
			}
		}
		return 0;
	}

	/**
	 * 获取 headerValue 前缀 "key:" 后的 ":" 后实际的value ps：transfer-encoding
	 *
	 * @param headerStr Header 字符串
	 * @return 值
	 */
	private static String extractHeaderValue(String headerStr) {
		String contentEncodingValueStr = null;
		if (headerStr != null) {
			// Only the text between the first and second ':' is kept, so a value that contains its
			// own colon is cut there.
			String[] contentHeaderKV = headerStr.split(":");
			if (contentHeaderKV.length >= 2) {
				contentEncodingValueStr = contentHeaderKV[1].trim();
			}
		}
		return contentEncodingValueStr;
	}

	/**
	 * 解析 Tcp 流中的 http body（chunked 或按 content-length）
	 *
	 * @param valueData 数据
	 * @param startOffset 开始解析的偏移量
	 * @return 字节数组的当前的偏移量，包含 startOffset
	 */
	private int parseChunkedBody(byte[] valueData, int startOffset) {
		// Trace for "3\r\nabc\r\n0\r\n\r\n": '3' is buffered (7), CR gives 8, LF gives 9 with 3
		// bytes left, and "abc" is skipped in one step. Then CR gives 10, LF gives 7 with the
		// buffer cleared, '0' is buffered, CR gives 8, LF gives 9 with size 0 and so 13, CR gives
		// 14 and LF gives -1.
		if (chunked) {
			int end = valueData.length;
			while (startOffset < end && !isFinished()) {
				byte b = valueData[startOffset];
				boolean toNext = true;
				if (b == HttpUtils.crlf[0]) {
					if (getState() == 7) {
						// chunk 长度行结束
						setStateAndRecord((byte) 8);
					} else if (getState() == 9) {
						// In state 9 a CR inside chunk data counts as one data byte. Only once the
						// chunk is used up does a CR begin the CRLF that follows the data.
						if (chunkRemaining <= 0) {
							setStateAndRecord((byte) 10);
						} else {
							chunkRemaining--;
						}
					} else if (getState() == 11) {
						setStateAndRecord((byte) 12);
					} else if (getState() == 13) {
						setStateAndRecord((byte) 14);
					}
				} else if (b == HttpUtils.crlf[1]) {
					if (getState() == 8) {
						// 解析 chunked length
						setStateAndRecord((byte) 9);
						// The size digits collected in chunkBuffer are read as hex. An empty or
						// unparseable size gives 0, which ends the body the same way the last
						// chunk does.
						chunkRemaining = parseChunkSize(chunkBuffer.getBytes());
						if (chunkRemaining == 0) {
							// After the zero-size chunk, a declared Trailer header means one
							// trailer line is passed over (states 11 and 12) before the closing
							// CRLF (13, 14).
							if (trailer) {
								setStateAndRecord((byte) 11);
							} else {
								setStateAndRecord((byte) 13);
							}
						} else {
							ActivityHandler.logNetInfo("chunked size: " + chunkRemaining);
						}
					} else if (getState() == 10) {
						// 下一个 chunk 开始
						setStateAndRecord((byte) 7);
						// Clears the size digits so that the next size line is parsed on its own.
						chunkBuffer.reset();
					} else if (getState() == 12) {
						setStateAndRecord((byte) 13);
					} else if (getState() == 9) {
						if (chunkRemaining > 0) {
							chunkRemaining--;
						}
					} else if (getState() == 14) {
						setStateAndRecord((byte) -1);
					}
				} else if (getState() == 7 || getState() == 5) {
					// chunked length
					chunkBuffer.appendByte(b);
					// State 5 is the first byte after the headers; here any byte other than CR or
					// LF is a size digit.
					setStateAndRecord((byte) 7);
				} else if (chunkRemaining > 0) {
					// 跳过 chunked body
					int chunkActual = end - startOffset;
					if (chunkRemaining >= chunkActual) {
						chunkRemaining -= chunkActual;
						startOffset = end;
					} else {
						startOffset += chunkRemaining;
						chunkRemaining = 0;
					}
					// The offset was already advanced, so the one-byte increment is skipped.
					toNext = false;
				}
				if (toNext) {
					startOffset++;
				}
			}
		} else if (contentLength > 0) {
			int length = valueData.length;
			int toRead = length - startOffset;
			// Example: a length of 100 with 60 already received leaves 40. A buffer with 50 bytes
			// from the offset counts 40, moves the offset by 40 and finishes, leaving 10 bytes
			// unconsumed.
			int remainRead = contentLength - chunkedReceived;
			if (remainRead > 0) {
				if (toRead < remainRead) {
					addChunkReceived(toRead);
					// State 6 means a length-delimited body is still incomplete; later calls come
					// back here through parse.
					setStateAndRecord((byte) 6);
					startOffset = length;
				} else {
					int readLength = remainRead;
					addChunkReceived(readLength);
					startOffset += readLength;
					setStateAndRecord((byte) -1);
				}
			}
		}
		return startOffset;
	}

	/**
	 * 获取 chunked 的 length （ps：长度是base16的，例如"a" 是10）
	 *
	 * @param chunkedLengthBytes chunked length 的字节数组
	 * @return base16 的 chunked length 的 int 类型长度
	 */
	private static int parseChunkSize(byte[] chunkedLengthBytes) {
		int chunkedLength = 0;
		if (chunkedLengthBytes == null) {
			ActivityHandler.logNetError("chunkedLengthBytes is null!!");
			return chunkedLength;
		}
		try {
			chunkedLength = Integer.parseInt(new String(chunkedLengthBytes), 16);
		} catch (Exception e) {
			ActivityHandler.logNetError("convert chunked size error" + e);
			e.printStackTrace();
		}
		return chunkedLength;
	}

	@Override
	public final int parse(byte[] data) {
		// Returns the offset where parsing stopped; bytes past it are not consumed by this
		// message.
		int startOffset = 0;
		if (data == null) {
			return startOffset;
		}
		int end = data.length;
		while (startOffset < end && !isFinished()) {
			switch (getState()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// 解析 header，查找 \r\n\r\n
				byte b;
				// Header states: any byte other than CR or LF gives 1, CR in 1 gives 2, LF in 2
				// gives 3, CR in 3 gives 4 and LF in 4 gives 5. So only CRLFCRLF ends the header
				// block, and a CR or LF out of this order leaves the state unchanged.
				while (startOffset < end) {
					b = data[startOffset];
					startOffset++;
					if (b == HttpUtils.crlf[0]) {
						if (getState() == 1) {
							setStateAndRecord((byte) 2);
						} else if (getState() == 3) {
							setStateAndRecord((byte) 4);
						}
					} else if (b == HttpUtils.crlf[1]) {
						if (getState() == 2) {
							setStateAndRecord((byte) 3);
						} else if (getState() == 4) {
							setStateAndRecord((byte) 5);
							// 首次找到 \r\n\r\n 说明到了 body 段，可以进行 content-length 的获取了
							responseBuffer.appendBytes(data, startOffset);
							String[] headers = responseBuffer.getString().split("\r\n");
							parseFirstLine(headers[0]);
							if (headers != null && headers.length > 1) {
								for (int k = 1; k < headers.length; k++) {
									// Header lines are trimmed and lowercased, so names and values
									// are compared in lower case.
									String kv = headers[k].trim().toLowerCase();
									if (kv.startsWith("host")) {
										String host = null;
										if (kv != null) {
											// "host: a.b:8080" splits into three parts and is
											// rejoined as "a.b:8080". With more colons than that,
											// only the first two value parts are kept.
											String[] hostHeader = kv.split(":");
											if (hostHeader.length == 2) {
												host = hostHeader[1].trim();
											} else if (hostHeader.length >= 3) {
												host = hostHeader[1].trim() + ":" + hostHeader[2].trim();
											}
										}
										onHostHeader(host);
									} else if (kv.startsWith("content-length")) {
										// setContentLength ignores 0, so a later header that
										// parses to 0 keeps an earlier length.
										setContentLength(parseContentLength(kv));
									} else if (kv.startsWith("cl:")) {
										setContentLength(parseContentLength(kv));
									} else if (kv.startsWith("transfer-encoding")) {
										String encoding = extractHeaderValue(kv);
										if (encoding != null) {
											// Any transfer-encoding value other than "chunked"
											// sets chunked back to false.
											chunked = encoding.equalsIgnoreCase("chunked");
										}
									} else if (kv.startsWith("Connection")) {
										String connection = extractHeaderValue(kv);
										if (connection != null) {
											if (connection.contains("close")) {

											}
										}
									} else if (kv.startsWith("trailer")) {
										String trailer = extractHeaderValue(kv);
										if (!AgentUtils.isBlank(trailer)) {
											this.trailer = true;
										}
									}
								}
							} else {
								ActivityHandler.logNetError(" 请求头异常! " + headers);
							}
							// A body is read only when a length or chunked encoding was declared
							// and the session's last queued transfer is not a HEAD request.
							// parseChunkedBody then continues on the same buffer.
							if ((chunked || contentLength > 0) && !isHeadRequest()) {
								startOffset = parseChunkedBody(data, startOffset);
								break;
							}
							// When there is no body, leftover bytes in a response are logged and
							// consumed so the message ends here. For a request they are left past
							// the returned offset.
							if (end > startOffset && this instanceof HttpResponseData) {
								byte[] ghost = new byte[end - startOffset];
								System.arraycopy(data, startOffset, ghost, 0, ghost.length);
								startOffset = data.length;
								ActivityHandler.logNetError("HttpTransferData--------------响应数据中有脏数据,丢弃该buffer中剩余的字节大小:" + ghost.length + "---->内容:"
										+ new String(ghost));
							}
							setStateAndRecord((byte) -1);
							break;
						}
					} else {
						setStateAndRecord((byte) 1);
					}
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// Body states resume through parseChunkedBody on each later call until it sets -1.
				startOffset = parseChunkedBody(data, startOffset);
				break;
			default:
				break;
			}
		}
		// While the header block is still open at the end of this buffer, the bytes are kept so
		// that the header text is complete when CRLFCRLF arrives in a later call.
		if (!isFinished()) {
			if (getState() < 5) {
				// 缓存 header 段，便于稍后解析
				responseBuffer.appendBytes(data, startOffset);
			}
		}
		return startOffset;
	}

	/**
	 * 解析到 Host 头时会调用
	 *
	 * @param host Host 头的值
	 */
	public void onHostHeader(String host) {

	}

	private void setContentLength(int contentLength) {
		// Zero is treated as absent, so it never overwrites a length that is already set.
		if (contentLength == 0) {
			// ignore
		} else {
			this.contentLength = contentLength;
		}
	}

	private void addChunkReceived(int readLen) {
		chunkedReceived += readLen;
	}

	/**
	 * 设置响应码
	 *
	 * @param rspCode 响应码
	 */
	public final void setResponseCode(int rspCode) {
		this.responseCode = rspCode;
	}

	@Override
	public final int getResponseCode() {
		return this.responseCode;
	}

	@Override
	public final String getBody() {
		// Returns the buffered header text, cut to its first 8192 bytes and decoded with the
		// platform default charset, or "" when nothing was buffered.
		if (responseBuffer.getBytes() == null) {
			return "";
		} else {
			byte[] body = responseBuffer.getBytes();
			if (body.length > 8192) {
				byte[] realBody = new byte[8192];
				System.arraycopy(body, 0, realBody, 0, realBody.length);
				body = realBody;
			}
			return new String(body);
		}
	}

	public final TcpSession getOwner() {
		return owner;
	}

	/**
	 * 解析首行
	 *
	 * @param fline 首行
	 */
	public abstract void parseFirstLine(String fline);
}
