/*
 * Holds one recorded request: host, resolved IP, port, full URL and start time in microseconds
 * since launch, as built by UrlFormatter.collectReqInfo. The match methods there compare these
 * values against a later lookup and set the matched flag once this record has been paired.
 */
package com.ixreza.httpcache;

/***
 * 保存请求地址和合成URL相关信息
 */
public final class HttpReqInfo {

	private boolean matched = false;

	private String host;

	private String targetIp;

	private int targetPort;

	private String reqUrl;

	private long startTimeUs;

	public HttpReqInfo(final String host, final String targetIp,
			final int targetPort, final String reqUrl, final long startTimeUs) {
		this.host = host;
		this.targetIp = targetIp;
		this.targetPort = targetPort;
		this.reqUrl = reqUrl;
		this.startTimeUs = startTimeUs;
		this.matched = false;
	}

	public final String getHost() {
		return host;
	}

	public final String getTargetIp() {
		return targetIp;
	}

	public final int getTargetPort() {
		return targetPort;
	}

	/**
	 * A null URL reads as an empty string, so callers of this getter never get null.
	 */
	public final String getReqUrl() {
		if (reqUrl == null) {
			return "";
		}
		return reqUrl;
	}

	public final long getStartTimeUs() {
		return startTimeUs;
	}

	public final boolean isMatched() {
		return matched;
	}

	public final void setMatched(boolean matched) {
		this.matched = true;
	}

	@Override
	public final String toString() {
		return "HttpReqInfo [mHost=" + host + ", mTargetIp=" + targetIp
				+ ", mTargetPort=" + targetPort + ", mReqUrl=" + reqUrl
				+ ", mStartReqTimeUs=" + startTimeUs + ", mMatched=" + matched
				+ "]";
	}

}
