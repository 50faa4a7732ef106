package com.ixreza.netcapture;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.comm.data.NetStateInfoBean;
import com.ixreza.agent.android.comm.data.WebViewInfoBean;
import com.ixreza.agent.android.comm.data.WebviewPerformanceTiming;
import com.ixreza.agent.android.comm.data.WebviewResourceBean;
import com.ixreza.agent.android.comm.data.XhrDataBean;
import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentException;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.webview.ErrorRecord;
import com.ixreza.agent.android.webview.WebviewCollector;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;
import com.ixreza.device.DeviceInfo2;
import com.ixreza.report.ReportRecord;
import com.ixreza.flutter.FlutterBridge;
import com.ixreza.flutter.FlutterNetData;
import com.ixreza.http.HttpRequestData;
import com.ixreza.http.HttpResponseData;
import com.ixreza.http2.Http2Stream;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.log.LogManager;
import com.ixreza.net.format.DnsEventData;
import com.ixreza.net.format.NetJniUtil;
import com.ixreza.net.format.SocketEventData;
import com.ixreza.base.BaseRecord;
import com.ixreza.netdata.HeaderUtil;
import com.ixreza.netdata.NetStateSnapshot;
import com.ixreza.websocket.ErrorEvent;
import com.ixreza.websocket.SslInfo;
import com.ixreza.tcp.TcpSession;
import com.ixreza.transfer.TransferData;
import com.ixreza.httpcache.UrlFormatter;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收集网络数据
 */
public final class NetCollector extends BaseModule {
    /**
     * Tag passed to logger.error when stop, initHook or logSoVersion log a caught exception.
     */
    private String logTag = "WiseAPMSDK-NC";

    /**
     * Shared handler taken from NetDataHandlerHolder.instance. stop stops it and sets this field
     * to null, and start fetches it again before starting it. The static report methods and
     * collectNetResults use NetDataHandlerHolder.instance directly, not this field.
     */
    private NetDataHandler netCore;
    /**
     * Native bridge. While the hook is off, initHook replaces it with a fresh instance on each
     * attempt. Later it serves getSoVersion, the CNAME lookups in getCnameList and the clearing
     * done in stop.
     */
    private NetJniUtil netJniUtil;
    /**
     * Set once the native init returns 0, and also by the two start branches that skip native
     * init, so isHookEnabled reads true in those cases too; stop clears it.
     */
    private AtomicBoolean hookEnabled = new AtomicBoolean(false);

    /**
     * Becomes true when applyDnsInfo finds webviewResourceNames already holding 50 URLs. While it
     * is true, WebView resources, page infos, XHRs and errors outside the always-reported secure
     * schemes are no longer added. stop empties the name set but leaves this flag as it is.
     */
    private AtomicBoolean webviewResourceSetFull = new AtomicBoolean(false);
    /**
     * URLs of natively captured requests that applyDnsInfo classified as WebView traffic. The fill
     * methods skip non-secure WebView, XHR and error entries whose URL is in here, so one request
     * is not reported from both the native capture and the page's JavaScript data.
     */
    private Set<String> webviewResourceNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Maps a host, port stripped, to its resolved IP text; resolveIpAndPort fills it and stop
     * empties it. getCnameList only asks the native layer about hosts already present here, so it
     * only finds CNAMEs after a resolveIpAndPort call for the same host.
     */
    private Map<String, String> domainIpCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Keys (local port plus socket id) of open sessions that collectNetResults already turned into
     * error results, so a long-lived failed session yields one error result instead of one per
     * collection; stop clears it.
     */
    private Map<Long, Boolean> tcpErrReported = Collections.synchronizedMap(new HashMap<Long, Boolean>());

    /**
     * Creates the native bridge with the configured ptrace setting and binds to the shared
     * handler; no native init happens until start.
     */
    public NetCollector(AgentImpl impl) {
        super(impl);
        // NetJniUtil is built here with the same ptrace flag that initHook uses when it rebuilds
        // it.
        netJniUtil = new NetJniUtil(AgentConfig.getInstance().isPtraceEnabled());
        netCore = NetDataHandlerHolder.instance;
    }

