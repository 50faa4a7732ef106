/*
 * Resolves one host name to its IP address text for UrlFormatter.collectReqInfo, which runs it on
 * a ResultThread; a failed lookup is logged through the owner's logger and yields null.
 */
package com.ixreza.httpcache;

import com.ixreza.agent.android.util.ResultTask;

import java.net.InetAddress;

/***
 * 解析IP任务
 */
final class HostAddressTask implements ResultTask {

	private UrlFormatter owner = null;

	private String hostname = null;

	HostAddressTask(UrlFormatter owner, String hostname) {
		this.owner = owner;
		this.hostname = hostname;
	}

	@Override
	public final Object compute() {
		String ret = null;
		try {
			ret = InetAddress.getByName(hostname).getHostAddress();
		} catch (Exception e) {
			owner.logger.error("Exception getHostAddressAsync", e);
		}
		return ret;
	}
}
