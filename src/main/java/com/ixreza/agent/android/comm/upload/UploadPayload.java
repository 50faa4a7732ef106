/*
 * Holds one upload message's topic, target URL and body bytes. The array is stored and returned as
 * given, and a null body reports a length of 0.
 */
package com.ixreza.agent.android.comm.upload;

/**
 * 真正要请求的消息。
 */
public class UploadPayload {

	private String topic;
	private String url;
	private byte[] body;
	
	public UploadPayload(String topic, String url, byte[] body) {
		this.topic = topic;
		this.url = url;
		this.body = body;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getTopic() {
		return topic;
	}
	
	public byte[] getBody() {
		return body;
	}
	
	public int getBodyLength() {
		return body == null ? 0 : body.length;
	}
	
}
