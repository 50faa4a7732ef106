/*
 * Pairs later lookups, made by host or by IP and port with a start time, with the full URL of an
 * earlier recorded request. collectFromUrl and collectReqInfo resolve the host and store an
 * HttpReqInfo stamped in microseconds since launch. matchByUrl and matchByTarget take the oldest
 * fitting unmatched record and remove it, and removeExpired drops stale ones.
 */
package com.ixreza.httpcache;

import android.os.Looper;
import android.os.SystemClock;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.util.ResultThread;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
/***
 * 缓存，用于解决多域名情况下不能关联到具体URL请求信息问题
 */
public final class UrlFormatter {

	Logger logger = null;

	/**
	 * Records stay in insertion order, so the match methods meet the oldest one first; they lock
	 * the list itself while iterating, while add, clear and removeExpired lock this object.
	 */
	private List<HttpReqInfo> reqInfos = null;

	private List<String> urls = null;

	UrlFormatter(byte ignored) {
		this();
	}

	private UrlFormatter() {
		logger = LogManager.getLogger();
		reqInfos = Collections
				.synchronizedList(new ArrayList<HttpReqInfo>());
		urls = new ArrayList<String>();
	}

	public static UrlFormatter getInstance() {
		return UrlCacheHolder.instance;
	}

	private void addUrl(final String url) {
		synchronized (urls) {
			if (!urls.contains(url)) {
				urls.add(url);
				if (AgentConfig.getInstance().configLoaded.get()) {
					logger.info("add url: " + url);
				}
			}
		}
	}

	public final List<String> getUrls() {
		return urls;
	}

	public final void removeUrls(final List<String> urlsRemoved) {
		synchronized (urls) {
			if (urls.size() > 0 && urlsRemoved != null
					&& !urlsRemoved.isEmpty()) {
				urls.removeAll(urlsRemoved);
			}
		}
	}

	public final void clearUrls() {
		synchronized (urls) {
			if (!urls.isEmpty()) {
				urls.clear();
			}
		}
	}

	private synchronized void addReqInfo(final HttpReqInfo mReqInfo) {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("add NetUrl:" + mReqInfo);
		}
		reqInfos.add(mReqInfo);
	}

	/**
	 * 清理缓存资料
	 */
	public final synchronized void clearReqInfos() {
		reqInfos.clear();
	}

	/**
	 * 删除缓存中过期记录（缓存120秒）
	 */
	public final synchronized void removeExpired() {
		try {
			// Gives uptime since launch in microseconds, the unit of stored start times: at 200 s
			// it is 200000000, so a record stamped 50000000 is 150000000 old and is removed.
			long cur = SystemClock.uptimeMillis()
					- AgentConfig.getInstance().getLaunchUptime();
			cur *= 1000;
			List<HttpReqInfo> tmp = new ArrayList<HttpReqInfo>();
			for (HttpReqInfo req : reqInfos) {
				if (cur - req.getStartTimeUs() > 120000000) {
					tmp.add(req);
				}
			}
			reqInfos.removeAll(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过域名匹配
	 * 
	 * @param startTime
	 *            时间：微秒
	 * @return 无匹配时，直接返回host
	 */
	public final String matchByUrl(final String host, final long startTime) {
		String ret = host;
		// Takes the first unmatched record for this host stamped strictly before startTime;
		// without one the host is returned unchanged.
		synchronized (reqInfos) {
		for (HttpReqInfo req : reqInfos) {
			if (req.isMatched()
					|| startTime <= req.getStartTimeUs()
					|| !host.equals(req.getHost())) {
				continue;
			} else {
				req.setMatched(true);
				ret = req.getReqUrl();
				reqInfos.remove(req);
				break;
			}
		}
		}
		return ret;
	}

	/**
	 * 通过ip和端口匹配
	 * 
	 * @param startTime
	 *            时间：微秒
	 */
	public final String matchByTarget(final String host, final String ip,
			final int port, final long startTime) {
		String ret = host;
		synchronized (reqInfos) {
		for (HttpReqInfo req : reqInfos) {
			if (req.isMatched()) {
				continue;
			} else {
				// Fits only a record stamped less than 30000000 µs before startTime with the same
				// IP and port; startTime 45000000 fits a stamp of 20000000 but not one of
				// 10000000.
				long delta = startTime - req.getStartTimeUs();
				if (delta > 0 && delta < 30000000
						&& ip.equals(req.getTargetIp())
						&& req.getTargetPort() == port) {
					req.setMatched(true);
					ret = req.getReqUrl();
					reqInfos.remove(req);
					return ret;
				}
			}
		}
		}
		// With no match the host, or the IP if the host is null or blank, gets ":port" unless it
		// already holds a colon, so example.com on 443 gives example.com:443.
		if (ret == null || ret.trim().length() == 0) {
			ret = ip;
		}
		if (!ret.contains(":")) {
			ret += ":" + port;
		}
		return ret;
	}

	public final String collectFromUrl(URL url, long startTimeMs) {
		String ret = "";
		try {
			// The URL is decoded, stripped of all whitespace and has its braces escaped before
			// reparsing. Only scheme, host, path and query enter the new URI, so collectReqInfo
			// sees no port and picks one by scheme.
			final String addr = URLDecoder.decode(url.toString())
					.replaceAll("\\s*", "").replaceAll("\\{", "%7B")
					.replaceAll("\\}", "%7D");
			URL uri = new URL(addr);
			URI newURI = new URI(uri.getProtocol(), uri.getHost(),
					uri.getPath(), uri.getQuery(), null);
			ret = collectReqInfo(newURI, startTimeMs);
		} catch (Exception e) {
			logger.error("Exception collectHttpReqInfo", e);
		}
		return ret;
	}

	public final String collectReqInfo(URI uri, long startTimeMs) {
		// A stopped agent drops all cached records and URLs and records nothing; with reporting
		// off nothing is recorded either.
		if (!Agent.isNullAgentImpl()) {
			if (((AgentImpl) Agent.getImpl()).isStopped()) {
				clearReqInfos();
				removeUrls(getUrls());
				return "";
			}
		}
		if (!AgentConfig.getInstance().isReportingEnabled()) {
			return "";
		}
		String ip = "";
		String host = "";
		String url = "";
		int port = -1;
		// 设置默认时间
		if (startTimeMs == 0) {
			startTimeMs = SystemClock.uptimeMillis()
					- AgentConfig.getInstance().getLaunchUptime();
		}
		try {
			url = uri.toString();
			host = uri.getHost();
			port = uri.getPort();
			if (port == -1) {
				if ("https".equals(uri.getScheme())) {
					port = 443;
				} else {
					port = 80;
				}
			}
			// Off the main thread the name is resolved directly; on it, HostAddressTask runs on a
			// ResultThread and the IP stays null if no result comes back.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ip = InetAddress.getByName(host).getHostAddress();
			} else {
				ResultThread mResultThread = new ResultThread(4000,
						new HostAddressTask(this, host));
				mResultThread.startAndWait();
				Object quciResult = mResultThread.getResult();
				ip = quciResult != null ? (String) quciResult : null;
			}
		} catch (Exception e) {
			logger.error("Exception collectHttpReqInfo", e);
		}
		long startTimeUs = (long) startTimeMs * 1000;
		addUrl(url);
		HttpReqInfo mReqInfo = new HttpReqInfo(host, ip, port, url,
				startTimeUs);
		addReqInfo(mReqInfo);
		url = mReqInfo.getReqUrl();

		return url;
	}
}