    /**
     * 开始
     */
    public final boolean start() {
        // This debug line is only written once configLoaded is true; the same guard wraps most of
        // the log calls below.
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("Net started...isCollectorStarted == " + running);
        }
        // Locking on this makes concurrent start calls perform the init once. running, inherited
        // from BaseModule, only becomes true when the handler actually starts.
        synchronized (this) {
            if (!running) {
                boolean loadSo = true;

                // With CustomerFlags.disableHookOnSamsung set and Build.BRAND matching the checked
                // prefix, native init is skipped but hookEnabled is set. loadSo stays false, so
                // the handler is not started and running stays false.
                if (CustomerFlags.disableHookOnSamsung && Build.BRAND.startsWith("samsung")) {
                    hookEnabled.getAndSet(true);
                    loadSo = false;
                } else {

                    // With AgentConfig.enabled on API level 30 or higher, the build properties are
                    // stored through EventStore.saveCrash and native init is skipped the same way:
                    // hookEnabled is true, the handler is not started, and running is false.
                    if (AgentConfig.enabled && Build.VERSION.SDK_INT >= 30) {
                        String buildProp = "BRAND:" + Build.BRAND + ", HARDWARE:" + Build.HARDWARE + "FINGERPRINT:" + Build.FINGERPRINT
                                + ", radioVersion:" + Build.getRadioVersion();
                        EventStore.saveCrash("KYSDK", "initNetwork", "buildProp:" + buildProp);
                        hookEnabled.getAndSet(true);
                        loadSo = false;
                    } else {

                        // initHook returns false on a non-zero native result or on any throwable.
                        // In that case the failure is logged, a message is posted,
                        // agentConfig.onInitFailed runs and the handler is not started. The so
                        // version is logged on both outcomes.
                        if (!initHook(2)) {
                            logSoVersion();
                            LogManager.getLogger().error("IxreZaAgent initialize net hook exception!");
                            AgentUtils.postMessage("SDK启动失败\nso初始化异常");
                            agentConfig.onInitFailed();
                            loadSo = false;
                        } else {
                            logSoVersion();
                        }

                    }
                }

                // Only a successful native init reaches this point. netCore is null after an
                // earlier stop, so it is fetched again from the holder before start is called.
                if (loadSo) {
                    if (netCore == null)
                        netCore = NetDataHandlerHolder.instance;
                    netCore.start();
                    running = true;
                }
            }
            // Every path returns false, including a successful start, so callers cannot read
            // success from the return value; isHookEnabled and running carry the state.
            return false;
        }
    }

    /**
     * 停止
     */
    public final boolean stop() {
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("Net stopped...");
        }
        // All teardown runs inside one try, so an exception in any step is logged and running is
        // still reset to false below.
        try {
            if (netCore != null) {
                // The handler is stopped and the reference dropped; a later start fetches it again
                // from NetDataHandlerHolder.
                netCore.stop();
                netCore = null;
            }
            // Resets MimeTypeUtil, then empties the WebView name set and the host-to-IP cache, so
            // a restarted collector deduplicates and resolves from scratch.
            MimeTypeUtil.reset();
            if (webviewResourceNames != null) {
                webviewResourceNames.clear();
            }
            if (domainIpCache != null) {
                domainIpCache.clear();
            }
            // Native teardown runs only while the hook is on. hookEnabled is cleared first, then
            // the native call is made, and then the buffered DNS and socket messages are cleared.
            if (netJniUtil != null && hookEnabled.get()) {
                hookEnabled.getAndSet(false);
                netJniUtil.A73B6E14A665E8A0757D352AB7D5CD06();
                if (AgentConfig.getInstance().configLoaded.get()) {
                    logger.debug("disable capture, clear net data");
                }
                netJniUtil.clearDnsMsg();
                netJniUtil.clearSocketMsg();
            }
            // Cleared again unconditionally so the flag is false after stop even when the branch
            // above was skipped. The reported-error keys are dropped so a restarted collector can
            // report those sessions again.
            hookEnabled.getAndSet(false);
            tcpErrReported.clear();
        } catch (Exception e) {
            logger.error(logTag, e);
        }
        running = false;
        // stop always returns true; exceptions inside the try are only logged.
        return true;
    }

    /**
     * True after a successful initHook and after the start branches that skip native loading,
     * until stop runs.
     */
    public final boolean isHookEnabled() {
        return hookEnabled.get();
    }

    /**
     * 初始化Hook
     *
     * @param mode 选择mode
     */
    private boolean initHook(int mode) {
        boolean success = false;
        try {
            // A native init is tried only while the hook is off, each time with a fresh
            // NetJniUtil. If the hook is already on, the method returns true without calling
            // native code.
            if (!hookEnabled.get()) {
                netJniUtil = new NetJniUtil(AgentConfig.getInstance().isPtraceEnabled());
                // A result of 0 means success. Any other result calls onInitFailed, clears the
                // flag and throws AgentException; the catch below logs it, so the method returns
                // false instead of propagating.
                int res = netJniUtil.DB559E062E10D35448AC161EE6542097(agentConfig.getContext(), 2);
                if (res == 0) {
                    hookEnabled.getAndSet(true);
                } else {
                    agentConfig.onInitFailed();
                    hookEnabled.getAndSet(false);
                    AgentConfig.sink.info("IxreZaAgent 832 check unkown exception");
                    throw new AgentException("IxreZaAgent 832 check unkown exception");
                }
            }
            // Mirrors the flag, so the fresh-success path and the already-enabled path both report
            // true.
            success = hookEnabled.get();
        } catch (Throwable t) {
            logger.error(logTag, t);
        }

        return success;
    }

    /**
     * 记录so版本号
     */
    private void logSoVersion() {
        // Throwable is caught because getSoVersion is a native call; errors from it, linkage
        // errors included, are logged instead of propagating into start.
        try {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.debug("so version " + netJniUtil.getSoVersion());
            }
        } catch (Throwable t) {
            logger.error("Maybe old so?");
            logger.error(logTag, t);
        }

    }

    /**
     * 记录DNS请求事件
     */
    public static boolean reportDnsEvent(DnsEventData dnsEventData) {
        // The event is dropped when reporting is disabled or the event is null. A background event
        // is flagged, and it is dropped once getBackgroundDuration exceeds 1800 * 1000
        // (1,800,000). Otherwise the handler's post result is returned.
        if (AgentConfig.getInstance().isReportingEnabled() && dnsEventData != null) {
            if (ActivityListeners.isBackground()) {
                dnsEventData.setBackground(true);

                if (ActivityListeners.getBackgroundDuration() > 1800 * 1000) {
                    return false;
                }
            }
            // Posts through NetDataHandlerHolder.instance rather than the netCore field, so it
            // does not depend on this collector's field being set.
            return NetDataHandlerHolder.instance.postDnsEvent(dnsEventData);
        }

        return false;
    }


    /**
     * 记录Socket请求事件
     */
    public static boolean reportSocketEvent(SocketEventData socketEventData) {
        // Same rules as reportDnsEvent. Disabled reporting or a null event drops it, and
        // background events are flagged and dropped past 1,800,000 of background duration;
        // otherwise the handler's post result is returned.
        if (AgentConfig.getInstance().isReportingEnabled() && socketEventData != null) {
            if (ActivityListeners.isBackground()) {
                socketEventData.setBackground(true);

                if (ActivityListeners.getBackgroundDuration() > 1800 * 1000) {
                    return false;
                }
            }

            return NetDataHandlerHolder.instance.postSocketEvent(socketEventData);
        }

        return false;
    }

    /**
     * Only removes queued DNS messages from the shared handler; hook state and running are not
     * touched.
     */
    public static void pauseCapture() {
        NetDataHandlerHolder.instance.removeDnsMessages();
    }

    /**
     * Only removes queued socket messages from the shared handler; it does not bring back anything
     * that pauseCapture removed.
     */
    public static void resumeCapture() {
        NetDataHandlerHolder.instance.removeSocketMessages();
    }

    /**
     * Synchronized so two collections never interleave over the shared record list. Records are
     * read from the handler, filtered and converted, then removed in two batches: waitRemoves
     * right after the first pass and waitRemoves2 at the end. Records in neither batch stay in the
     * list for the next call, such as unstarted sessions or DNS records missing data.
     */
    public final synchronized List<NetResultBean> collectNetResults() {
        // Expired URLs are pruned from UrlFormatter before any matching against it.
        UrlFormatter.getInstance().removeExpired();
        // Current time in microseconds relative to the handler start, the same scale as session
        // start times. For example, uptime 5,000 ms with a handler start of 2,000,000 µs gives
        // 3,000,000.
        long currentTimeUs = SystemClock.uptimeMillis() * 1000L - NetDataHandlerHolder.instance.getStartTime();
        List<NetResultBean> netResults = new ArrayList<NetResultBean>();
        // The shared list holds DNS records (type 1, ReportRecord) and TCP sessions (type 2,
        // TcpSession). This same list is later locked and shrunk with removeAll.
        List<BaseRecord> tcpSessions = NetDataHandlerHolder.instance.getRecords();
        // With no native records, only the WebviewCollector data is appended.
        if (tcpSessions == null || tcpSessions.isEmpty()) {
            fillWebviewResults(netResults);
            return netResults;
        }
        // Consumed DNS and TCP records, dropped at the very end once every result has been built.
        List<BaseRecord> waitRemoves2 = new ArrayList<BaseRecord>();
        // Inactive and self-traffic records, removed as soon as the first pass ends.
        List<BaseRecord> waitRemoves = new ArrayList<BaseRecord>();
        // Sessions whose result is built from session-level data in the error loop below.
        List<TcpSession> tcpErrSessions = new ArrayList<TcpSession>();
        // Sessions that produced request results in this call. The error loop skips any error
        // session to the same target that started within 1 s of one of these.
        List<TcpSession> foundRecords = new ArrayList<TcpSession>();
        // Successful DNS records keyed by start time and ordered by DescendingLongComparator;
        // findDnsSession returns the first entry in that order that fits a TCP session.
        Map<Long, ReportRecord> dnsSessions = new TreeMap<Long, ReportRecord>(new DescendingLongComparator(this));
        // URLs known to UrlFormatter. applyDnsInfo marks a result native when its decoded URL is
        // in this list, and WebView otherwise.
        final List<String> currentUrlArray = UrlFormatter.getInstance().getUrls();
        // URLs that applyDnsInfo classified as WebView; they are removed from UrlFormatter once
        // all sessions are processed.
        List<String> lastReqUrlArray = new ArrayList<String>();
        List<TcpSession> tcp2BuildNetResult = new ArrayList<TcpSession>();
        // Per host, the DNS record currently kept; it decides which duplicates go to waitRemoves2.
        Map<String, ReportRecord> lastFoundDomainsForReq = new HashMap<String, ReportRecord>();
        // Scratch index list handed to every applyDnsInfo call, which clears it before use.
        List<Integer> needRemoveIndex = new ArrayList<Integer>();
        for (int i = 0, l = tcpSessions.size(); i < l; i++) {
            final BaseRecord session = tcpSessions.get(i);
            boolean needRemove = false;
            if (session != null) {
                // Inactive records are dropped here, including those deactivated during an earlier
                // call.
                if (!session.isActive()) {
                    needRemove = true;
                } else if (!CustomerFlags.keepSelfRequests) {
                    // A DNS record is dropped when its domain equals the upload or config host, or
                    // contains no dot at all, e.g. "localhost".
                    if (session.getType() == 1) {
                        ReportRecord reportRecord = (ReportRecord) session;
                        String domain = reportRecord.getDomain();
                        if (!AgentUtils.isBlank(domain) && (AgentConfig.getUploadHost().equals(domain)
                                || AgentConfig.getConfigHost().equals(domain)
                                || !domain.contains("."))) {
                            logger.debug("Remove record, domain : " + domain);
                            needRemove = true;
                        }
                    } else {
                        // Every record whose type is not 1 is treated as a TcpSession here.
                        TcpSession tcpSession = (TcpSession) session;
                        if (tcpSession.isSelfRequest()) {
                            needRemove = true;
                        } else {
                            String hostName = tcpSession.getHostName();
                            if (hostName != null && hostName.length() > 0) {
                                // Dropped when the host name equals the upload or config host,
                                // appears in any of the three address lists, or contains no dot.
                                if (AgentConfig.getUploadHost().equals(hostName)
                                        || AgentConfig.getConfigHost().equals(hostName)
                                        || AgentConfig.getConfigAddresses().contains(hostName)
                                        || AgentConfig.getUploadAddresses().contains(hostName)
                                        || AgentConfig.getTcpPingAddresses().contains(hostName)
                                        || !hostName.contains(".")) {
                                    logger.debug("Remove record, hostname : " + hostName);
                                    needRemove = true;
                                } else if (!hostName.contains(":")) {
                                    String hostPort = hostName + ":" + tcpSession.getTargetPort();
                                    if (AgentConfig.getConfigAddresses().contains(hostPort)
                                            || AgentConfig.getUploadAddresses().contains(hostPort)
                                            || AgentConfig.getTcpPingAddresses().contains(hostPort)) {
                                        logger.debug("Remove record, hostname and targetPort : " + hostPort);
                                        needRemove = true;
                                    }
                                }
                            }

                            if (!needRemove) {
                                String ipPort = tcpSession.getTargetIp() + ":" + tcpSession.getTargetPort();
                                if (AgentConfig.getConfigAddresses().contains(ipPort)
                                        || AgentConfig.getUploadAddresses().contains(ipPort)
                                        || AgentConfig.getTcpPingAddresses().contains(ipPort)) {
                                    logger.debug("Remove record, targetIp and targetPort : " + ipPort);
                                    needRemove = true;
                                }
                            }
                        }
                    }
                }
            }

            // Dropped records join the first removal batch and are not converted.
            if (needRemove) {
                waitRemoves.add(session);
                continue;
            }

            // A DNS record with a positive error code becomes a failed result of its own, without
            // a socket.
            if (session.getType() == 1) {
                ReportRecord reportRecord = (ReportRecord) session;
                if (reportRecord.getErrorCode() > 0) {
                    NetResultBean netResultBean = null;
                    if (reportRecord != null && reportRecord.getDomain() != null) {
                        netResultBean = new NetResultBean();
                        // The URL is matched in UrlFormatter by domain and record start time, then
                        // any IP in it is swapped back to a host using the configured header map.
                        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(
                                UrlFormatter.getInstance().matchByUrl(reportRecord.getDomain(), reportRecord.getStartTime()),
                                AgentConfig.getInstance().getHeaders());
                        netResultBean.mDnsTimeUs = (int) reportRecord.getDnsTime();
                        netResultBean.mConnectTimeUs = (int) reportRecord.getDnsTime();
                        // The record's error code goes through ActivityHandler.mapHttpStatus with
                        // 659 as the second argument, while mSubErrorId below keeps the raw code.
                        netResultBean.mErrorId = ActivityHandler.mapHttpStatus(reportRecord.getErrorCode(), 659);
                        List<String> cnameArray = reportRecord.getCnameList();
                        // Last entry of the CNAME chain, or null when the list is null or empty;
                        // the same list object is stored as mCNameArray.
                        netResultBean.mLastCName = cnameArray == null || cnameArray.isEmpty() ? null : cnameArray.get(cnameArray.size() - 1);
                        netResultBean.mCNameArray = cnameArray;
                        netResultBean.mIsWebview = false;

                        // A blank URL still gets protocol 1; otherwise the scheme decides, with 7
                        // for unknown schemes.
                        if (AgentUtils.isBlank(netResultBean.mRequestUrl)) {
                            netResultBean.mProtocolType = 1;
                        } else {
                            netResultBean.mProtocolType = getProtocolType(netResultBean.mRequestUrl);
                        }
                        // The record's own network snapshot is preferred; without one, the
                        // persisted current state is used.
                        if (reportRecord.getNetState() != null) {
                            NetStateInfoBean netStateInfoBean = new NetStateInfoBean();
                            netStateInfoBean.mAccessMode = DeviceInfo2.getNetTypeFromApn(reportRecord.getNetState().getAccessType());
                            netStateInfoBean.mNetType = reportRecord.getNetState().getNetType();
                            netStateInfoBean.mSignal = reportRecord.getNetState().getSignal();
                            netResultBean.mNetStateInfo = netStateInfoBean;
                        } else
                            netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
                        // A fresh bean always has mStartTimeUs 0, so the record start time is
                        // taken here.
                        if (netResultBean.mStartTimeUs == 0) {
                            netResultBean.mStartTimeUs = reportRecord.getStartTime();
                        }
                        netResultBean.mEndTimeUs = reportRecord.getEndTime();
                        netResultBean.mSubErrorId = reportRecord.getErrorCode();
                        netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
                        netResultBean.mMemberId = DeviceInfo2.getMemberId();
                        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

                        // The background flag comes from the record, which reportDnsEvent set when
                        // the event arrived in the background.
                        netResultBean.mIsBackground = reportRecord.isBackground();
                        // No socket exists for a failed lookup, so the socket fields are zeroed
                        // and the target IP is the text "0".
                        netResultBean.mSocketId = 0;
                        netResultBean.mLocalIp = 0;
                        netResultBean.mLocalPort = 0;
                        netResultBean.mTargetIp6 = "0";
                        netResultBean.mTargetPort = 0;
                        // Deactivating the record here makes the isActive check below true, so
                        // every converted DNS error is queued in waitRemoves2 and reported once.
                        reportRecord.setActive(false);
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            logger.debug("NetResult {" +
                                    "dns error, netId='" + netResultBean.mSocketId + '\'' +
                                    " activityName='" + netResultBean.mStartTimeUs + '\'' +
                                    " endTime='" + netResultBean.mEndTimeUs + '\'' +
                                    " dns='" + netResultBean.mDnsTimeUs + '\'' +
                                    " errId='" + netResultBean.mErrorId + '\'' +
                                    " devState='' }");
                        }
                    }

                    // netResultBean is null only when the record has no domain; such an error
                    // record is neither reported nor removed in this pass.
                    if (netResultBean != null) {
                        netResults.add(netResultBean);
                        if (!reportRecord.isActive()) {
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                logger.info("dns error and remove dns session domain:" + reportRecord.getDomain());
                            }
                            waitRemoves2.add(session);
                        }
                    }
                } else {
                    // A successful DNS record is only indexed for matching against TCP sessions;
                    // it produces no result of its own.
                    String host = reportRecord.getDomain();
                    long startTime = reportRecord.getStartTime();
                    Long dnsStartTime = reportRecord.getMonitorTime();
                    long dns = reportRecord.getDnsTime();
                    // Records without a host, DNS time, monitor time or CNAME string are skipped
                    // but not removed, so they are looked at again next call. It also means every
                    // indexed record has a non-blank CNAME string.
                    if (AgentUtils.isBlank(host) || dns == 0 || dnsStartTime == 0 || AgentUtils.isBlank(reportRecord.getCnameString())) {
                        continue;
                    }
                    // Indexed before deduplication, so even a record queued for removal below can
                    // still be matched during this call.
                    dnsSessions.put(startTime, reportRecord);

                    //重复域名去最新的
                    boolean isFirst = false;
                    // Among records sharing a host, the one with the smallest monitor time stays
                    // in lastFoundDomainsForReq and each other one is queued in waitRemoves2. With
                    // monitor times 100 then 200, the 200 record is removed; with 100 then 50, the
                    // 100 record is removed and the 50 record kept. Equal times remove the later
                    // record.
                    Long dnsStartTimeLast = dnsStartTime;
                    ReportRecord reportRecordKeep = null;
                    ReportRecord reportRecordLast = lastFoundDomainsForReq.get(host);
                    if (reportRecordLast == null) {
                        isFirst = true;
                        dnsStartTimeLast = reportRecord.getMonitorTime();
                        lastFoundDomainsForReq.put(host, reportRecord);
                    } else {
                        dnsStartTimeLast = reportRecordLast.getMonitorTime();
                        isFirst = false;
                    }
                    if (dnsStartTimeLast > dnsStartTime) {
                        reportRecordKeep = lastFoundDomainsForReq.get(host);
                        lastFoundDomainsForReq.put(host, reportRecord);

                    } else {
                        if (isFirst) {
                            reportRecordKeep = null;

                        } else
                            reportRecordKeep = reportRecord;

                    }

                    // Despite its name, reportRecordKeep holds the record to remove; it is null
                    // only for the first record seen for a host.
                    if (reportRecordKeep == null) {
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            logger.debug("no need remove dns session domain:" + host + ",monitorTime:" + dnsStartTime);
                        }
                    } else {
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            logger.info("dns session keep alive ,remove dns session domain:" + reportRecordKeep.getDomain() + ",monitorTime:" + reportRecordKeep.getMonitorTime() + ",dns total time:" + reportRecordKeep.getDnsTime());
                        }
                        waitRemoves2.add(reportRecordKeep);
                    }

                }
            } else if (session.getType() == 2) {
                TcpSession tcpSession = (TcpSession) session;
                tcp2BuildNetResult.add(tcpSession);
            }
        }

        // Removal happens under the list's own lock because the list belongs to the shared
        // handler.
        synchronized (tcpSessions) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("remove self request session size:" + waitRemoves.size());
            }
            tcpSessions.removeAll(waitRemoves);
        }


        for (TcpSession tcpSession : tcp2BuildNetResult) {
            // Sessions not yet started are left untouched in the list for a later call.
            if (tcpSession.isStarted()) {
                // A closed session with an error code goes to the error loop. Otherwise its
                // requests are built and given DNS data, and the session is deactivated and queued
                // for removal even when no result came out.
                if (tcpSession.isClosed()) {
                    if (tcpSession.getErrorCode() > 0) {
                        tcpErrSessions.add(tcpSession);
                    } else {
                        List<NetResultBean> sessionNetResultList = buildSessionResults(tcpSession);
                        if (sessionNetResultList != null && sessionNetResultList.size() > 0) {
                            // A non-empty result marks the session reported and records it in
                            // foundRecords for the duplicate check in the error loop.
                            tcpSession.setReported(true);
                            applyDnsInfo(sessionNetResultList, dnsSessions, tcpSession, currentUrlArray, lastReqUrlArray, needRemoveIndex);
                            netResults.addAll(sessionNetResultList);
                            foundRecords.add(tcpSession);
                        }
                        tcpSession.setActive(false);
                        waitRemoves2.add(tcpSession);
                    }
                } else {

                    //有错误码、超过300ms未结束、发送和接收队列为空且无未处理事件的会话按错误记录处理
                    Long key = new Long(tcpSession.getLocalPort() + tcpSession.getSocketId());
                    // The key is the numeric sum of local port and socket id; contains stays null
                    // or false until that session has been reported as an error.
                    Boolean contains = tcpErrReported.get(key);
                    // An open session counts as an error only when it has an error code and a
                    // start time, is more than 300,000,000 µs (300 s) old on the currentTimeUs
                    // scale, and was not reported before.
                    if (tcpSession.getErrorCode() > 0 && tcpSession.getStartTime() != 0 && currentTimeUs - tcpSession.getStartTime() > 300000000L
                            && (contains == null || !contains)) {

                        Queue<TransferData> queue = tcpSession.getSendQueue();
                        Queue<TransferData> queue1 = tcpSession.getReceiveQueue();
                        // It must also have nothing left to pair: both queues empty or missing, no
                        // pending send and no last event. Then it joins the error list, its key is
                        // remembered, and normal building is skipped.
                        boolean filterCondition = (queue == null || queue.isEmpty())
                                && (queue1 == null || queue1.isEmpty())
                                && tcpSession.getPendingSend() == null && tcpSession.getLastEvent() == null;
                        if (filterCondition) {
                            tcpErrSessions.add(tcpSession);
                            tcpErrReported.put(key, true);
                            continue;
                        }
                    }

                    // Otherwise an open session reports whatever is ready on each call.
                    // buildSessionResults polls paired entries off the queues, so a request is not
                    // reported twice, and the session stays in the list.
                    List<NetResultBean> sessionNetResultList = buildSessionResults(tcpSession);
                    if (sessionNetResultList != null && sessionNetResultList.size() > 0) {
                        tcpSession.setReported(true);
                        applyDnsInfo(sessionNetResultList, dnsSessions, tcpSession, currentUrlArray, lastReqUrlArray, needRemoveIndex);
                        netResults.addAll(sessionNetResultList);
                        foundRecords.add(tcpSession);
                    }
                }
            }
        }

        // Each error session becomes at most one session-level result.
        for (int i = 0; i < tcpErrSessions.size(); i++) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.debug("tcpErrRecord : " + tcpErrSessions.toString());
            }
            TcpSession tcpSession = tcpErrSessions.get(i);
            // Only active sessions older than 1,000,000 µs are handled. Younger ones stay in the
            // list for a later call. Ones deactivated by markDuplicateRecords are skipped here and
            // removed as inactive on the next call.
            if (tcpSession.isActive() && currentTimeUs - tcpSession.getStartTime() > 1000 * 1000) {
                // No result is built when a reported session to the same IP and port started
                // within 1 s of this one, but the session is still deactivated and removed below.
                if (!hasMatchingSession(tcpSession, foundRecords)) {
                    String host = null;
                    List<String> cnameArray = new ArrayList<String>();
                    // DNS time, host and CNAMEs come from the matching DNS record when one exists;
                    // otherwise the DNS time is 0, the host null and the CNAME list empty.
                    ReportRecord reportRecord = findDnsSession(dnsSessions, tcpSession);
                    int dnsTimeUs = 0;
                    if (reportRecord != null) {
                        dnsTimeUs = (int) reportRecord.getDnsTime();
                        host = reportRecord.getDomain();
                        cnameArray = reportRecord.getCnameList();
                    }
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        logger.debug("getDnsTimeUsFromMap cnameArray:" + cnameArray);
                    }
                    NetResultBean netResultBean = buildNetResult(tcpSession);
                    // The DNS time and CNAME data replace the values buildNetResult left on the
                    // bean.
                    netResultBean.mDnsTimeUs = dnsTimeUs;
                    netResultBean.mLastCName = cnameArray == null || cnameArray.isEmpty() ? null : cnameArray.get(cnameArray.size() - 1);
                    netResultBean.mCNameArray = cnameArray;
                    // The target IP is passed as the path argument, together with host, port and
                    // start time, to find the request URL in UrlFormatter.
                    String pathUrl = netResultBean.mTargetIp6;
                    String requestUrl = UrlFormatter.getInstance().matchByTarget(host, pathUrl, netResultBean.mTargetPort, netResultBean
                            .mStartTimeUs);
                    // Any IP in the matched URL is turned back into a host through the configured
                    // header map before it is stored.
                    requestUrl = ActivityHandler.replaceIpWithHost(requestUrl, AgentConfig.getInstance().getHeaders());
                    netResultBean.mRequestUrl = requestUrl;
                    netResultBean.mIsWebview = false;
                    // The HTTP code is the default; sessions handled by the HTTP/2 parser or by
                    // the stream parser get their own code.
                    netResultBean.mProtocolType = ActivityHandler.getHttpProtocolCode(netResultBean.mRequestUrl);
                    if (tcpSession.isHttpParser()) {
                        //http2
                        netResultBean.mProtocolType = ActivityHandler.getHttpsProtocolCode(netResultBean.mRequestUrl);
                    } else if (tcpSession.isStreamParser()) {
                        //websocket
                        netResultBean.mProtocolType = ActivityHandler.getWebSocketProtocolCode(netResultBean.mRequestUrl);
                    }

                    // Later error sessions to the same target that started within 1 s after this
                    // one are deactivated, so a burst of failed connections yields one result.
                    markDuplicateRecords(tcpErrSessions, tcpSession, i, currentTimeUs);
                    boolean needAdd;
                    if (netResultBean == null) {
                        needAdd = false;
                    } else if (!CustomerFlags.keepSelfRequests) {
                        String resultUrl = netResultBean.mRequestUrl;
                        if (resultUrl != null && resultUrl.length() > 0
                                && (resultUrl.startsWith(AgentConfig.getUploadHost())
                                || resultUrl.startsWith(AgentConfig.getConfigHost()))) {
                            logger.debug("Invalid netResultBean! Remove record, requestUrl : " + resultUrl);
                            needAdd = false;
                        } else {
                            needAdd = true;
                        }
                    } else {
                        needAdd = true;
                    }

                    if (needAdd) {
                        netResults.add(netResultBean);
                    }
                }
                // Handled sessions are deactivated and removed whether or not a result was added.
                tcpSession.setActive(false);
                waitRemoves2.add(tcpSession);
            }
        }

        // Drops the WebView-classified URLs from UrlFormatter.
        UrlFormatter.getInstance().removeUrls(lastReqUrlArray);
        for (NetResultBean netResultBean : netResults) {
            String url = netResultBean.mRequestUrl;
            if (!AgentUtils.isBlank(url)
                    && !url.startsWith("http://")
                    && !url.startsWith("https://")
                    && !url.startsWith("h2://")
                    && !url.startsWith("h2c://")
                    && !url.startsWith("ws://")
                    && !url.startsWith("wss://")) {
                netResultBean.mProtocolType = 7;
            }
        }
        // WebView data is appended after the native results, so fillWebviewErrors can find and
        // replace entries from both sources.
        fillWebviewResults(netResults);

        // FlutterBridge data and errors are drained only when the bridge is enabled, and both
        // lists go through the same converter.
        if (FlutterBridge.isEnabled()) {
            fillNetErrors(FlutterBridge.drainNetData(), netResults);
            fillNetErrors(FlutterBridge.drainNetErrors(), netResults);
        }

        // Second removal batch, again taken under the list's lock.
        synchronized (tcpSessions) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("remove other tcp and dns sessions size:" + waitRemoves2.size());
            }
            tcpSessions.removeAll(waitRemoves2);
        }
        return netResults;
    }

    /**
     * Appends WebView resource timings, page infos, XHRs and errors from agentConfig's
     * WebviewCollector; without a config or a collector nothing is added.
     */
    private void fillWebviewResults(List<NetResultBean> netResults) {
        if (agentConfig == null)
            return;
        WebviewCollector webvieWebviewCollectorw = agentConfig.getWebViewMonitor();
        if (webvieWebviewCollectorw == null)
            return;
        // flush runs before the takes; resources and XHRs are cleared after they are taken.
        webvieWebviewCollectorw.flush();
        List<WebviewResourceBean> webviewResourceBeans = webvieWebviewCollectorw.takeResources();
        webvieWebviewCollectorw.clearResources();
        if (webviewResourceBeans != null && netResults != null) {
            for (WebviewResourceBean webviewResourceBean : webviewResourceBeans) {

                String name = webviewResourceBean.name;
                // A resource counts only when its name starts with http or https, when its start,
                // fetch, DNS and connect timestamps are not all equal, and when its DNS, connect,
                // request and response starts are not all zero. For example, startTime through
                // connectEnd all at 12.5 skips the entry.
                if (!AgentUtils.isBlank(name) && (name.startsWith("http://") || name.startsWith("https://"))

                        &&
                        (
                                (!(
                                        webviewResourceBean.startTime == webviewResourceBean.fetchStart
                                                && webviewResourceBean.fetchStart == webviewResourceBean.domainLookupStart
                                                && webviewResourceBean.domainLookupStart == webviewResourceBean.domainLookupEnd
                                                && webviewResourceBean.domainLookupEnd == webviewResourceBean.connectStart
                                                && webviewResourceBean.connectStart == webviewResourceBean.connectEnd
                                )
                                )

                                        &&
                                        !(
                                                webviewResourceBean.domainLookupStart == 0
                                                        && webviewResourceBean.domainLookupEnd == 0
                                                        && webviewResourceBean.connectStart == 0
                                                        && webviewResourceBean.connectEnd == 0
                                                        && webviewResourceBean.requestStart == 0
                                                        && webviewResourceBean.responseStart == 0
                                        )
                        )
                        ) {

                    if (name.startsWith("https://")) {//do not filter repeated https webview
                        NetResultBean netResultBean = resourceToNetResult(webviewResourceBean, name);
                        if (netResultBean != null) {
                            netResults.add(netResultBean);
                        }
                    } else {

                        // A plain-http resource is added only when its URL was not seen as a
                        // native WebView request and the name set has not overflowed.
                        boolean containsResourceNameInMap = webviewResourceNames.contains(webviewResourceBean.name);
                        if (!containsResourceNameInMap) {
                            if (!webviewResourceSetFull.get()) {
                                NetResultBean netResultBean = resourceToNetResult(webviewResourceBean, name);
                                if (netResultBean != null) {
                                    netResults.add(netResultBean);
                                }
                            }
                        }
                    }
                }

            }
        }
        // Page-level infos follow the same rule as resources: https is always added, plain http is
        // deduplicated against the name set.
        List<WebViewInfoBean> webViewInfos = webvieWebviewCollectorw.takeWebViewInfos();
        if (webViewInfos != null && netResults != null) {
            for (WebViewInfoBean webViewInfoBean : webViewInfos) {
                if (!AgentUtils.isBlank(webViewInfoBean.url) && (webViewInfoBean.url.startsWith("http://") || webViewInfoBean.url.startsWith("https://"))) {
                    if (webViewInfoBean.url.startsWith("https://")) {//do not filter repeated https webview
                        NetResultBean netResultBean = webViewInfoToNetResult(webViewInfoBean);
                        if (netResultBean != null) {
                            netResults.add(netResultBean);
                        }
                    } else {
                        boolean containsResourceNameInMap = webviewResourceNames.contains(webViewInfoBean.url);
                        if (!containsResourceNameInMap) {
                            if (!webviewResourceSetFull.get()) {
                                NetResultBean netResultBean = webViewInfoToNetResult(webViewInfoBean);
                                if (netResultBean != null) {
                                    netResults.add(netResultBean);
                                }
                            }
                        }
                    }
                }

            }
        }

        // XHRs are taken and cleared, then filtered by fillXhrResults.
        List<XhrDataBean> xhrDataBeans = webvieWebviewCollectorw.takeXhrData();
        webvieWebviewCollectorw.clearXhrData();
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("fillup xhrs:" + (xhrDataBeans == null ? null : xhrDataBeans.size()));
        }
        fillXhrResults(xhrDataBeans, netResults);
        // Errors come last because fillWebviewErrors searches the list and removes results already
        // added from both native and WebView data.
        List<ErrorRecord> errorRecords = webvieWebviewCollectorw.takeErrorRecords();
        fillWebviewErrors(errorRecords, netResults);
    }

    /**
     * True for a non-blank URL with one of six schemes: http, https, ws, wss, h2c or h2.
     */
    private static boolean isNetworkUrl(String url) {
        return !AgentUtils.isBlank(url) && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ws://") || url.startsWith("wss://") || url.startsWith("h2c://") || url.startsWith("h2://"));
    }

    /**
     * XHRs with blank URLs are skipped. https, wss and h2 XHRs are always added; others only when
     * not already seen natively and while the name set has not overflowed.
     */
    private void fillXhrResults(List<XhrDataBean> xhrDataBeans, List<NetResultBean> netResults) {
        if (xhrDataBeans == null || xhrDataBeans.isEmpty() || netResults == null)
            return;
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("fillup xhrs:webviewResourceNameSetInSo.size:" + webviewResourceNames.size());
            logger.debug("fillup xhrs:isWebviewResourceSetFull:" + webviewResourceSetFull);
        }
        for (XhrDataBean xhrDataBean : xhrDataBeans) {
            if (AgentUtils.isBlank(xhrDataBean.url)) {
                continue;
            }

            // A successful XHR with a non-network URL is resolved against its page URL by
            // AgentUtils.resolveUrl, and a blank result drops it. Non-200 relative URLs are not
            // resolved and fail the scheme check below.
            if (xhrDataBean.statusCode == 200 && !isNetworkUrl(xhrDataBean.url)) {
                String pageUrl = xhrDataBean.pageUrl;
                if (!AgentUtils.isBlank(pageUrl)) {
                    String fixedMergedUrl = AgentUtils.resolveUrl(pageUrl, xhrDataBean.url);
                    if (AgentUtils.isBlank(fixedMergedUrl)) {
                        continue;
                    }
                    xhrDataBean.url = fixedMergedUrl;
                }
            }

            if (!isNetworkUrl(xhrDataBean.url)) {
                continue;
            }

            if (xhrDataBean.url.startsWith("https://") || xhrDataBean.url.startsWith("wss://") || xhrDataBean.url.startsWith("h2://")) {
                NetResultBean netResultBean = xhrToNetResult(xhrDataBean);
                if (netResultBean != null) {
                    netResults.add(netResultBean);
                }
            } else {
                boolean containsInMap = webviewResourceNames.contains(xhrDataBean.url);
                if (!containsInMap) {
                    if (!webviewResourceSetFull.get()) {
                        NetResultBean netResultBean = xhrToNetResult(xhrDataBean);
                        if (netResultBean != null) {
                            netResults.add(netResultBean);
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds a WebView result from an XHR record; its timing fields are milliseconds multiplied by
     * 1000 into microseconds. Returns null for a blank URL or one whose host cannot be extracted,
     * which covers every scheme other than http and https.
     */
    private NetResultBean xhrToNetResult(XhrDataBean xhrDataBean) {
        NetResultBean netResultBean = null;
        if (xhrDataBean == null || AgentUtils.isBlank(xhrDataBean.url)) {
            return netResultBean;
        }
        String url = xhrDataBean.url;
        String host = extractDomain(url);
        if (AgentUtils.isBlank(host)) {
            return netResultBean;
        }
        netResultBean = new NetResultBean();
        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(url, AgentConfig.getInstance().getHeaders());
        netResultBean.mSocketId = 0;
        netResultBean.mLocalIp = 0;
        netResultBean.mLocalPort = 0;


        // On a cache miss this may perform a blocking lookup through InetAddress; if it fails, the
        // IP stays null and the port text "0" becomes port 0.
        String[] ip_port = resolveIpAndPort(url, host);

        netResultBean.mTargetIp6 = ip_port[0];
        netResultBean.mTargetPort = Integer.valueOf(ip_port[1]);
        // CNAMEs are only found when the host is in domainIpCache, which the lookup above fills on
        // success.
        List<String> cnameArray = getCnameList(host);
        if (cnameArray.size() - 1 >= 0) {
            netResultBean.mLastCName = cnameArray.get(cnameArray.size() - 1);
        }
        netResultBean.mCNameArray = cnameArray;
        // Earliest handler start in microseconds, used to shift the JavaScript times onto the
        // native time line.
        long appStartHookTimeUs = NetDataHandlerHolder.instance.getEarliestStartTime();
        // Absolute start is (startTime + timingNavigationStart) ms × 1000, then shifted. For
        // example, 120.5 + 5,000 ms gives 5,120,500 µs, and minus a hook start of 2,000,000 that
        // is 3,120,500. A negative value falls back to startTime alone in µs.
        long currentStartTimeUs = toMicros(1000 * (xhrDataBean.startTime + xhrDataBean.timingNavigationStart), 1);
        long startTimeUs = currentStartTimeUs - appStartHookTimeUs;
        if (startTimeUs < 0) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("xhr startTimeUs less than 0,currentStartTimeUs:" + currentStartTimeUs + ",appStartHookTimeUsForJs:" + appStartHookTimeUs);
                logger.info("xhr startTimeUs less than 0,xhrDataBean.startTime:" + xhrDataBean.startTime + ",xhrDataBean.timingNavigationStart:" + xhrDataBean.timingNavigationStart + ",url:" + xhrDataBean.url);
            }
            startTimeUs = toMicros(xhrDataBean.startTime * 1000, 1);
        }

        netResultBean.mStartTimeUs = startTimeUs;
        // DNS time is (dnsEnd − dnsStart) ms in µs; SSL time is only kept for https.
        netResultBean.mDnsTimeUs = (int) toMicros(1000 * (xhrDataBean.dnsEnd - xhrDataBean.dnsStart), 1);
        netResultBean.mSslTimeUs = url.startsWith("https://") ? (int) toMicros(1000 * xhrDataBean.ssl, 1) : 0;
        netResultBean.mConnectTimeUs = (int) toMicros(1000 * (xhrDataBean.connectEnd - xhrDataBean.connectStart), 1);
        // For https, connect time includes SSL, so SSL is subtracted and both are zeroed when
        // nothing remains. For example, connect 30 ms and SSL 40 ms give −10,000 µs, so connect
        // and SSL both become 0.
        if (url.startsWith("https://")) {
            netResultBean.mConnectTimeUs -= netResultBean.mSslTimeUs;
            if (netResultBean.mConnectTimeUs <= 0) {
                netResultBean.mConnectTimeUs = netResultBean.mConnectTimeUs > 0 ? netResultBean.mConnectTimeUs : 0;
                netResultBean.mSslTimeUs = 0;
            }
        }
        // Request time comes from endTime, response time from firstByteEndTime and download time
        // from duration, each in ms × 1000.
        netResultBean.mRequestTimeUs = (int) toMicros(1000 * xhrDataBean.endTime, 1);
        netResultBean.mResponseTimeUs = (int) toMicros(1000 * xhrDataBean.firstByteEndTime, 1);
        netResultBean.mDownloadTimeUs = (int) toMicros(1000 * xhrDataBean.duration, 1);
        // End is (endTime + startTime + timingNavigationStart) shifted the same way. A negative
        // value falls back to endTime + startTime, and an end before the start becomes start plus
        // request time.
        long currentEndTimeUs = toMicros(1000 * (xhrDataBean.endTime + xhrDataBean.startTime + xhrDataBean.timingNavigationStart), 1);
        long endTimeUs = currentEndTimeUs - appStartHookTimeUs;
        if (endTimeUs < 0) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("xhr endTimeUs less than 0,currentEndTimeUs:" + currentEndTimeUs + ",appStartHookTimeUsForJs:" + appStartHookTimeUs);
            }
            endTimeUs = toMicros(1000 * (xhrDataBean.endTime + xhrDataBean.startTime), 1);
        }
        if (endTimeUs < netResultBean.mStartTimeUs) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("xhr endTimeUs less than startTime!!!");
            }
            endTimeUs = netResultBean.mStartTimeUs + netResultBean.mRequestTimeUs;
        }
        netResultBean.mEndTimeUs = endTimeUs;
        netResultBean.mRequestHeader = "";
        netResultBean.mRequestDataSize = xhrDataBean.requestLength;
        netResultBean.mResponseHeader = xhrDataBean.responseHeader;
        netResultBean.mResponseDataSize = xhrDataBean.responseLength;
        netResultBean.mErrorId = xhrDataBean.statusCode;
        // Headers are blanked for status 200 and kept for any other status.
        if (netResultBean.mErrorId == 200) {
            netResultBean.mRequestHeader = "";
            netResultBean.mResponseHeader = "";
        }
        // Network state is the persisted current state, because JavaScript data carries no
        // snapshot of its own.
        netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        netResultBean.mSubErrorId = xhrDataBean.statusCode;
        netResultBean.mProtocolType = NetCollector.getProtocolType(url);
        netResultBean.mIsBackground = false;
        // MIME type from the response header, otherwise guessed from the URL.
        String mMineType = MimeTypeUtil.fromHeader(xhrDataBean.responseHeader, null);
        netResultBean.mMimeType = AgentUtils.isBlank(mMineType) ? MimeTypeUtil.fromUrl(url) : mMineType;
        try {
            netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        } catch (Exception e1) {
            logger.error("get local dns exception:", e1);
            netResultBean.mDeviceLocalDns6 = "0.0.0.0";
        }
        // WebView-built results carry no socket or local address; findMatchingNetResult relies on
        // those zeroed fields to tell them apart from native results.
        netResultBean.mIsWebview = true;
        netResultBean.mRequestHeaderGuid = "";
        netResultBean.mResponseHeaderGuid = "";
        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

        return netResultBean;
    }

    /**
     * Builds a WebView result from page navigation timing. It needs a URL, an http(s) host that
     * can be extracted and a timing object; otherwise it returns null. Timing fields are scaled by
     * 1000 into microseconds.
     */
    private NetResultBean webViewInfoToNetResult(WebViewInfoBean webViewInfoBean) {
        NetResultBean netResultBean = null;
        if (webViewInfoBean == null || AgentUtils.isBlank(webViewInfoBean.url) || webViewInfoBean.webviewPerformanceTiming == null) {
            return netResultBean;
        }
        String url = webViewInfoBean.url;
        String host = extractDomain(url);
        if (AgentUtils.isBlank(host)) {
            return netResultBean;
        }
        WebviewPerformanceTiming webviewPerformanceTiming = webViewInfoBean.webviewPerformanceTiming;
        netResultBean = new NetResultBean();
        double domainLookupEnd = 1000 * webviewPerformanceTiming.dle;
        double domainLookupStart = 1000 * webviewPerformanceTiming.dls;
        double connectEnd = 1000 * webviewPerformanceTiming.ce;
        double connectStart = 1000 * webviewPerformanceTiming.cs;
        double requestStart = 1000 * webviewPerformanceTiming.reqs;
        double secureConnectionStart = 1000 * webviewPerformanceTiming.scs;
        double responseStart = 1000 * webviewPerformanceTiming.rsps;
        double responseEnd = 1000 * webviewPerformanceTiming.rspe;


        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(url, AgentConfig.getInstance().getHeaders());
        netResultBean.mSocketId = 0;
        netResultBean.mLocalIp = 0;
        netResultBean.mLocalPort = 0;


        // Same blocking-on-miss lookup as for XHRs; a failed lookup leaves the IP null and the
        // port 0.
        String[] ip_port = resolveIpAndPort(url, host);
        netResultBean.mTargetIp6 = ip_port[0];
        netResultBean.mTargetPort = Integer.valueOf(ip_port[1]);
        List<String> cnameArray = getCnameList(host);
        if (cnameArray.size() - 1 >= 0) {
            netResultBean.mLastCName = cnameArray.get(cnameArray.size() - 1);
        }
        netResultBean.mCNameArray = cnameArray;
        long appStartHookTimeUs = NetDataHandlerHolder.instance.getEarliestStartTime();
        // Start is (fs + ns) × 1000, shifted by the earliest handler start; a negative value falls
        // back to fs × 1000.
        long currentStartTimeUs = (webviewPerformanceTiming.fs + webviewPerformanceTiming.ns) * 1000L;
        long startTimeUs = currentStartTimeUs - appStartHookTimeUs;
        if (startTimeUs < 0) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webviewinfo startTimeUs less than 0,currentStartTimeUs:" + currentStartTimeUs + ",appStartHookTimeUsForJs:" + appStartHookTimeUs);
            }
            startTimeUs = webviewPerformanceTiming.fs * 1000;
        }

        netResultBean.mStartTimeUs = startTimeUs;
        // Each phase is the absolute difference of two timestamps, truncated by toMicros. Download
        // uses the same pair as request time, requestStart and responseStart.
        int dnsTime = (int) toMicros(Math.abs(domainLookupEnd - domainLookupStart), 1);
        int connectTime = (int) toMicros(Math.abs(connectEnd - connectStart), 1);
        int sslTime = (int) toMicros(Math.abs(requestStart - secureConnectionStart), 1);
        int requestTimeUs = (int) toMicros(Math.abs(responseStart - requestStart), 1);
        int responseTimeUs = (int) toMicros(Math.abs(responseEnd - responseStart), 1);
        int downloadTimeUs = (int) toMicros(Math.abs(requestStart - responseStart), 1);

        // DNS below 1000 µs is raised to 1000; for example, 0.4 ms gives 400 µs and becomes 1000.
        // For https, SSL is measured from secureConnectionStart to requestStart and gets the same
        // floor; non-https SSL is 0.
        netResultBean.mDnsTimeUs = Math.abs(domainLookupEnd - domainLookupStart) < 1000 ? 1000 : dnsTime;
        netResultBean.mSslTimeUs = url.startsWith("https://") ? Math.abs(requestStart - secureConnectionStart) < 1000 ? 1000 : sslTime : 0;
        netResultBean.mConnectTimeUs = connectTime;
        netResultBean.mRequestTimeUs = requestTimeUs;
        netResultBean.mResponseTimeUs = responseTimeUs;
        // Download is 80% of the request-to-response gap, e.g. 50,000 µs becomes 40,000; end is
        // start plus request time.
        netResultBean.mDownloadTimeUs = (int) (downloadTimeUs * 0.8f);
        netResultBean.mEndTimeUs = netResultBean.mStartTimeUs + requestTimeUs;
        netResultBean.mRequestHeader = "";
        netResultBean.mRequestDataSize = 0;
        netResultBean.mResponseHeader = "";
        // Response size comes from pfl; the status is always recorded as 200, with empty headers.
        netResultBean.mResponseDataSize = webViewInfoBean.pfl;
        netResultBean.mErrorId = 200;
        netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        netResultBean.mSubErrorId = 200;
        netResultBean.mProtocolType = NetCollector.getProtocolType(url);
        netResultBean.mIsBackground = false;
        netResultBean.mMimeType = MimeTypeUtil.fromUrl(url);
        netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        netResultBean.mIsWebview = true;
        netResultBean.mRequestHeaderGuid = "";
        netResultBean.mResponseHeaderGuid = "";
        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

        return netResultBean;
    }

    /**
     * Merges WebView error records into the results. For https URLs, and for other URLs not yet
     * seen natively while the name set is not full, a WebView-built success result for the same
     * resolved IP and port is removed. That happens when the error is 4xx/5xx or the result has no
     * connect, request or response time. The error is then added as a result of its own.
     */
    private void fillWebviewErrors(List<ErrorRecord> errorRecords, List<NetResultBean> netResults) {

        if (errorRecords == null || netResults == null)
            return;

        for (ErrorRecord errorRecord : errorRecords) {
            String requestUrl = errorRecord.url;
            if (!AgentUtils.isBlank(requestUrl) && requestUrl.startsWith("https://")) {

                // The lookup matches a 200 result without socket or local address and not of
                // protocol 7, the shape of results built from WebView and XHR data.
                NetResultBean notGoodNetResultBean = findMatchingNetResult(netResults, requestUrl, true, true, false);
                if (notGoodNetResultBean != null) {
                    boolean actualError = (errorRecord.statusCode >= 400 && errorRecord.statusCode < 600);
                    if (actualError
                            || (notGoodNetResultBean.mConnectTimeUs == 0 && notGoodNetResultBean.mRequestTimeUs == 0 && notGoodNetResultBean.mResponseTimeUs == 0)) {
                        netResults.remove(notGoodNetResultBean);
                        if (AgentConfig.getInstance().configLoaded.get())
                            logger.info("fillup https webview error，but remove correct js netresult :" + notGoodNetResultBean);
                    }
                }

                // On API level 23 and below, a native non-200 result of protocol 7 for the same
                // target is also checked. If it carries a sub error id, the WebView error is
                // dropped; otherwise that native result is removed and the error kept.
                if (Build.VERSION.SDK_INT <= 23) {
                    NetResultBean hadGoodNetResult = findMatchingNetResult(netResults, requestUrl, false, false, true);
                    if (hadGoodNetResult != null) {
                        if (hadGoodNetResult.mSubErrorId != 0) {
                            //so已采集到该错误，不再补报webview错误
                            if (AgentConfig.getInstance().configLoaded.get())
                                logger.info("so can get this webview https error data.remove js webview error:" + errorRecord);
                            continue;
                        } else {
                            netResults.remove(hadGoodNetResult);
                            if (AgentConfig.getInstance().configLoaded.get())
                                logger.info("so has no suberrorId，will remove this webview https error data:" + hadGoodNetResult);
                        }
                    }
                }


                NetResultBean netResultBean = errorToNetResult(errorRecord);
                if (netResultBean != null) {
                    netResults.add(netResultBean);
                }

            } else {
                // The same steps as the https branch, gated first on the name set and the full
                // flag.
                if (!webviewResourceNames.contains(requestUrl)) {
                    if (!webviewResourceSetFull.get()) {

                        NetResultBean hadGoodNetResultBean = findMatchingNetResult(netResults, requestUrl, true, true, false);
                        if (hadGoodNetResultBean != null) {
                            boolean actualError = (errorRecord.statusCode >= 400 && errorRecord.statusCode < 600);
                            if (actualError
                                    || (hadGoodNetResultBean.mConnectTimeUs == 0 && hadGoodNetResultBean.mRequestTimeUs == 0 && hadGoodNetResultBean.mResponseTimeUs == 0)) {
                                netResults.remove(hadGoodNetResultBean);
                                if (AgentConfig.getInstance().configLoaded.get())
                                    logger.info("fillup http webview error，but remove correct js netresult :" + hadGoodNetResultBean);
                            }
                        }

                        if (Build.VERSION.SDK_INT <= 23) {
                            NetResultBean hadGoodNetResult = findMatchingNetResult(netResults, requestUrl, false, false, true);
                            if (hadGoodNetResult != null) {
                                if (hadGoodNetResult.mSubErrorId != 0) {
                                    if (AgentConfig.getInstance().configLoaded.get())
                                        logger.info("so can get this webview http error data.remove js webview error:" + errorRecord);
                                    continue;
                                } else {
                                    netResults.remove(hadGoodNetResult);
                                    if (AgentConfig.getInstance().configLoaded.get())
                                        logger.info("so has no suberrorId，will remove this webview http error data:" + hadGoodNetResult);
                                }
                            }
                        }

                        NetResultBean netResultBean = errorToNetResult(errorRecord);
                        if (netResultBean != null) {
                            netResults.add(netResultBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first result whose target IP and port equal those resolved from reqUrl and whose
     * status fits wantSuccessResult: 200 when true, anything but 200 when false. With
     * needmJniNetId the result must lack socket and local address and not be protocol 7. Otherwise
     * it needs a socket id, and needmSystemProtocolType chooses protocol 7 or any other protocol.
     */
    private NetResultBean findMatchingNetResult(List<NetResultBean> netResults, String reqUrl, boolean wantSuccessResult
            , boolean needmJniNetId, boolean needmSystemProtocolType) {

        if (netResults == null || AgentUtils.isBlank(reqUrl))
            return null;
        NetResultBean targetNetResultBean = null;
        String host = extractDomain(reqUrl);
        if (AgentUtils.isBlank(host))
            return null;
        // Resolving reqUrl may hit DNS on a cache miss; an unresolved IP gives no match.
        String[] domain_port = resolveIpAndPort(reqUrl, host);
        String domain = domain_port[0];
        String port = domain_port[1];
        if (TextUtils.isEmpty(domain))
            return null;

        for (NetResultBean goodNetResultBean : netResults) {

            if (AgentUtils.isBlank(goodNetResultBean.mRequestUrl)
                    || (wantSuccessResult ? goodNetResultBean.mErrorId != 200 : goodNetResultBean.mErrorId == 200)
                    || !domain.equals(goodNetResultBean.mTargetIp6)
                    || Integer.valueOf(port) != goodNetResultBean.mTargetPort) {
                continue;
            }
            boolean isGoodNetResultMatching = (needmJniNetId ?
                    (goodNetResultBean.mProtocolType != 7 && goodNetResultBean.mSocketId == 0 && goodNetResultBean.mLocalIp == 0 && goodNetResultBean.mLocalPort == 0)
                    : ((goodNetResultBean.mSocketId != 0) &&
                    ((needmSystemProtocolType) ? goodNetResultBean.mProtocolType == 7
                            : goodNetResultBean.mProtocolType != 7)));
            if (isGoodNetResultMatching) {
                targetNetResultBean = goodNetResultBean;
                break;
            }
        }

        return targetNetResultBean;
    }

    /**
     * Converts a WebView error into a result whose error id and sub id are both its status. Target
     * IP, port and CNAMEs are set only when an http(s) host can be extracted, and headers and
     * sizes only when the header text is non-blank. No timing fields are set.
     */
    private NetResultBean errorToNetResult(ErrorRecord errorRecord) {

        NetResultBean netResultBean = null;
        if (errorRecord == null)
            return netResultBean;
        String requestUrl = errorRecord.url;
        if (AgentUtils.isBlank(requestUrl)) {
            return netResultBean;
        }
        netResultBean = new NetResultBean();
        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(requestUrl, AgentConfig.getInstance().getHeaders());
        String host = extractDomain(requestUrl);

        if (!AgentUtils.isBlank(host)) {
            String[] ip_port = resolveIpAndPort(requestUrl, host);
            netResultBean.mTargetIp6 = ip_port[0];
            netResultBean.mTargetPort = Integer.valueOf(ip_port[1]);
            List<String> cnameArray = getCnameList(host);
            if (cnameArray.size() - 1 >= 0) {
                netResultBean.mLastCName = cnameArray.get(cnameArray.size() - 1);
            }
            netResultBean.mCNameArray = cnameArray;
        }

        if (!AgentUtils.isBlank(errorRecord.requestHeader)) {
            netResultBean.mRequestHeader = errorRecord.requestHeader;
            netResultBean.mRequestDataSize = errorRecord.requestDataSize;
        }
        if (!AgentUtils.isBlank(errorRecord.responseHeader)) {
            netResultBean.mResponseHeader = errorRecord.responseHeader;
            netResultBean.mResponseDataSize = errorRecord.responseDataSize;
        }
        netResultBean.mErrorId = errorRecord.statusCode;
        netResultBean.mSubErrorId = errorRecord.statusCode;

        netResultBean.mIsBackground = false;
        if (!AgentUtils.isBlank(errorRecord.mimeType)) {
            netResultBean.mMimeType = errorRecord.mimeType;
        } else {
            netResultBean.mMimeType = MimeTypeUtil.fromUrl(requestUrl);
        }
        netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        netResultBean.mIsWebview = true;
        netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();
        // Protocol is derived from the original URL, before the IP-to-host replacement stored in
        // mRequestUrl.
        netResultBean.mProtocolType = getProtocolType(requestUrl);

        return netResultBean;
    }

    /**
     * Same conversion as webViewInfoToNetResult, but from a resource timing entry: start comes
     * from fetchStart + navigationStart and response size from encodedBodySize.
     */
    private NetResultBean resourceToNetResult(WebviewResourceBean webviewResourceBean, String url) {
        NetResultBean netResultBean = null;
        if (webviewResourceBean == null || AgentUtils.isBlank(url)) {
            return netResultBean;
        }
        String host = extractDomain(url);
        if (AgentUtils.isBlank(host)) {
            return netResultBean;
        }
        netResultBean = new NetResultBean();
        double domainLookupEnd = 1000 * webviewResourceBean.domainLookupEnd;
        double domainLookupStart = 1000 * webviewResourceBean.domainLookupStart;
        double connectEnd = 1000 * webviewResourceBean.connectEnd;
        double connectStart = 1000 * webviewResourceBean.connectStart;
        double requestStart = 1000 * webviewResourceBean.requestStart;
        double secureConnectionStart = 1000 * webviewResourceBean.secureConnectionStart;
        double responseStart = 1000 * webviewResourceBean.responseStart;
        double responseEnd = 1000 * webviewResourceBean.responseEnd;

        // encodedBodySize is multiplied by 8 before being stored as the response size, e.g. 1,500
        // becomes 12,000.
        double encodedBodySize = webviewResourceBean.encodedBodySize * 8;

        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(url, AgentConfig.getInstance().getHeaders());
        netResultBean.mSocketId = 0;
        netResultBean.mLocalIp = 0;
        netResultBean.mLocalPort = 0;


        String[] ip_port = resolveIpAndPort(url, host);

        netResultBean.mTargetIp6 = ip_port[0];
        netResultBean.mTargetPort = Integer.valueOf(ip_port[1]);
        List<String> cnameArray = getCnameList(host);
        if (cnameArray.size() - 1 >= 0) {
            netResultBean.mLastCName = cnameArray.get(cnameArray.size() - 1);
        }
        netResultBean.mCNameArray = cnameArray;
        long appStartHookTimeUs = NetDataHandlerHolder.instance.getEarliestStartTime();
        // Absolute start is (fetchStart + navigationStart) ms × 1000, shifted by the earliest
        // handler start; a negative result falls back to fetchStart alone.
        long currentStartTimeUs = toMicros(1000 * (webviewResourceBean.fetchStart + webviewResourceBean.navigationStart), 1);
        long startTimeUs = currentStartTimeUs - appStartHookTimeUs;
        if (startTimeUs < 0) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webview resource startTimeUs less than 0,currentStartTimeUs:" + currentStartTimeUs + ",appStartHookTimeUsForJs:" + appStartHookTimeUs);
            }
            startTimeUs = toMicros(1000 * webviewResourceBean.fetchStart, 1);
        }
        netResultBean.mStartTimeUs = startTimeUs;
        int dnsTime = (int) toMicros(Math.abs(domainLookupEnd - domainLookupStart), 1);
        int connectTime = (int) toMicros(Math.abs(connectEnd - connectStart), 1);
        int sslTime = (int) toMicros(Math.abs(requestStart - secureConnectionStart), 1);
        int requestTimeUs = (int) toMicros(Math.abs(responseStart - requestStart), 1);
        int responseTimeUs = (int) toMicros(Math.abs(responseEnd - responseStart), 1);
        int downloadTimeUs = (int) toMicros(Math.abs(requestStart - responseStart), 1);
        int downloadSize = (int) toMicros(Math.abs(encodedBodySize), 1);

        // DNS and https SSL get the same 1000 µs floor as page infos, and download is 80% of the
        // request-to-response gap.
        netResultBean.mDnsTimeUs = Math.abs(domainLookupEnd - domainLookupStart) < 1000 ? 1000 : dnsTime;
        netResultBean.mSslTimeUs = url.startsWith("https://") ? Math.abs(requestStart - secureConnectionStart) < 1000 ? 1000 : sslTime : 0;
        netResultBean.mConnectTimeUs = connectTime;
        netResultBean.mRequestTimeUs = requestTimeUs;
        netResultBean.mResponseTimeUs = responseTimeUs;
        netResultBean.mDownloadTimeUs = (int) (downloadTimeUs * 0.8f);
        netResultBean.mEndTimeUs = netResultBean.mStartTimeUs + requestTimeUs;
        netResultBean.mRequestHeader = "";
        netResultBean.mRequestDataSize = 0;
        netResultBean.mResponseHeader = "";
        netResultBean.mResponseDataSize = downloadSize;
        netResultBean.mErrorId = 200;
        netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        netResultBean.mSubErrorId = 200;
        netResultBean.mProtocolType = NetCollector.getProtocolType(url);
        netResultBean.mIsBackground = false;
        netResultBean.mMimeType = MimeTypeUtil.fromUrl(url);
        netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        netResultBean.mIsWebview = true;
        netResultBean.mRequestHeaderGuid = "";
        netResultBean.mResponseHeaderGuid = "";
        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

        return netResultBean;
    }

    /**
     * Converts drained FlutterBridge entries; those with a blank URL or a non-network URL are
     * skipped.
     */
    private void fillNetErrors(List<FlutterNetData> netErrors, List<NetResultBean> netResults) {
        if (netErrors == null || netErrors.isEmpty() || netResults == null) {
            return;
        }
        for (FlutterNetData netError : netErrors) {
            String reqUrl = netError.url;
            if (!AgentUtils.isBlank(reqUrl)) {
                if (!isNetworkUrl(reqUrl)) {
                    continue;
                }

                NetResultBean netResultBean = netErrToNetResult(netError);
                if (netResultBean != null) {
                    netResults.add(netResultBean);
                }
            }
        }
    }

    /**
     * Builds a result from a FlutterBridge entry with protocol type fixed at 8 and mIsWebview
     * false. Phases without a measurement get 999; download defaults to end minus start, or 999
     * when that is not positive.
     */
    private NetResultBean netErrToNetResult(FlutterNetData errorRecord) {
        NetResultBean netResultBean = null;
        if (errorRecord == null) {
            return netResultBean;
        }
        String reqUrl = errorRecord.url;
        if (AgentUtils.isBlank(reqUrl)) {
            return netResultBean;
        }
        String host = extractDomain(reqUrl);
        if (AgentUtils.isBlank(host)) {
            return netResultBean;
        }
        netResultBean = new NetResultBean();
        netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(reqUrl, AgentConfig.getInstance().getHeaders());
        netResultBean.mSocketId = 0;
        netResultBean.mLocalIp = 0;
        netResultBean.mLocalPort = 0;
        String[] ip_port = resolveIpAndPort(reqUrl, host);
        netResultBean.mTargetIp6 = ip_port[0];
        netResultBean.mTargetPort = Integer.valueOf(ip_port[1]);
        List<String> cnameArray = getCnameList(host);
        if (cnameArray.size() - 1 >= 0) {
            netResultBean.mLastCName = cnameArray.get(cnameArray.size() - 1);
        }
        netResultBean.mCNameArray = cnameArray;

        // Start and end are taken as given, without the shift applied to WebView times.
        netResultBean.mStartTimeUs = errorRecord.startTimeUs;
        netResultBean.mEndTimeUs = errorRecord.endTimeUs;
        netResultBean.mDnsTimeUs = 999;
        netResultBean.mSslTimeUs = 999;
        netResultBean.mConnectTimeUs = 999;
        netResultBean.mResponseTimeUs = 999;
        netResultBean.mDownloadTimeUs = (int)(errorRecord.endTimeUs - errorRecord.startTimeUs);
        netResultBean.mDownloadTimeUs = netResultBean.mDownloadTimeUs > 0 ? netResultBean.mDownloadTimeUs : 999;

        netResultBean.mRequestHeader = "";
        netResultBean.mRequestDataSize = 0;
        netResultBean.mResponseHeader = "";

        // For type "NetErr" the switch maps the raw code to the reported error id, while
        // mSubErrorId keeps the raw code. Codes 1–15 become 80000 + code, and 16–131 become 82000
        // + code except 41 and 58. Those two, like 0 and any unlisted code, pass through
        // unchanged; for example, 3 becomes 80003, 27 becomes 82027 and 41 stays 41.
        if (errorRecord.type.equals("NetErr")) {
            netResultBean.mResponseDataSize = 0;
            int errCode = errorRecord.errCode;
            // 原始网络错误码映射为上报错误码
            switch (errCode) {
                case 0:
                    errCode = 0;
                    break;
                case 1:
                    errCode = 80001;
                    break;
                case 2:
                    errCode = 80002;
                    break;
                case 3:
                    errCode = 80003;
                    break;
                case 4:
                    errCode = 80004;
                    break;
                case 5:
                    errCode = 80005;
                    break;
                case 6:
                    errCode = 80006;
                    break;
                case 7:
                    errCode = 80007;
                    break;
                case 8:
                    errCode = 80008;
                    break;
                case 9:
                    errCode = 80009;
                    break;
                case 10:
                    errCode = 80010;
                    break;
                case 11:
                    errCode = 80011;
                    break;
                case 12:
                    errCode = 80012;
                    break;
                case 13:
                    errCode = 80013;
                    break;
                case 14:
                    errCode = 80014;
                    break;
                case 15:
                    errCode = 80015;
                    break;
                case 16:
                    errCode = 82016;
                    break;
                case 17:
                    errCode = 82017;
                    break;
                case 18:
                    errCode = 82018;
                    break;
                case 19:
                    errCode = 82019;
                    break;
                case 20:
                    errCode = 82020;
                    break;
                case 21:
                    errCode = 82021;
                    break;
                case 22:
                    errCode = 82022;
                    break;
                case 23:
                    errCode = 82023;
                    break;
                case 24:
                    errCode = 82024;
                    break;
                case 25:
                    errCode = 82025;
                    break;
                case 26:
                    errCode = 82026;
                    break;
                case 27:
                    errCode = 82027;
                    break;
                case 28:
                    errCode = 82028;
                    break;
                case 29:
                    errCode = 82029;
                    break;
                case 30:
                    errCode = 82030;
                    break;
                case 31:
                    errCode = 82031;
                    break;
                case 32:
                    errCode = 82032;
                    break;
                case 33:
                    errCode = 82033;
                    break;
                case 34:
                    errCode = 82034;
                    break;
                case 35:
                    errCode = 82035;
                    break;
                case 36:
                    errCode = 82036;
                    break;
                case 37:
                    errCode = 82037;
                    break;
                case 38:
                    errCode = 82038;
                    break;
                case 39:
                    errCode = 82039;
                    break;
                case 40:
                    errCode = 82040;
                    break;
                case 42:
                    errCode = 82042;
                    break;
                case 43:
                    errCode = 82043;
                    break;
                case 44:
                    errCode = 82044;
                    break;
                case 45:
                    errCode = 82045;
                    break;
                case 46:
                    errCode = 82046;
                    break;
                case 47:
                    errCode = 82047;
                    break;
                case 48:
                    errCode = 82048;
                    break;
                case 49:
                    errCode = 82049;
                    break;
                case 50:
                    errCode = 82050;
                    break;
                case 51:
                    errCode = 82051;
                    break;
                case 52:
                    errCode = 82052;
                    break;
                case 53:
                    errCode = 82053;
                    break;
                case 54:
                    errCode = 82054;
                    break;
                case 55:
                    errCode = 82055;
                    break;
                case 56:
                    errCode = 82056;
                    break;
                case 57:
                    errCode = 82057;
                    break;
                case 59:
                    errCode = 82059;
                    break;
                case 60:
                    errCode = 82060;
                    break;
                case 61:
                    errCode = 82061;
                    break;
                case 62:
                    errCode = 82062;
                    break;
                case 63:
                    errCode = 82063;
                    break;
                case 64:
                    errCode = 82064;
                    break;
                case 65:
                    errCode = 82065;
                    break;
                case 66:
                    errCode = 82066;
                    break;
                case 67:
                    errCode = 82067;
                    break;
                case 68:
                    errCode = 82068;
                    break;
                case 69:
                    errCode = 82069;
                    break;
                case 70:
                    errCode = 82070;
                    break;
                case 71:
                    errCode = 82071;
                    break;
                case 72:
                    errCode = 82072;
                    break;
                case 73:
                    errCode = 82073;
                    break;
                case 74:
                    errCode = 82074;
                    break;
                case 75:
                    errCode = 82075;
                    break;
                case 76:
                    errCode = 82076;
                    break;
                case 77:
                    errCode = 82077;
                    break;
                case 78:
                    errCode = 82078;
                    break;
                case 79:
                    errCode = 82079;
                    break;
                case 80:
                    errCode = 82080;
                    break;
                case 81:
                    errCode = 82081;
                    break;
                case 82:
                    errCode = 82082;
                    break;
                case 83:
                    errCode = 82083;
                    break;
                case 84:
                    errCode = 82084;
                    break;
                case 85:
                    errCode = 82085;
                    break;
                case 86:
                    errCode = 82086;
                    break;
                case 87:
                    errCode = 82087;
                    break;
                case 88:
                    errCode = 82088;
                    break;
                case 89:
                    errCode = 82089;
                    break;
                case 90:
                    errCode = 82090;
                    break;
                case 91:
                    errCode = 82091;
                    break;
                case 92:
                    errCode = 82092;
                    break;
                case 93:
                    errCode = 82093;
                    break;
                case 94:
                    errCode = 82094;
                    break;
                case 95:
                    errCode = 82095;
                    break;
                case 96:
                    errCode = 82096;
                    break;
                case 97:
                    errCode = 82097;
                    break;
                case 98:
                    errCode = 82098;
                    break;
                case 99:
                    errCode = 82099;
                    break;
                case 100:
                    errCode = 82100;
                    break;
                case 101:
                    errCode = 82101;
                    break;
                case 102:
                    errCode = 82102;
                    break;
                case 103:
                    errCode = 82103;
                    break;
                case 104:
                    errCode = 82104;
                    break;
                case 105:
                    errCode = 82105;
                    break;
                case 106:
                    errCode = 82106;
                    break;
                case 107:
                    errCode = 82107;
                    break;
                case 108:
                    errCode = 82108;
                    break;
                case 109:
                    errCode = 82109;
                    break;
                case 110:
                    errCode = 82110;
                    break;
                case 111:
                    errCode = 82111;
                    break;
                case 112:
                    errCode = 82112;
                    break;
                case 113:
                    errCode = 82113;
                    break;
                case 114:
                    errCode = 82114;
                    break;
                case 115:
                    errCode = 82115;
                    break;
                case 116:
                    errCode = 82116;
                    break;
                case 117:
                    errCode = 82117;
                    break;
                case 118:
                    errCode = 82118;
                    break;
                case 119:
                    errCode = 82119;
                    break;
                case 120:
                    errCode = 82120;
                    break;
                case 121:
                    errCode = 82121;
                    break;
                case 122:
                    errCode = 82122;
                    break;
                case 123:
                    errCode = 82123;
                    break;
                case 124:
                    errCode = 82124;
                    break;
                case 125:
                    errCode = 82125;
                    break;
                case 126:
                    errCode = 82126;
                    break;
                case 127:
                    errCode = 82127;
                    break;
                case 128:
                    errCode = 82128;
                    break;
                case 129:
                    errCode = 82129;
                    break;
                case 130:
                    errCode = 82130;
                    break;
                case 131:
                    errCode = 82131;
                    break;
                default:
                    break;
            }

            netResultBean.mErrorId = errCode;
            netResultBean.mSubErrorId = errorRecord.errCode;
        } else {
            // Other types report the HTTP code as both ids and the content length parsed by
            // AgentUtils.parseInt.
            netResultBean.mResponseDataSize = AgentUtils.parseInt(errorRecord.contentLength);
            netResultBean.mErrorId = errorRecord.code;
            netResultBean.mSubErrorId = errorRecord.code;
        }

        // For "NetTotal" the response and download phases come from timestamps that are in order.
        // For example, requestEnd 1,000, responseStart 1,400 and end 2,000 give response 400 and
        // download 600. A pair out of order keeps the 999 placeholder or the earlier download
        // value.
        if (errorRecord.type.equals("NetTotal")) {
            if (errorRecord.responseStartTimeUs > errorRecord.requestEndTimeUs) {
                netResultBean.mResponseTimeUs = (int)(errorRecord.responseStartTimeUs - errorRecord.requestEndTimeUs);
            }
            if (errorRecord.endTimeUs > errorRecord.responseStartTimeUs) {
                netResultBean.mDownloadTimeUs = (int)(errorRecord.endTimeUs - errorRecord.responseStartTimeUs);
            }
        }

        netResultBean.mNetStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        netResultBean.mProtocolType = 8;

        netResultBean.mIsBackground = false;
        netResultBean.mMimeType = "";
        try {
            netResultBean.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        } catch (Exception e1) {
            logger.error("get local dns exception:", e1);
            netResultBean.mDeviceLocalDns6 = "0.0.0.0";
        }
        netResultBean.mIsWebview = false;
        netResultBean.mRequestHeaderGuid = "";
        netResultBean.mResponseHeaderGuid = "";
        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

        return netResultBean;
    }

    private String extractDomain(String requestUrl) {
        String domain = "";
        if (AgentUtils.isBlank(requestUrl) || (!requestUrl.startsWith("http://") && !requestUrl.startsWith("https://"))) {
            return domain;
        }
        try {
            int i0 = requestUrl.indexOf("/");
            Pattern pattern = Pattern.compile("/");
            Matcher matcher = pattern.matcher(requestUrl);
            int i = 0;
            while (matcher.find()) {
                i++;
                if (i == 3) {
                    break;
                }
            }
            int index = 0;
            if (i != 0) {
                index = matcher.start();
            }
            if (index > 0 && index >= i0 + 2 && index < requestUrl.length()) {
                domain = requestUrl.substring(i0 + 2, index);
            }
        } catch (Exception e2) {
            logger.error("get domain by requestUrl exception,requestUrl:" + requestUrl, e2);
        }
        return domain;
    }

    /**
     * Returns {ip, port}. The ip stays null and the port "0" when the scheme is not http or https,
     * or when the lookup fails. A successful lookup is cached per host until stop clears the cache.
     */
    private String[] resolveIpAndPort(String url, String host) {
        String[] ip_port = {null, "0"};
        if (AgentUtils.isBlank(url) || AgentUtils.isBlank(host))
            return ip_port;

        try {
            // A host containing a colon supplies its own port and is resolved without checking the
            // scheme; for example, "h.test:8443" gives {ip, "8443"}. Without a colon, only http
            // (port 80) and https (port 443) are resolved.
            if (!host.contains(":")) {
                if (url.startsWith("http://")) {
                    // A cache hit avoids the blocking InetAddress lookup; only successful lookups
                    // are stored, keyed by the bare host.
                    String ip = domainIpCache.get(host);
                    if (ip != null) {
                        ip_port[0] = ip;
                    } else {
                        ip = InetAddress.getByName(host).getHostAddress();
                        ip_port[0] = ip;
                        domainIpCache.put(host, ip);
                    }
                    ip_port[1] = "80";
                } else if (url.startsWith("https://")) {
                    String ip = domainIpCache.get(host);
                    if (ip != null) {
                        ip_port[0] = ip;
                    } else {
                        ip = InetAddress.getByName(host).getHostAddress();
                        ip_port[0] = ip;
                        domainIpCache.put(host, ip);
                    }
                    ip_port[1] = "443";
                }
            } else {
                String domain_port[] = host.split(":");
                String domain = domain_port[0];
                String ip = domainIpCache.get(domain);
                if (ip != null) {
                    ip_port[0] = ip;
                } else {
                    ip = InetAddress.getByName(domain).getHostAddress();
                    ip_port[0] = ip;
                    domainIpCache.put(domain, ip);
                }
                // The port text is copied as it stands after the first colon; callers convert it
                // with Integer.valueOf.
                ip_port[1] = domain_port[1];
            }
        } catch (UnknownHostException e) {
            logger.error("getIPAndPortByDomain error", e);
        } catch (Exception e) {
            logger.error("getIPAndPortByDomain error", e);
        }
        return ip_port;
    }

    /**
     * 获取域名的关联CName列表
     *
     * @param domain 域名，可带端口
     * @return CName列表
     */
    private List<String> getCnameList(String domain) {
        // The list is never null; a blank domain, a cache miss, a null native answer or a native
        // error all give an empty list.
        List<String> cnames = new ArrayList<String>();
        boolean hitCache = false;
        if (domain.contains(":")) {
            // The port is stripped first, e.g. "h.test:8443" becomes "h.test".
            domain = domain.split(":")[0];
        }
        if (AgentUtils.isBlank(domain)) {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("js merge netresult domain is empty");
            }
        } else
            hitCache = domainIpCache.containsKey(domain);
        if (hitCache) {
            try {
                String dnsCname = netJniUtil.getDNSCNAME(domain);
                if (null != dnsCname) {
                    // The native answer is split on "#" and its first element is skipped; for
                    // example, "x#c1.test#c2.test" gives [c1.test, c2.test].
                    String[] cnameArray = dnsCname.split("#");
                    for (int j = 1; j < cnameArray.length; j++) {
                        cnames.add(cnameArray[j].trim());
                    }
                }
            } catch (Throwable t) {
                logger.error("get CNAME Array by domain error,domain =" + domain, t);
            }
        }
        return cnames;
    }

    private static int getProtocolType(String url) {
        int protocolType = 7;
        if (!AgentUtils.isBlank(url)) {
            if (url.startsWith("http://")) {
                protocolType = 1;
            } else if (url.startsWith("https://")) {
                protocolType = 2;
            } else if (url.startsWith("h2://")) {
                protocolType = 4;
            } else if (url.startsWith("h2c://")) {
                protocolType = 3;
            } else if (url.startsWith("ws://")) {
                protocolType = 5;
            } else if (url.startsWith("wss://")) {
                protocolType = 6;
            }

        }
        return protocolType;
    }

    /**
     * Rounds value1 to 20 decimal places, then longValue truncates toward zero, so the fraction is
     * dropped: 1234.9 gives 1234 and −0.7 gives 0.
     */
    private static long toMicros(double value1, double value2) {
        BigDecimal b1 = new BigDecimal(Double.valueOf(value1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(1.0));
        BigDecimal b3 = b1.setScale(20, BigDecimal.ROUND_HALF_UP);
        BigDecimal b4 = b3.multiply(b2);
        return b4.longValue();
    }


    /**
     * Walks the error list after index. Entries started within the last 1,000,000 µs or before the
     * original are skipped, and the walk stops at the first entry starting more than 1 s after it.
     * Remaining entries with the same target IP and port are deactivated, so the error loop skips
     * them and the next call removes them as inactive.
     */
    private static void markDuplicateRecords(List<TcpSession> notEndTcpRequests, TcpSession originally, int index, long currentTimeUs) {

        for (int j = index + 1; j < notEndTcpRequests.size(); j++) {
            final TcpSession newerRecord = notEndTcpRequests.get(j);
            if (currentTimeUs - newerRecord.getStartTime() <= 1 * 1000 * 1000) {
                continue;
            }
            final long diff = newerRecord.getStartTime() - originally.getStartTime();
            if (diff < 0) {
                continue;
            }
            if (diff > 1 * 1000 * 1000) {
                break;
            }

            if (originally.getTargetIp().equals(newerRecord.getTargetIp())
                    && originally.getTargetPort() == newerRecord.getTargetPort()) {
                newerRecord.setActive(false);
            }
        }

    }


    /**
     * Sessions more than 1 s away are skipped, so foundRecords may be in any order.
     */
    private static boolean hasMatchingSession(TcpSession originalSession, List<TcpSession> tcpSessionsRequestsAlreadFound) {
        // TextUtils.equals treats two null IPs as equal; a match needs the same IP and port within
        // 1,000,000 µs on either side.
        if (originalSession == null)
            return false;
        for (TcpSession tcpSession : tcpSessionsRequestsAlreadFound) {
            final long diff = Math.abs(tcpSession.getStartTime() - originalSession.getStartTime());
            if (diff > 1 * 1000 * 1000) {
                continue;
            }
            if (TextUtils.equals(tcpSession.getTargetIp(), originalSession.getTargetIp())
                    && tcpSession.getTargetPort() == originalSession.getTargetPort()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the results of one session in place. It sets DNS time and CNAMEs, rebuilds or
     * synthesizes the URL, fixes the protocol code, classifies native versus WebView, derives
     * error ids and trims headers. Finally it removes the results that point at the configured
     * config URL or user id.
     */
    private void applyDnsInfo(List<NetResultBean> netResults, Map<Long, ReportRecord> dnsSessions
            , TcpSession tcpSession, List<String> currentURLArray, List<String> lastReqUrlArray, List<Integer> needRemoveIndex) {

        if (netResults == null || tcpSession == null)
            return;

        String hostName = tcpSession.getHostName();
        List<String> cnameArray = new ArrayList<String>();
        // Without a matching DNS record the DNS time is 0 and the CNAME list empty; with one, its
        // domain stands in for a missing host name.
        ReportRecord reportRecord = findDnsSession(dnsSessions, tcpSession);
        int dnsTimeUs = 0;
        if (reportRecord != null) {
            dnsTimeUs = (int) reportRecord.getDnsTime();
            if (hostName == null || hostName.trim().length() == 0) {
                hostName = reportRecord.getDomain();
            }
            cnameArray = reportRecord.getCnameList();
        }

        // IP形式的主机名按配置映射回域名
        if (hostName != null && !"".equals(hostName)
                && Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}").matcher(hostName).matches()) {
            String hostTmp = ActivityHandler.findKeyByValue(AgentConfig.getInstance().getHeaders(), hostName);
            if (hostTmp != null && !"".equals(hostTmp)) {
                hostName = hostTmp;
            }
        }
        logger.debug("getDnsTimeUsFromMap cnameArray:" + cnameArray);
        // The list is shared across calls, so indexes left from the previous session are dropped
        // first.
        needRemoveIndex.clear();
        for (int i = 0, count = netResults.size(); i < count; i++) {
            NetResultBean netResultBean = netResults.get(i);
            // All results of one session share the same DNS time and the same CNAME list object.
            netResultBean.mDnsTimeUs = dnsTimeUs;
            netResultBean.mLastCName = cnameArray == null || cnameArray.isEmpty() ? null : cnameArray.get(cnameArray.size() - 1);
            netResultBean.mCNameArray = cnameArray;
            // a null URL is possible when the send data was not an HTTP request; it stays null.
            String requestUrl = netResultBean.mRequestUrl == null ? null : netResultBean.mRequestUrl.trim();
            if (requestUrl != null && requestUrl.length() != 0) {
                // URLs are rebuilt only when both URL and host are present and the URL is not
                // already https. The label lets a mismatched host leave the URL unchanged.
                rebuildUrl:
                if (!AgentUtils.isBlank(requestUrl) && !AgentUtils.isBlank(hostName) && netResultBean != null && tcpSession != null
                        && !requestUrl.startsWith("https://")) {
                    String sche = null;
                    String pathHost = null;
                    if (requestUrl.startsWith("http://")) {
                        sche = "http://";
                    } else if (requestUrl.startsWith("https://")) {
                        sche = "https://";
                    } else if (requestUrl.startsWith("h2://")) {
                        sche = "h2://";
                    } else if (requestUrl.startsWith("h2c://")) {
                        sche = "h2c://";
                    } else if (requestUrl.startsWith("ws://")) {
                        sche = "ws://";
                    } else if (requestUrl.startsWith("wss://")) {
                        sche = "wss://";
                    } else if (requestUrl.startsWith("/")) {
                        sche = "http://";
                    }

                    if (sche == null) {
                        sche = "unknown://";
                    }

                    if (requestUrl.startsWith(sche)) {
                        String path = requestUrl.substring(sche.length());
                        int slashIndex = path.indexOf("/");
                        pathHost = slashIndex >= 0 ? path.substring(0, slashIndex) : path;
                    } else
                        pathHost = "";

                    // Nothing is rebuilt when the URL already contains the scheme plus the host
                    // name, or the scheme plus the target IP.
                    if (!requestUrl.contains(sche + hostName) && !requestUrl.contains(sche + netResultBean.mTargetIp6)) {

                        String targetHost = hostName;
                        if (hostName.trim().length() == 0) {
                            targetHost = netResultBean.mTargetIp6;
                        } else if (hostName.contains(":")) {
                            // A host:port whose port differs from the target port gets the target
                            // port, e.g. "h.test:80" with target 8080 becomes "h.test:8080". A
                            // non-numeric port keeps the host name as it is.
                            String ipPort[] = hostName.split(":");
                            if (ipPort.length >= 2) {
                                String targetPort = ipPort[1];
                                if (!AgentUtils.isBlank(targetPort)) {
                                    try {
                                        if (Integer.parseInt(targetPort) != netResultBean.mTargetPort) {
                                            targetHost = ipPort[0] + ":" + netResultBean.mTargetPort;
                                        }
                                    } catch (NumberFormatException e) {
                                        logger.error("parse targetPort exception，hostname:" + hostName);
                                        logger.error("parse targetPort exception:", e);
                                        targetHost = hostName;
                                    }
                                }
                            }
                        }

                        // SSL time above 0, or target port 443, marks the connection as secure and
                        // upgrades the scheme: http to https, h2c to h2, ws to wss, unknown to
                        // unknowns.
                        boolean isHttps = false;
                        if (netResultBean.mSslTimeUs > 0) {
                            isHttps = true;
                        } else {
                            isHttps = netResultBean.mTargetPort == 443;
                        }
                        if (!AgentUtils.isBlank(sche) && isHttps) {
                            if ("http://".equals(sche)) {
                                sche = "https://";
                            } else if ("h2c://".equals(sche)) {
                                sche = "h2://";
                            } else if ("ws://".equals(sche)) {
                                sche = "wss://";
                            } else if ("unknown://".equals(sche)) {
                                sche = "unknowns://";
                            }
                        }

                        if (requestUrl.startsWith("/")) {
                            requestUrl = sche + targetHost + requestUrl;
                        } else if (AgentUtils.isBlank(pathHost) || AgentUtils.isBlank(targetHost) || targetHost.equals(pathHost)) {
                            requestUrl = sche + targetHost + "/" + requestUrl;
                        } else {
                            //路径中的主机与hostName不一致，保留原始URL
                            break rebuildUrl;
                        }

                        if (tcpSession.isHttpParser()) {
                            //http2
                            if (requestUrl.startsWith("unknown://")) {
                                requestUrl = "http://" + requestUrl.substring(10);
                            } else if (requestUrl.startsWith("unknowns://")) {
                                requestUrl = "https://" + requestUrl.substring(11);
                            }
                            netResultBean.mProtocolType = ActivityHandler.getHttpsProtocolCode(requestUrl);
                        } else if (tcpSession.isStreamParser()) {
                            //websocket
                            if (requestUrl.startsWith("unknown://")) {
                                requestUrl = "ws://" + requestUrl.substring(10);
                            } else if (requestUrl.startsWith("unknowns://")) {
                                requestUrl = "wss://" + requestUrl.substring(11);
                            }
                            netResultBean.mProtocolType = ActivityHandler.getWebSocketProtocolCode(requestUrl);
                        } else if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://")) {
                            netResultBean.mProtocolType = ActivityHandler.getHttpProtocolCode(requestUrl);
                        }

                        if (requestUrl.trim().length() != 0) {
                            if (requestUrl.startsWith("unknown://")) {
                                netResultBean.mProtocolType = 7;
                                requestUrl = requestUrl.substring(10);
                            } else if (requestUrl.startsWith("unknowns://")) {
                                netResultBean.mProtocolType = 7;
                                requestUrl = requestUrl.substring(11);
                            }
                        }

                        netResultBean.mRequestUrl = requestUrl;
                    }
                }

                //Webview identify finish here
                if (lastReqUrlArray != null && currentURLArray != null && netResultBean != null
                        && !AgentUtils.isBlank(netResultBean.mRequestUrl)) {
                    // The URL is decoded with the single-argument URLDecoder form and looked up
                    // among UrlFormatter's URLs, a second time with all whitespace removed; a
                    // decoding error falls back to the raw URL.
                    String requestUrlJag = netResultBean.mRequestUrl;
                    String requestUrlJagDecoder;
                    try {
                        requestUrlJagDecoder = URLDecoder.decode(requestUrlJag);
                    } catch (IllegalArgumentException e) {
                        requestUrlJagDecoder = requestUrlJag;
                    }
                    boolean identifiedNativeResult = currentURLArray.contains(requestUrlJagDecoder);
                    if (!identifiedNativeResult) {
                        identifiedNativeResult = currentURLArray.contains(requestUrlJagDecoder.replaceAll("\\s*", ""));
                    }
                    // A known URL means a native request. An unknown URL counts as WebView unless
                    // its request header has a User-Agent that lacks all four browser tokens. A
                    // result without a request header counts as WebView.
                    if (identifiedNativeResult) {
                        netResultBean.mIsWebview = false;
                    } else {
                        netResultBean.mIsWebview = true;
                        String userAgent;
                        if (!AgentUtils.isBlank(netResultBean.mRequestHeader)
                                && !AgentUtils.isBlank(userAgent = HeaderUtil.getHeaderValue("User-Agent", netResultBean.mRequestHeader))
                                && !userAgent.contains("Mozilla")
                                && !userAgent.contains("AppleWebKit")
                                && !userAgent.contains("Chrome")
                                && !userAgent.contains("Safari")) {
                            netResultBean.mIsWebview = false;
                        } else {
                            // WebView URLs are queued for removal from UrlFormatter and, while the
                            // set is not full, recorded. With 50 names already present, the next
                            // URL is not added; instead it sets the full flag and empties the set.
                            lastReqUrlArray.add(requestUrlJag);
                            if (!webviewResourceSetFull.get()) {
                                if (webviewResourceNames.size() < 50) {
                                    webviewResourceNames.add(requestUrlJag);
                                } else {
                                    webviewResourceSetFull.getAndSet(true);
                                    webviewResourceNames.clear();
                                }
                            }
                        }
                    }

                }
            } else {
                String hostPort;
                if (hostName != null && hostName.trim().length() != 0) {
                    if (!hostName.contains(":")) {
                        hostPort = hostName + ":" + netResultBean.mTargetPort;
                    } else {
                        hostPort = hostName;
                    }
                } else {
                    hostPort = netResultBean.mTargetIp6 + ":" + netResultBean.mTargetPort;
                }

                if (netResultBean != null && tcpSession != null && hostPort != null && hostPort.trim().length() != 0) {
                    if (tcpSession.isHttpParser()) {
                        //http2
                        netResultBean.mProtocolType = ActivityHandler.getHttpsProtocolCode(hostPort);
                    } else if (tcpSession.isStreamParser()) {
                        //websocket
                        if (tcpSession.getSslTime() <= 0 && tcpSession.getTargetPort() != 443) {
                            hostPort = "ws://" + hostPort;
                        } else {
                            hostPort = "wss://" + hostPort;
                        }
                        netResultBean.mProtocolType = ActivityHandler.getWebSocketProtocolCode(hostPort);
                    } else if (!hostPort.startsWith("http://") && !hostPort.startsWith("https://")) {
                        netResultBean.mProtocolType = 7;
                    }
                }

                // For error id 641 the host:port text is passed to UrlFormatter.matchByTarget as
                // the host, and its result replaces the text.
                if (netResultBean.mErrorId == 641) {
                    String pathUrl = netResultBean.mTargetIp6;
                    hostPort = UrlFormatter.getInstance().matchByTarget(hostPort, pathUrl, netResultBean.mTargetPort, netResultBean
                            .mStartTimeUs);
                }
                // Any IP in the final text is swapped back to a host from the header map.
                netResultBean.mRequestUrl = ActivityHandler.replaceIpWithHost(hostPort, AgentConfig.getInstance().getHeaders());
            }

            if (netResultBean != null && tcpSession != null) {
                // For sessions handled by neither parser, an unset error id is taken from the
                // response status line, e.g. "HTTP/1.1 404 Not Found" gives 404, mapped through
                // mapHttpStatus. A session error code of 652 puts the session's sub code into
                // mSubErrorId.
                if (!tcpSession.isHttpParser() && !tcpSession.isStreamParser()) {
                    if (netResultBean.mErrorId == 0) {
                        int httpStateCode = parseStatusCode(netResultBean.mResponseHeader);
                        netResultBean.mErrorId = ActivityHandler.mapHttpStatus(httpStateCode, httpStateCode);
                        netResultBean.mSubErrorId = httpStateCode;
                    }
                    if (tcpSession.getErrorCode() == 652) {
                        netResultBean.mSubErrorId = tcpSession.getSubErrorCode();
                    }
                    // Below 400, both headers are cut down by filterSensitiveHeaders to the
                    // whitelisted tracing lines, often to an empty string; 400 and above keep the
                    // full text. Below 600 the sub id is set equal to the error id.
                    if (netResultBean.mErrorId < 400) {
                        netResultBean.mRequestHeader = filterSensitiveHeaders(netResultBean.mRequestHeader);
                        netResultBean.mResponseHeader = filterSensitiveHeaders(netResultBean.mResponseHeader);
                    }

                    if (netResultBean.mErrorId < 600) {
                        netResultBean.mSubErrorId = netResultBean.mErrorId;
                    }
                } else {
                    // Parser sessions trim their headers only for 200, 101 and 301–399.
                    if (netResultBean.mErrorId == 200
                            || netResultBean.mErrorId == 101
                            || (netResultBean.mErrorId > 300
                            && netResultBean.mErrorId < 400)) {
                        netResultBean.mRequestHeader = filterSensitiveHeaders(netResultBean.mRequestHeader);
                        netResultBean.mResponseHeader = filterSensitiveHeaders(netResultBean.mResponseHeader);
                    }
                }
            }

            // Results with 101 are reported as protocol 1.
            if (netResultBean.mErrorId == 101) {
                netResultBean.mProtocolType = 1;
            }


            //Remove this net data recorded by the sdk self
            if (netResultBean != null) {
                // Results aimed at the configured config URL or user id are dropped. Both values
                // must be non-blank and the URL must be http or https.
                requestUrl = netResultBean.mRequestUrl;
                if (!AgentUtils.isBlank(requestUrl) && (requestUrl.startsWith("http://") || requestUrl.startsWith("https://"))) {
                    String configUrl = AgentConfig.getInstance().getConfigUrl();
                    String userId = AgentConfig.getInstance().getUserId();
                    if (!AgentUtils.isBlank(configUrl) && !AgentUtils.isBlank(userId)) {
                        requestUrl = requestUrl.trim();
                        configUrl = configUrl.trim();
                        userId = userId.trim();
                        int configUrlHeaderIndex = 0;
                        int userIdHeaderIndex = 0;
                        try {
                            configUrlHeaderIndex = configUrl.lastIndexOf(":");
                            userIdHeaderIndex = userId.lastIndexOf(":");
                        } catch (NoSuchMethodError error) {
                            error.printStackTrace();
                        }

                        if (configUrlHeaderIndex > 5) {
                            try {
                                URL configUrl2 = new URL(requestUrl);
                                String configUrlIP = configUrl2.getHost();
                                String configUrlPath = configUrl2.getPath();
                                String configUrlProtocol = configUrl2.getProtocol();
                                String query = configUrl2.getQuery();
                                requestUrl = configUrlProtocol + "://" + configUrlIP + ":" + netResultBean.mTargetPort + configUrlPath + (query == null ? "" : "?" + query);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            if (requestUrl.equals(configUrl)) {
                                needRemoveIndex.add(i);
                                continue;
                            }
                        }
                        // The same rebuild runs when the user id holds a port, and the user id is
                        // then tested as a prefix.
                        if (userIdHeaderIndex > 5) {
                            try {
                                URL userIdUrl2 = new URL(requestUrl);
                                String userIdUrlIP = userIdUrl2.getHost();
                                String userIdUrlPath = userIdUrl2.getPath();
                                String userIdUrlProtocol = userIdUrl2.getProtocol();
                                String query = userIdUrl2.getQuery();
                                requestUrl = userIdUrlProtocol + "://" + userIdUrlIP + ":" + netResultBean.mTargetPort + userIdUrlPath + (query == null ? "" : "?" + query);

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            if (requestUrl.startsWith(userId)) {
                                needRemoveIndex.add(i);
                                continue;
                            }
                        }
                        // Finally the unmodified URL is compared directly: equal to the config
                        // URL, or starting with the user id.
                        requestUrl = netResultBean.mRequestUrl;
                        if (requestUrl.equals(configUrl)) {
                            needRemoveIndex.add(i);
                            continue;
                        }
                        if (requestUrl.startsWith(userId)) {
                            needRemoveIndex.add(i);
                            continue;
                        }

                    }
                }
            }
        }

        if (!needRemoveIndex.isEmpty()) {
            // 从后往前删除，避免下标偏移
            for (int k = needRemoveIndex.size() - 1; k >= 0; k--) {
                // Indexes were collected in ascending loop order, so removing from the end, e.g. 3
                // before 1, keeps each earlier index pointing at its own entry.
                int index = needRemoveIndex.get(k);
                logger.debug("Remove self record : " + netResults.get(index));
                netResults.remove(index);
            }
        }

    }

    /**
     * Despite the name, it keeps rather than removes. It returns only the lines containing
     * x-encrypteduserid, x-b3-traceid, detector_txd or x-detector_rcode, each followed by the line
     * separator. A blank input or a header with none of them gives an empty string; a twelve-line
     * header with one "x-b3-traceid: abc" line returns just that line.
     */
    private String filterSensitiveHeaders(String requestHeader) {
        String resultData = "";
        if (AgentUtils.isBlank(requestHeader))
            return resultData;

        if (!requestHeader.contains("x-encrypteduserid")
                && !requestHeader.contains("x-b3-traceid")
                && !requestHeader.contains("detector_txd")
                && !requestHeader.contains("x-detector_rcode")) {
            return resultData;
        }

        logger.debug("header =  : " + requestHeader);
        String[] param = requestHeader.split(System.getProperty("line.separator"));
        for (String line : param) {
            if (AgentUtils.isBlank(line))
                continue;
            if (line.contains("x-encrypteduserid")
                    || line.contains("x-b3-traceid")
                    || line.contains("detector_txd")
                    || line.contains("x-detector_rcode")) {
                resultData += line + System.getProperty("line.separator");
                logger.debug("print detctor params : " + line + " : " + resultData);
            }
        }

        return resultData;
    }
    /**
     * Takes the second space-separated token of the header as the status, e.g. "HTTP/1.1 200 OK
     * ..." gives 200. A null, empty or single-token header gives 0; a non-numeric token gives −1.
     */
    private int parseStatusCode(String h) {
        int stateCode = 0;
        if (h == null || h.length() <= 0) {
            return stateCode;
        }
        final String[] requestLineParts = h.split(" ");
        if (requestLineParts.length > 1) {

            try {
                stateCode = Integer.valueOf(requestLineParts[1]);
                if (AgentConfig.getInstance().configLoaded.get())
                    logger.debug("getStateCode:" + stateCode);
            } catch (NumberFormatException e) {
                stateCode = -1;
                e.printStackTrace();
                logger.info("get state code error,header:" + h);
                logger.error("get state code error,header:", e);
            }
        }
        return stateCode;
    }

    private static ReportRecord findDnsSession(Map<Long, ReportRecord> dnsSessions, TcpSession tcpSession) {
        if (dnsSessions == null || tcpSession == null || dnsSessions.isEmpty())
            return null;
        String connectIp = tcpSession.getTargetIp();
        String host = tcpSession.getHostName();
        long startTime = tcpSession.getStartTime();
        Iterator<Map.Entry<Long, ReportRecord>> it = dnsSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, ReportRecord> entry = it.next();
            if (entry.getValue().getStartTime() < startTime) {
                String addressVal = entry.getValue().getDomain();
                if (host == null || host.length() <= 0) {
                    String cNameStr = entry.getValue().getCnameString();
                    String cNameArr[] = null;
                    if (AgentUtils.isBlank(cNameStr))
                        return null;
                    cNameArr = cNameStr.split("#");
                    boolean isFounded = false;
                    for (String cName : cNameArr) {
                        if (cName.equals(connectIp)) {
                            isFounded = true;
                            break;
                        }
                    }
                    if (isFounded) {
                        return entry.getValue();
                    }
                } else {
                    if (addressVal != null && addressVal.equals(host)) {
                        return entry.getValue();
                    }
                }
            }

        }

        return null;
    }

    /**
     * Turns a session's queues into results. With no sends, one session-level result comes from
     * the last event, provided there is no pending send, the session is not aborted and the event
     * is not an SSL failure. With sends, and at least as many sends as receives, pairs are polled
     * in order and built while each send starts before its receive.
     */
    private List<NetResultBean> buildSessionResults(TcpSession tcpSession) {
        if (tcpSession == null)
            return null;
        Queue<TransferData> sendQueue = tcpSession.getSendQueue();
        int sendQueueSize = sendQueue == null ? 0 : sendQueue.size();
        List<NetResultBean> results = new ArrayList<NetResultBean>();
        if (sendQueueSize == 0) {
            if (tcpSession.getLastEvent() != null && tcpSession.getPendingSend() == null && !tcpSession.isAborted() && !isSslFailure(tcpSession.getLastEvent())) {
                NetResultBean result = buildSessionResult(tcpSession, tcpSession.getLastEvent());
                if (result != null) {
                    tcpSession.setPartialReported(true);
                    results.add(result);
                }
            }
        } else {
            Queue<TransferData> receivedQueue = tcpSession.getReceiveQueue();
            if (receivedQueue != null) {
                int receivedQueueSize = receivedQueue.size();

                // Pairing needs at least as many sends as receives. For example, 3 sends and 2
                // receives give 2 pairs and leave one send queued for a later call; more receives
                // than sends pairs nothing.
                if (sendQueueSize >= receivedQueueSize && !tcpSession.isAborted()) {
                    //按顺序将请求与响应配对
                    int i = 1;
                    TransferData receivedData = receivedQueue.poll();
                    // i counts pairs so that exactly receivedQueueSize receives are polled. With
                    // 2, the first pass raises i to 2 and polls again; the second raises it to 3
                    // and stops.
                    while (receivedData != null && receivedQueueSize >= i) {
                        TransferData sendData = sendQueue.poll();
                        if (sendData.getStartTime() < receivedData.getStartTime()) {
                            // A pair with an SSL failure is consumed from the queues but produces
                            // no result.
                            if (!isSslFailure(sendData) && !isSslFailure(receivedData)) {
                                NetResultBean result = buildRequestResult(tcpSession, sendData, receivedData);
                                if (result != null) {
                                    results.add(result);
                                }
                            }
                            if (receivedQueueSize >= ++i) {
                                receivedData = receivedQueue.poll();
                            } else {
                                receivedData = null;
                            }
                        } else {
                            // A receive that starts before its send breaks the order. One
                            // session-level result is built from the last event instead, and
                            // pairing stops with the polled entries consumed.
                            if (AgentConfig.getInstance().configLoaded.get())
                                logger.debug("过滤元素接收时间小于元素请求时间的数据...." + "targetIp:" + tcpSession.getTargetIp() + ":" + tcpSession.getTargetPort());
                            if (!isSslFailure(tcpSession.getLastEvent())) {
                                NetResultBean result = buildSessionResult(tcpSession, tcpSession.getLastEvent());
                                if (result != null) {
                                    tcpSession.setPartialReported(true);
                                    results.add(result);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            if (tcpSession.isClosed() && !tcpSession.isAborted()) {
                int length = sendQueue.size();
                if (sendQueue.size() > 0) {
                    TransferData[] sendDatas = sendQueue.toArray(new TransferData[length]);
                    TransferData receivedData = tcpSession.getLastEvent();
                    for (TransferData sendData : sendDatas) {
                        NetResultBean result = buildRequestResult(tcpSession, sendData, receivedData);
                        if (result == null || receivedData == null || (receivedData.getResponseCode() != 0 && receivedData.getBody() != null)) {
                            receivedData = null;
                        }
                    }
                }
            }
        }

        if (tcpSession.isClosed() && !tcpSession.isAborted()) {
            TransferData requestEvent = tcpSession.getPendingSend();
            if (requestEvent != null && !tcpSession.isAborted()) {
                buildRequestResult(tcpSession, requestEvent, null);
            }
        }

        return results;
    }


    /**
     * True for type-2 data whose last frame reports a failure; null data or other types give
     * false. Type-2 data is cast to ErrorEvent.
     */
    private static boolean isSslFailure(TransferData recvData) {
        boolean isSslFailure = false;
        if (recvData != null && recvData.getProtocolType() == 2) {
            SslInfo sslInfo = ((ErrorEvent) recvData).getLastFrame();
            if (sslInfo != null && sslInfo.isFailed()) {
                isSslFailure = true;
            }
        }

        return isSslFailure;
    }


    /**
     * Converts a captured network snapshot; without one, the persisted current state is used.
     */
    private NetStateInfoBean toNetStateInfo(NetStateSnapshot snapshot) {
        NetStateInfoBean netStateInfo = null;
        if (snapshot != null) {
            netStateInfo = new NetStateInfoBean();
            netStateInfo.mNetType = snapshot.getNetType();
            netStateInfo.mSignal = snapshot.getSignal();
            netStateInfo.mAccessMode = DeviceInfo2.getNetTypeFromApn(snapshot.getAccessType());
        } else {
            netStateInfo = agentConfig.getPersistence().buildNetStateInfoBean();
        }

        return netStateInfo;
    }

    /**
     * A session-level result whose start is the session start plus the event's offset, e.g.
     * 2,000,000 + 35,000 = 2,035,000 µs.
     */
    private NetResultBean buildSessionResult(TcpSession tcpSession, TransferData noSendEvent) {
        if (tcpSession == null || noSendEvent == null)
            return null;

        NetResultBean result = buildNetResult(tcpSession);
        result.mStartTimeUs = tcpSession.getStartTime() + noSendEvent.getStartTime();

        return result;
    }

    /**
     * Builds a session-level result: timing, addresses and network state come from the session.
     * The sub error is the session error code when that is 4xx/5xx, else the session sub code; the
     * error id comes from mapHttpStatus with 652 as the second argument. The first HTTP/2 stream
     * or error event in the send queue, or failing that in the receive queue, overrides both ids
     * through applyErrorCode.
     */
    private NetResultBean buildNetResult(TcpSession tcpSession) {
        NetResultBean netResultBean = null;
        if (tcpSession == null)
            return netResultBean;

        netResultBean = new NetResultBean();
        netResultBean.mSocketId = tcpSession.getSocketId();
        netResultBean.mStartTimeUs = tcpSession.getStartTime();
        netResultBean.mEndTimeUs = tcpSession.getEndTime();
        netResultBean.mConnectTimeUs = tcpSession.getConnectTime();
        netResultBean.mSslTimeUs = tcpSession.getSslTime();
        netResultBean.mNetStateInfo = toNetStateInfo(tcpSession.getNetState());
        netResultBean.mTargetIp6 = tcpSession.getTargetIp();
        netResultBean.mTargetPort = tcpSession.getTargetPort();
        netResultBean.mLocalIp = tcpSession.getLocalIp();
        netResultBean.mLocalPort = tcpSession.getLocalPort();

        netResultBean.mSubErrorId = (tcpSession.getErrorCode() >= 400 && tcpSession.getErrorCode() < 600) ? tcpSession.getErrorCode() : tcpSession.getSubErrorCode();
        netResultBean.mProtocolType = ActivityHandler.getHttpProtocolCode(null);
        netResultBean.mErrorId = ActivityHandler.mapHttpStatus(tcpSession.getErrorCode(), 652);
        boolean found = false;
        if (tcpSession != null) {
            Queue<TransferData> queue = tcpSession.getSendQueue();//发送数据
            if (queue != null && !queue.isEmpty()) {
                for (TransferData data : queue) {
                    if (applyErrorCode(data, netResultBean)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                // The receive queue is only scanned when no send entry set the ids.
                queue = tcpSession.getReceiveQueue();//接收数据
                if (queue != null && !queue.isEmpty()) {
                    for (TransferData data : queue) {
                        if (applyErrorCode(data, netResultBean)) {
                            break;
                        }
                    }
                }
            }
        }

        if (tcpSession.isHttpParser()) {
            netResultBean.mProtocolType = ActivityHandler.getHttpsProtocolCode(null);
        } else if (tcpSession.isStreamParser()) {
            netResultBean.mProtocolType = ActivityHandler.getWebSocketProtocolCode(null);
        }

        netResultBean.mMemberId = DeviceInfo2.getMemberId();
        netResultBean.mKeyValue = DeviceInfo2.getKeyValue();

        return netResultBean;
    }

    /**
     * Builds one request result from a send and its receive. TransferData times are offsets from
     * the session start; for example, session start 2,000,000 and send start 10,000 give a start
     * of 2,010,000 µs. A null receive sets error id 642.
     */
    private NetResultBean buildRequestResult(TcpSession tcpSession, TransferData sendData, TransferData recvData) {
        if (tcpSession == null || sendData == null)
            return null;

        NetResultBean result = new NetResultBean();
        final long CONNECT_START_TIME = tcpSession.getStartTime();
        result.mSocketId = tcpSession.getSocketId();
        result.mLocalIp = tcpSession.getLocalIp();
        result.mLocalPort = tcpSession.getLocalPort();
        result.mTargetIp6 = tcpSession.getTargetIp();
        result.mTargetPort = tcpSession.getTargetPort();
        result.mDnsTimeUs = 0;
        result.mConnectTimeUs = tcpSession.getConnectTime();
        result.mSslTimeUs = tcpSession.getSslTime();


        result.mIsBackground = tcpSession.isBackground();
        result.mStartTimeUs = CONNECT_START_TIME;
        result.mStartTimeUs = sendData.getStartTime() + CONNECT_START_TIME;
        result.mRequestTimeUs = sendData.getDuration();
        result.mRequestDataSize = sendData.getDataSize();
        result.mRequestHeader = sendData.getBody();

        if (sendData instanceof HttpRequestData) {
            result.mRequestHeaderGuid = HeaderUtil.getRequestGuid(result.mRequestHeader);
            String url = ((HttpRequestData) sendData).getUrl();
            // A CONNECT target without scheme or leading slash, e.g. "h.test:443", gets a slash,
            // "/h.test:443", so applyDnsInfo treats it as a path.
            if ("connect".equalsIgnoreCase(((HttpRequestData) sendData).getMethod()) && !AgentUtils.isBlank(url) && !url.startsWith("/") && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "/" + url;
            }
            result.mRequestUrl = url;
        }
        result.mProtocolType = ActivityHandler.getHttpProtocolCode(result.mRequestUrl);
        // HTTP/2 sessions cast the send to Http2Stream and prefer its URL when it is non-blank.
        if (tcpSession.isHttpParser()) {
            //http2
            String url = ((Http2Stream) sendData).getUrl();
            if (url != null && url.trim().length() != 0) {
                result.mRequestUrl = url;
            }
            result.mProtocolType = ActivityHandler.getHttpsProtocolCode(result.mRequestUrl);
        } else if (tcpSession.isStreamParser()) {
            //websocket
            result.mProtocolType = ActivityHandler.getWebSocketProtocolCode(result.mRequestUrl);
        }

        // Network state comes from the snapshot stored on the send, not from the session.
        result.mNetStateInfo = toNetStateInfo(sendData.getDevState());


        if (recvData != null) {
            // Response time is the gap from send end to receive start, e.g. 12,000 to 48,000 gives
            // 36,000 µs; a zero download time with data becomes 999.
            result.mResponseTimeUs = (int) (recvData.getStartTime() - sendData.getEndTime());
            int downloadTimeUs = recvData.getDuration();
            result.mDownloadTimeUs = (recvData.getDataSize() != 0 && downloadTimeUs == 0) ? 999 : downloadTimeUs;
            result.mEndTimeUs = recvData.getEndTime() + CONNECT_START_TIME;
            result.mResponseDataSize = recvData.getDataSize();
            // The response code sets both ids, and applyErrorCode may then override them for
            // HTTP/2 streams and error events.
            result.mErrorId = recvData.getResponseCode();
            result.mSubErrorId = recvData.getResponseCode();
            applyErrorCode(recvData, result);
            result.mResponseHeader = recvData.getBody();
            if (recvData instanceof HttpResponseData) {
                result.mMimeType = HeaderUtil.getMimeType(((HttpResponseData) recvData).getBody());
                result.mResponseHeaderGuid = HeaderUtil.getResponseGuid(result.mResponseHeader);
            }
        } else {
            result.mErrorId = 642;
        }

        result.mDeviceLocalDns6 = AgentConfig.getDeviceId();
        result.mIsWebview = false;
        result.mMemberId = DeviceInfo2.getMemberId();
        result.mKeyValue = DeviceInfo2.getKeyValue();

        return result;
    }


    /**
     * Only HTTP/2 streams (type 3) and error events (type 2) set the ids and return true; other
     * data is left alone and returns false. mSubErrorId always receives the raw code.
     */
    private static boolean applyErrorCode(TransferData data, NetResultBean netResultBean) {
        boolean found = false;
        if (data != null) {
            byte dataType = data.getProtocolType();
            if (dataType == 3 && data instanceof Http2Stream) {
                int streamErrorCode = ((Http2Stream) data).getResponseCode();
                int errorId = 0;
                switch (streamErrorCode) {
                    case 0:
                        break;
                    case 1:
                        errorId = 641;
                        break;
                    case 2:
                    case 3:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                        errorId = 652;
                        break;
                    case 4:
                        errorId = 615;
                        break;
                    case 5:
                    case 10:
                        errorId = 703;
                        break;
                    case 6:
                        errorId = 642;
                        break;
                    case 7:
                        errorId = 616;
                        break;
                    case 100:
                        errorId = 610;
                        break;
                    case 101:
                        errorId = 611;
                        break;
                    case 200:
                        errorId = 200;
                        break;
                    default:
                        // Unlisted stream codes below 600 pass through, e.g. 404 stays 404; 600
                        // and above become 652.
                        if (streamErrorCode < 600) {
                            errorId = streamErrorCode;
                            break;
                        }
                        errorId = 652;
                        break;
                }
                netResultBean.mErrorId = errorId;
                netResultBean.mSubErrorId = streamErrorCode;
                found = true;
            } else if (dataType == 2 && data instanceof ErrorEvent) {
                int sslErrorCode = ((ErrorEvent) data).getResponseCode();
                // Error events default to 200; only the listed codes from 1000 to 4999 change it,
                // so for example 1004 or 5000 stay 200.
                int errorId = 200;
                if (sslErrorCode >= 1000 && sslErrorCode < 5000) {
                    switch (sslErrorCode) {
                        case 1001:
                            errorId = 642;
                            break;
                        case 1002:
                            errorId = 641;
                            break;
                        case 1003:
                            errorId = 643;
                            break;
                        case 1005:
                            errorId = 642;
                            break;
                        case 1006:
                            errorId = 641;
                            break;
                        case 1007:
                        case 1008:
                        case 1009:
                            errorId = 616;
                            break;
                        case 1010:
                            errorId = 642;
                            break;
                        case 1011:
                            errorId = 641;
                            break;
                        case 1012:
                            errorId = 616;
                            break;
                        case 1013:
                            errorId = 616;
                            break;
                        case 1015:
                            errorId = 653;
                            break;
                        default:
                            break;
                    }
                }

                netResultBean.mErrorId = errorId;
                netResultBean.mSubErrorId = sslErrorCode;
                found = true;
            }
        }

        return found;
    }

}
