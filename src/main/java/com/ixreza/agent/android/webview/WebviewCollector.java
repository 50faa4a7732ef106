/*
 * Buffers WebView monitoring data from several producers in concurrent queues until other code
 * takes it. start registers this object as the listener of the shared WebView dispatcher. From
 * there, page timing becomes result beans, JS crash dumps become crash beans, XHR JSON becomes xhr
 * beans, and JS page data becomes info, resource and page error beans. Page data marked deferred
 * waits in a map keyed by url until flush parses it. Each parsed page stores its navigation start
 * by url, which is then stamped onto xhr beans. flush also drops data for urls that have native
 * error records, and the take methods hand over and empty each queue.
 */
package com.ixreza.agent.android.webview;

import android.os.Build;
import android.os.SystemClock;

import com.ixreza.agent.android.comm.data.ReceivedData;
import com.ixreza.agent.android.comm.data.ReceivedData.PDBean;
import com.ixreza.agent.android.comm.data.ReceivedData.RDBean;
import com.ixreza.agent.android.comm.data.WebViewErrorBean;
import com.ixreza.agent.android.comm.data.WebViewInfoBean;
import com.ixreza.agent.android.comm.data.WebviewCrashBean;
import com.ixreza.agent.android.comm.data.WebviewElementsBean;
import com.ixreza.agent.android.comm.data.WebviewPerformanceTiming;
import com.ixreza.agent.android.comm.data.WebviewPerformanceTimingBean;
import com.ixreza.agent.android.comm.data.WebviewResourceBean;
import com.ixreza.agent.android.comm.data.WebviewResultBean;
import com.ixreza.agent.android.comm.data.XhrDataBean;
import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on the running flag, logger and agentConfig it inherits from BaseModule, and has no
 * fields of its own beyond the queues and maps below.
 */
public final class WebviewCollector extends BaseModule {

    /**
     * WebView elements information
     */
    private String elementsData = "";

    /**
     * WebView Result Information
     */
    private Queue<WebviewResultBean> resultQueue = null;

    /**
     * WebView Crash Information
     */
    private Queue<WebviewCrashBean> crashQueue = null;

    /**
     * 页面性能信息
     */
    private Queue<WebViewInfoBean> infoQueue;
    /**
     * ajax 请求信息
     */
    private Queue<XhrDataBean> xhrQueue;

    /**
     * 所有资源的性能数据
     */
    private Queue<WebviewResourceBean> resourceQueue;

    /**
     * js错误由js收集的错误信息
     */
    private Queue<WebViewErrorBean> errorQueue;

    /**
     * 单独上报的 webview 错误信息
     */
    private Queue<WebViewErrorBean> jsErrorQueue;

    /**
     * native层收集错误
     */
    private Queue<ErrorRecord> errorRecordQueue;

    /**
     * 缓存数据
     */
    private Map<String, JsRequestInfo> pageDataMap;

    /**
     * url相对于页面加载开始的时间
     */
    private Map<String, Long> navigationStartMap;

    /**
     * Every buffer is a ConcurrentLinkedQueue or ConcurrentHashMap, so single adds and polls need
     * no outer lock. The take and clear methods still synchronize on the queue itself so one drain
     * or clear is not interleaved with another.
     */
    public WebviewCollector(AgentImpl agentImpl) {
        super(agentImpl);
        // 页面性能数据
        resultQueue = new ConcurrentLinkedQueue<WebviewResultBean>();
        // Filled only by createMetaJsError and emptied by takeCrashes.
        crashQueue = new ConcurrentLinkedQueue<WebviewCrashBean>();
        // 由js收集的资源数据
        infoQueue = new ConcurrentLinkedQueue<WebViewInfoBean>();
        // Filled by parseXhrData; flush rewrites the navigation start of beans still waiting here.
        xhrQueue = new ConcurrentLinkedQueue<XhrDataBean>();
        // 由js收集的静态资源性能数据
        resourceQueue = new ConcurrentLinkedQueue<WebviewResourceBean>();
        // 由js收集的错误数据
        errorQueue = new ConcurrentLinkedQueue<WebViewErrorBean>();
        // Separate from errorQueue: it holds errors sent on their own through queueJsError.
        // errorQueue holds errors found in page data, which are moved into each WebViewInfoBean.
        jsErrorQueue = new ConcurrentLinkedQueue<WebViewErrorBean>();
        // 由native收集的错误数据
        errorRecordQueue = new ConcurrentLinkedQueue<ErrorRecord>();

        // Deferred page data keyed by page url. A later entry for the same url replaces the
        // earlier one, and flush parses and then clears all entries.
        pageDataMap = new ConcurrentHashMap<String, JsRequestInfo>();
        // Page url to the navigation start (ns) of the last parsed page with that url; read by
        // parseXhrData and flush.
        navigationStartMap = new ConcurrentHashMap<String, Long>();
    }

    @Override
    public final boolean start() {
        // Logging throughout this class runs only once the agent config has loaded.
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("Webview started...isCollectorStarted == " + running);
        }
        // The check and the set of running are done under one monitor, so two concurrent start
        // calls register the listener only once.
        synchronized (this) {
            if (!running) {
                WebViewDispatcherHolder.dispatcher.setListener(this);
                running = true;
            }
        }
        // Returns true even when the collector was already running.
        return true;
    }

    @Override
    public final boolean stop() {
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("Webview stopped...");
        }

        // Releases the dispatcher and the bridge without taking the monitor used in start, then
        // drops deferred page data and navigation starts. Results, crashes, resources, xhr data
        // and error queues are left for the take methods.
        WebViewDispatcherHolder.dispatcher.release();
        IxreZaJavaScriptBridge.getInstance().release();
        clearPageData();
        running = false;

        navigationStartMap.clear();

        return true;
    }

    /**
     * Stores the element timing data used by the next page result.
     *
     * @param timingData
     */
    public final void setElementsData(String timingData) {
        // The value is read and reset to an empty string by the next createPageResult call,
        // whether or not that page passes its filter.
        elementsData = timingData;
    }

    /**
     * 取出并清空 WebView 崩溃数据
     */
    private List<WebviewCrashBean> drainCrashes() {
        // Holding the queue's monitor keeps two drains from splitting one batch. The null check
        // covers an element taken by an unlocked poll between isEmpty and poll. An empty queue
        // yields an empty list.
        synchronized (crashQueue) {
            List<WebviewCrashBean> arrayList = new ArrayList<WebviewCrashBean>();
            WebviewCrashBean crashBean;
            while (!crashQueue.isEmpty()) {
                crashBean = crashQueue.poll();
                if (crashBean != null) {
                    arrayList.add(crashBean);
                }
            }
            return arrayList;
        }
    }

    /**
     * 取出并清空 WebView 崩溃数据
     */
    public final List<WebviewCrashBean> takeCrashes() {
        // Each call removes everything queued so far, so an immediate second call returns an empty
        // list.
        return drainCrashes();
    }

    /**
     * 取出并清空 WebView 页面性能数据
     *
     * @return 页面性能数据列表
     */
    public final List<WebviewResultBean> takeResults() {
        // Same drain loop as drainCrashes, over the beans that createPageResult queues.
        synchronized (resultQueue) {
            List<WebviewResultBean> arrayList = new ArrayList<WebviewResultBean>();
            WebviewResultBean resultBean;
            while (!resultQueue.isEmpty()) {
                resultBean = resultQueue.poll();
                if (resultBean != null) {
                    arrayList.add(resultBean);
                }
            }
            return arrayList;
        }
    }

    /**
     * 创建crashBean 报文，记录 WebView 页面崩溃信息
     *
     * @param jsErrorInfo js错误消息
     */
    final void createMetaJsError(JsErrorInfo jsErrorInfo) {
        // Any exception while building the bean is logged and swallowed, and no bean is queued in
        // that case.
        try {
            String errordump = jsErrorInfo.getErrorDump();
            long timeStamp = jsErrorInfo.getTimestamp();
            // Yields the text before the first colon on the dump's first line. For example,
            // 'TypeError: x is undefined' gives 'TypeError'.
            String exceptionName = parseErrorName(errordump);// Error name
            String webviewName = jsErrorInfo.getWebviewName();
            String mRequestUrl = jsErrorInfo.getRequestUrl();
            String mcausedBy = jsErrorInfo.getCausedBy();
            String mUserAgent = jsErrorInfo.getUserAgent();

            WebviewCrashBean crashBean = new WebviewCrashBean();
            // Milliseconds to microseconds; for example, 1500 ms becomes 1500000 us.
            crashBean.mStartTimeUs = timeStamp * 1000; // Milliseconds convert to microseconds
            // Each null field gets a fixed placeholder text, so the bean carries no null strings.
            mRequestUrl = mRequestUrl != null ? mRequestUrl : "RequestUrl not defined";
            webviewName = webviewName != null ? webviewName : "WebviewName not defined";
            errordump = errordump != null ? errordump : "Errordump not defined";
            exceptionName = exceptionName != null ? exceptionName : "ExceptionName not defined";
            mcausedBy = mcausedBy != null ? mcausedBy : "CausedBy not defined";
            mUserAgent = jsErrorInfo.getUserAgent() != null ? mUserAgent : "UserAgent not defined";

            crashBean.mRequestUrl = mRequestUrl;
            crashBean.mWebviewName = webviewName;
            crashBean.mErrorDump = errordump;
            crashBean.mErrorType = exceptionName;
            crashBean.mCausedBy = mcausedBy;
            crashBean.mUserAgent = mUserAgent;

            /* Add the data to queue */
            boolean offerResult = crashQueue.offer(crashBean);
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.debug("offer mWebviewCrashBean " + offerResult);
            }
        } catch (Exception ex) {
            logger.error("WebviewCollector createMetaJSError", ex);
        }
        // Runs after the try, so the config is told about changed data even when building the bean
        // failed.
        if (agentConfig != null) {
            agentConfig.notifyDataChanged();
        }
    }

    /**
     * 创建页面性能数据
     *
     * @param pageTimingInfo Webview 端传递的性能信息
     */
    final void createPageResult(PageTimingInfo pageTimingInfo) {
        // Turns JS navigation timing into a WebviewResultBean in microseconds on the
        // launch-relative uptime clock, and queues it if it passes the firstPaint filter.
        long loadTime = pageTimingInfo.getLoadTime();
        long systemTime = pageTimingInfo.getSystemTime();

        // Each phase duration string goes through parseClampedTime: '120' gives 120, '70000' gives
        // 60000, '-5' gives 999000 and 'abc' gives -1.
        int firstPaint = parseClampedTime(pageTimingInfo.getFirstPaint());
        int unloadEventStart = parseClampedTime(pageTimingInfo.getUnloadTime());
        int redirectStart = parseClampedTime(pageTimingInfo.getRedirectTime());

        int cacheTime = parseClampedTime(pageTimingInfo.getCacheTime());
        int domainLookupStart = parseClampedTime(pageTimingInfo.getDnsTime());
        int connectTime = parseClampedTime(pageTimingInfo.getConnectTime());
        int requestStart = parseClampedTime(pageTimingInfo.getRequestTime());
        int responseStart = parseClampedTime(pageTimingInfo.getResponseTime());
        int domLoadingTime = parseClampedTime(pageTimingInfo.getDomLoadingTime());
        int renderTime = parseClampedTime(pageTimingInfo.getRenderTime());
        long serverTime = pageTimingInfo.getServerTime();
        long sTimeDomComplete = pageTimingInfo.getDomComplete();
        long secureConnectionStart = pageTimingInfo.getSecureConnectionStart();

        // 缺少加载结束时间时，用 domComplete 或当前时间补齐，并重新计算渲染时间
        if (loadTime == 0) {
            // Example: with loadTime 0, domComplete 5000 and serverTime 4200, loadTime becomes
            // 5000 and renderTime becomes parseClampedTime of '800', which is 800.
            if (sTimeDomComplete == 0) {
                loadTime = System.currentTimeMillis();
                renderTime = parseClampedTime("" + (int)(loadTime - serverTime));
            } else {
                loadTime = sTimeDomComplete;
                renderTime = parseClampedTime("" + (int)(loadTime - serverTime));
            }
        }

        // mServerTime is the launch-relative uptime at the moment the JS side read systemTime.
        // Example: uptime 50000, launch uptime 10000, now 1000300 and systemTime 1000000 give
        // 50000 - 10000 - 300 = 39700. A loadTime of 2000 then gives mLoadTime 41700.
        long currSystemTime = System.currentTimeMillis();
        // 将 js 端的系统时间换算为相对启动时刻的 uptime
        long mServerTime = SystemClock.uptimeMillis() - AgentConfig.getInstance().getLaunchUptime() - (currSystemTime - systemTime);
        // 页面加载的结束时间
        long mLoadTime = loadTime + mServerTime;

        // The page is kept only if mLoadTime and firstPaint are both positive and mLoadTime
        // exceeds firstPaint. A firstPaint of -1 (unparsable) or 0 drops the page. The 999000
        // marker for negative input passes only when mLoadTime is larger still.
        if (mLoadTime > 0 && firstPaint > 0 && mLoadTime > firstPaint) {
            WebviewPerformanceTimingBean performanceTimingBean = new WebviewPerformanceTimingBean();

            // Navigation start is the converted uptime, and loadEventEnd is the converted
            // mLoadTime. domContentLoadedEventEnd takes serverTime; the other marks are copied
            // from the JS side unchanged.
            performanceTimingBean.mNavigationStartMs = mServerTime;
            performanceTimingBean.mUnloadEventStartMs = pageTimingInfo.getUnloadEventStart();

            performanceTimingBean.mUnloadEventEndMs = pageTimingInfo.getUnloadEventEnd();
            performanceTimingBean.mRedirectStartMs = pageTimingInfo.getRedirectStart();

            performanceTimingBean.mRedirectEndMs = pageTimingInfo.getRedirectEnd();
            performanceTimingBean.mFetchStartMs = pageTimingInfo.getFetchStart();

            performanceTimingBean.mDomainLookupStartMs = pageTimingInfo.getDomainLookupStart();
            performanceTimingBean.mDomainLookupEndMs = pageTimingInfo.getDomainLookupEnd();

            performanceTimingBean.mConnectStartMs = pageTimingInfo.getConnectStart();
            performanceTimingBean.mConnectEndMs = pageTimingInfo.getConnectEnd();
            performanceTimingBean.mSecureConnectionStartMs = secureConnectionStart;
            performanceTimingBean.mRequestStartMs = pageTimingInfo.getRequestStart();

            performanceTimingBean.mResponseStartMs = pageTimingInfo.getResponseStart();
            performanceTimingBean.mResponseEndMs = pageTimingInfo.getResponseEnd();
            performanceTimingBean.mDomLoadingMs = pageTimingInfo.getDomLoading();

            performanceTimingBean.mDomInteractiveMs = pageTimingInfo.getDomInteractive();
            performanceTimingBean.mDomContentLoadedEventStartMs = pageTimingInfo.getDomContentLoadedEventStart();
            performanceTimingBean.mDomContentLoadedEventEndMs = serverTime;
            performanceTimingBean.mDomCompleteMs = sTimeDomComplete;

            performanceTimingBean.mLoadEventStartMs = pageTimingInfo.getLoadEventStart();
            performanceTimingBean.mLoadEventEndMs = mLoadTime;

            WebviewResultBean resultBean = new WebviewResultBean();
            // Start and end are milliseconds times 1000; with mServerTime 39700 the start is
            // 39700000 us.
            resultBean.mStartTimeUs = mServerTime * 1000;//us
            resultBean.mEndTimeUs = mLoadTime * 1000L;
            resultBean.mWebviewName = pageTimingInfo.getWebviewName();
            // Durations are multiplied in int arithmetic. The clamp keeps them at most 60000000
            // us, and the 999000 marker becomes 999000000 us, both within int range.
            resultBean.mFirstPaintTimeUs = (int)firstPaint * 1000;

            resultBean.mUnloadTimeUs = (int)unloadEventStart * 1000;
            resultBean.mRedirectTimeUs = (int)redirectStart * 1000;
            resultBean.mCacheTimeUs = (int)cacheTime * 1000;
            resultBean.mDnsTimeUs = (int)domainLookupStart * 1000;

            resultBean.mConnectTimeUs = (int)connectTime * 1000;
            resultBean.mRequestTimeUs = (int)requestStart * 1000;
            resultBean.mResponseTimeUs = (int)responseStart * 1000;
            resultBean.mDomLoadingTimeUs = (int)domLoadingTime * 1000;

            resultBean.mPageRenderingTimeUs = (int)renderTime * 1000;
            resultBean.mRequestUrl = pageTimingInfo.getRequestUrl();
            resultBean.mResponseDataSize = 0;

            // Element times are shifted by the page start in microseconds, so they line up with
            // mStartTimeUs.
            resultBean.mWebViewElements = parseElements(elementsData, resultBean.mStartTimeUs);
            // 没有 SSL 握手开始时间时，SSL 耗时记为 0
            if (secureConnectionStart == 0) {
                resultBean.mSsltimeUs = 0L;
            } else {
                // Both times are milliseconds scaled to microseconds; for example, connectEnd 180
                // and secureConnectionStart 120 give 60000 us.
                resultBean.mSsltimeUs = pageTimingInfo.getConnectEnd() * 1000L - 1000L * secureConnectionStart;
            }
            resultBean.mWebviewPerformanceTiming = performanceTimingBean;

            // Reset on both branches, so element data never attaches to a later page.
            elementsData = "";
            // Results whose webview name is the literal 'WebView@Class' are built but never
            // queued.
            if (!"WebView@Class".equals(resultBean.mWebviewName)) {
                boolean offerResult = resultQueue.offer(resultBean);
                if (AgentConfig.getInstance().configLoaded.get()){
                    logger.debug("offer webviewResultBuilder " + offerResult);
                }
            }
        } else {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("filter loadTime greater than firstPaintTime");
            }
            elementsData = "";
        }
    }

    /**
     * Parses the element entries (url@type@...@startTime@endTime) and shifts
     * their times by the navigation start. Duplicate entries are skipped.
     *
     * @param eventData
     * @param navigationStart
     * @return A List of WebviewElementsBeans
     */
    private List<WebviewElementsBean> parseElements(String eventData, long navigationStart) {
        // Entries are split on AgentUtils.placeholder and then on '@'. Only entries with exactly
        // five fields are used. Others, and ones whose times fail to parse, are dropped silently
        // by the catch below.
        List<WebviewElementsBean> elements = new ArrayList<WebviewElementsBean>();
        WebviewElementsBean elementsBean;

        List<String> newList = new ArrayList<String>();
        StringBuilder strBuilder = new StringBuilder();
        if (eventData != null) {
            String[] eventBeans = eventData.split(AgentUtils.placeholder);
            for (String eventBean : eventBeans) {
                try {
                    String[] info = eventBean.trim().split("@");
                    double startTimeDouble = 0;
                    double endTimeDouble = 0;
                    long startTimeLong = 0;
                    long endTimeLong = 0;

                    if (info.length == 5) {
                        startTimeDouble = Double.parseDouble(info[3]);// startTime
                        endTimeDouble = Double.parseDouble(info[4]);// endTime

                        // Adds 0.5, rounds, then scales to microseconds. For example, 12.3 becomes
                        // round(12.8) = 13, giving 13000, and 12.0 becomes round(12.5) = 13 as
                        // well.
                        startTimeLong = (long) Math.round(startTimeDouble + 0.5) * 1000L; // startTime
                        endTimeLong = (long) Math.round(endTimeDouble + 0.5) * 1000L; // endTime

                        elementsBean = new WebviewElementsBean();
                        elementsBean.mStartTimeUs = startTimeLong;
                        elementsBean.mEndTimeUs = endTimeLong;
                        elementsBean.mRequestUrl = info[0]; // URL
                        elementsBean.mMimeType = info[1]; // Resource Type

                        // The duplicate key is start, end and url joined without separators. For
                        // example, 13000, 20000 and a.js give '1300020000a.js'. The builder is
                        // emptied after each use.
                        strBuilder.append(startTimeLong).append(endTimeLong).append(info[0]);
                        String id = strBuilder.toString();
                        strBuilder.delete(0, strBuilder.length());
                        // 过滤重复信息
                        if (!newList.contains(id)) {
                            // An element whose start is after its end gets its end set to its
                            // shifted start, giving zero duration instead of a negative one.
                            if (elementsBean.mStartTimeUs > elementsBean.mEndTimeUs) {
                                elementsBean.mStartTimeUs = elementsBean.mStartTimeUs
                                        + navigationStart;
                                elementsBean.mEndTimeUs = elementsBean.mStartTimeUs;
                            } else {
                                elementsBean.mStartTimeUs = elementsBean.mStartTimeUs
                                        + navigationStart;
                                elementsBean.mEndTimeUs = elementsBean.mEndTimeUs + navigationStart;
                            }

                            elements.add(elementsBean);
                            // newList.contains is a linear scan, so checking for duplicates takes
                            // time that grows with the square of the entry count.
                            newList.add(id);
                        }
                    }
                } catch (Throwable t) {
                    // 忽略格式错误的条目
                }
            }
        }
        return elements;
    }

    /**
     * Parses a String containing a Long value and returns it as an int.
     * Returns 999000 if the value is less than 0, 60000 if it is greater than
     * 60000, and -1 if it cannot be parsed.
     */
    private static int parseClampedTime(String bean) {
        // Any parse failure, including a null input, lands in the catch and returns the -1
        // default.
        int timeValue = -1;
        try {
            long value = Long.parseLong(bean);
            if (value < 0) {
                return 999000;
            } else {
                if (value > 60000) {
                    return 60000;
                } else {
                    return (int) value;
                }
            }
        } catch (Exception ex) {
        }

        return timeValue;
    }

    /**
     * Parses the names of runtime exceptions
     *
     * @param error A String containing Exception information
     * @return The short name of the Exception
     */
    private static String parseErrorName(String error) {
        if (error == null) {
            return "undefined";
        }
        // The string passes through UTF-8 bytes only so that its first line can be read; anything
        // after the first line break is ignored.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                error.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));
        String line;
        String[] parts;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            return "undefined";
        } finally {
            AgentUtils.closeQuietly(reader);
        }

        if (line == null) {
            return "undefined";
        }

        // A line with no colon is returned whole, and an empty first line returns an empty string.
        // A line of only colons splits to an empty array and gives 'undefined'.
        parts = line.split(":");
        if (parts.length == 0) {
            return "undefined";
        }

        return parts[0];
    }

    /**
     * Error code -2 is never reported. Other codes are mapped by ActivityHandler.mapNetworkError
     * and sent to the dispatcher as an ErrorRecord. Being static, this can be called without a
     * collector reference.
     */
    public static void reportWebviewError(String url, int errCode) {
        if (errCode != -2) {
            // 错误码映射
            errCode = ActivityHandler.mapNetworkError(errCode);
            ErrorRecord record = new ErrorRecord(url, errCode);
            WebViewDispatcherHolder.dispatcher.sendWebViewError(record);
        }
    }

    /**
     * Sends a ready-made record straight to the dispatcher, with no -2 filter and no code mapping.
     */
    public static void sendErrorRecord(ErrorRecord record) {
        WebViewDispatcherHolder.dispatcher.sendWebViewError(record);
    }

    /**
     * Records queued here are drained by takeErrorRecords. Until then, isIgnoredUrl reads them
     * during flush to drop data for the same urls.
     */
    public final void queueErrorRecord(ErrorRecord errorRecord) {
        errorRecordQueue.add(errorRecord);
    }

    /**
     * Null or empty input is ignored; a JSON parse failure is logged and nothing is queued.
     */
    public final void queueJsError(String error) {
        try {
            if (error != null && error.length() > 0) {
                WebViewErrorBean errorBean = GsonHelper.getInstance().fromJson(error, WebViewErrorBean.class);
                jsErrorQueue.add(errorBean);
            }
        } catch (Throwable t) {
            logger.error("parse webview error exception:", t);
        }
    }

    /**
     * 处理 js 端传递的页面数据：需要延后处理的先缓存，否则直接解析
     * @param info
     */
    public final void handlePageData(JsRequestInfo info) {
        // Deferred data replaces any earlier entry for the same url and waits for flush or
        // removePageData.
        if (info == null || AgentUtils.isBlank(info.url)) {
            return;
        }
        if (info.deferred) {
            pageDataMap.put(info.url, info);
        } else {
            parseReceivedData(info.data, info.webviewName);
        }
    }

    /**
     * 解析 js 端传递的页面资源加载事件
     * @param data Js 端传递的 页面资源加载事件
     * @param webViewName WebView name
     */
    private void parseReceivedData(String data, String webViewName) {
        // Exceptions are logged and swallowed. Resources or errors queued before a later failure
        // stay queued.
        try {
            ReceivedData receivedData = GsonHelper.getInstance().fromJson(data, ReceivedData.class);
            List<RDBean> rdBeanList = receivedData.getRD();
            PDBean pdBean = receivedData.getPD();
            List<List<String>> ise = receivedData.getED();

            // judge whether consume data meets requirements
            if (pdBean != null) {
                // Runs only when a PD part exists. It needs an RD list, non-negative ns, fs and
                // reqs, and a non-blank page url. Beyond that, there must be no resources, or at
                // least one resource whose domain matches the page domain under
                // AgentUtils.matchesFilter with 'www', 'com' and 'cn' as filter words.
                boolean flag = true;
                if (pdBean == null || rdBeanList == null || pdBean.getNs() < 0 || pdBean.getFs() < 0
                        || pdBean.getReqs() < 0) {
                    flag = false;
                } else {
                    final String url = pdBean.getUrl();
                    if (AgentUtils.isBlank(url)) {
                        flag = false;
                    } else {
                        if (rdBeanList.isEmpty()) {
                            flag = true;
                        } else {
                            // 至少有一个资源的域名与页面域名匹配
                            final String pageDomain = extractDomain(url);
                            if (AgentUtils.isBlank(pageDomain)) {
                                flag = false;
                            } else {
                                final String[] pageDomainArray = pageDomain.split("\\.");
                                final String[] filter = { "www", "com", "cn" };
                                flag = false;
                                for (RDBean rdBean : rdBeanList) {
                                    final String resourceDomain = extractDomain(rdBean.getName());
                                    if (!AgentUtils.isBlank(resourceDomain)) {
                                        final String[] resourceDomainArray = resourceDomain.split("\\.");
                                        if (AgentUtils.matchesFilter(pageDomainArray, resourceDomainArray, filter)) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (!flag) {
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        logger.warn("invalid  page data:" + data);
                    }
                    return;
                }
            }
            // Without a PD part nothing is validated: resources are queued with navigation start 0
            // and errors are queued, but no info bean is built. Those errors then wait in
            // errorQueue for a later page.
            addResources(rdBeanList, pdBean == null ? 0 : pdBean.getNs());
            addErrors(ise);

            WebViewInfoBean infoBean;
            if (pdBean != null) {
                // 性能相关
                WebviewPerformanceTiming webviewPerformanceTiming = new WebviewPerformanceTiming();

                webviewPerformanceTiming.ns = pdBean.getNs();
                webviewPerformanceTiming.fs = pdBean.getFs();
                webviewPerformanceTiming.reqs = pdBean.getReqs();
                webviewPerformanceTiming.rsps = pdBean.getRsps();
                webviewPerformanceTiming.rspe = pdBean.getRspe();

                webviewPerformanceTiming.dcles = pdBean.getDcles();
                webviewPerformanceTiming.dclee = pdBean.getDclee();
                webviewPerformanceTiming.di = pdBean.getDi();
                webviewPerformanceTiming.dc = pdBean.getDc();
                webviewPerformanceTiming.dl = pdBean.getDl();

                webviewPerformanceTiming.les = pdBean.getLes();
                webviewPerformanceTiming.lee = pdBean.getLee();
                webviewPerformanceTiming.ues = pdBean.getUes();
                webviewPerformanceTiming.uee = pdBean.getUee();
                webviewPerformanceTiming.cs = pdBean.getCs();

                webviewPerformanceTiming.ce = pdBean.getCe();
                webviewPerformanceTiming.dls = pdBean.getDls();
                webviewPerformanceTiming.dle = pdBean.getDle();
                webviewPerformanceTiming.rds = pdBean.getRds();
                webviewPerformanceTiming.rde = pdBean.getRde();
                webviewPerformanceTiming.scs = pdBean.getScs();

                infoBean = new WebViewInfoBean();

                infoBean.pvid = pdBean.getPvid();
                infoBean.url = pdBean.getUrl();
                infoBean.webviewName = webViewName;
                infoBean.webviewPerformanceTiming = webviewPerformanceTiming;

                // The resources and page errors that addResources and addErrors just queued are
                // taken from their queues here and attached to this info bean. Resources are taken
                // without locking resourceQueue.
                infoBean.webviewResources = collectResources(false, false);
                infoBean.webViewErrors = AgentUtils.drainQueue(errorQueue, true);
                infoBean.jsErrorNumber = pdBean.getJen();
                infoBean.pfl = pdBean.getPfl();

                infoQueue.offer(infoBean);
                // Stores this page's ns under its url for xhr stamping; a later page with the same
                // url overwrites it.
                navigationStartMap.put(infoBean.url, pdBean.getNs());
            }
        } catch (Throwable t) {
            logger.error("parse ReceivedData exception:", t);
        }
    }

    /**
     * 解析 url 获取域名
     * @param requestUrl 传入的 Url
     * @return 对应域名
     */
    private String extractDomain(String requestUrl) {
        String url = "";
        if (AgentUtils.isBlank(requestUrl)) {
            return url;
        }
        if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://")) {
            try {
                String temp = requestUrl;
                int start = requestUrl.indexOf("/");
                int endOfDomain = 0;
                Pattern pattern = Pattern.compile("/");
                Matcher matcher = pattern.matcher(temp);
                int time = 0;
                // 查找第三个 "/"
                while (matcher.find() && ++time != 3) {
                }

                // With fewer than three slashes the last find failed, so matcher.start() throws.
                // The catch logs it and the result stays empty.
                if (time != 0) {
                    endOfDomain = matcher.start();
                }

                if (endOfDomain > 0 && endOfDomain >= start + 2 && endOfDomain < requestUrl.length()) {
                    url = requestUrl.substring(start + 2, endOfDomain);
                }
            } catch (Exception e) {
                logger.error("get domain by requestUrl exception,requestUrl:" + requestUrl, e);
            }
        }
        return url;
    }

    /**
     * 解析由 JS Hook 所获取的 Xhr 事件
     * @param xhrData Xhr事件数据
     */
    public final void parseXhrData(String xhrData) {
        if (AgentUtils.isBlank(xhrData)) {
            return;
        }

        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug("create meta xhr,curr thread:" + Thread.currentThread().getName());
            logger.debug("create meta xhr:" + xhrData);
        }
        try {
            XhrDataBean bean = GsonHelper.getInstance().fromJson(xhrData, XhrDataBean.class);

            // 页面加载开始的时间
            Long originNavStart = navigationStartMap.get(bean.pageUrl);

            // timingNavigationStart is set only when the page url has a recorded ns; otherwise it
            // keeps its parsed value until flush restamps it.
            long navStart;
            if (originNavStart != null) {
                navStart = originNavStart;
                bean.timingNavigationStart = navStart;
                if (navStart < 0 && AgentConfig.getInstance().configLoaded.get()) {
                    logger.warn("invalid timing navigationStart:" + navStart);
                }
            }

            // Tested before the negative checks because NaN compares false with every number and
            // would pass through them. Such beans are saved as a crash event and dropped.
            if (Double.isNaN(bean.duration)) {
                EventStore.saveCrash("NumberFormatException", "duration is NaN", "" + bean.toString());
                return;
            }

            // 负值统一修正为 0.999
            if (bean.endTime < 0) {
                bean.endTime = 0.999d;
            }

            if (bean.duration < 0) {
                bean.duration = 0.999d;
            }

            if (bean.firstByteEndTime < 0) {
                bean.firstByteEndTime = 0.999d;
            }

            // Beans wait here until takeXhrData or clearXhrData, and flush may rewrite their
            // navigation start meanwhile.
            xhrQueue.offer(bean);
        } catch (Exception e) {
            logger.error("parse xhr bean exception:", e);
        }
    }

    /**
     * 从页面资源加载事件 中添加资源耗时数据
     * @param rdBeans 资源加载数据
     * @param ns 页面开始加载的时间
     */
    private void addResources(List<RDBean> rdBeans, long ns) {
        // Each RD entry becomes one resource bean carrying the page's ns. A failure ends the loop
        // but keeps the beans already added.
        if (rdBeans == null || rdBeans.isEmpty()) {
            return;
        }

        try {
            WebviewResourceBean resource;
            for (RDBean rdBean : rdBeans) {
                resource = new WebviewResourceBean();
                resource.navigationStart = ns;
                resource.startTime = rdBean.getSt();
                resource.resourceType = rdBean.getRt();
                resource.name = rdBean.getName();
                resource.duration = rdBean.getDr();
                resource.fetchStart = rdBean.getFs();
                resource.domainLookupStart = rdBean.getDls();
                resource.domainLookupEnd = rdBean.getDle();

                resource.connectStart = rdBean.getCs();
                resource.connectEnd = rdBean.getCe();
                resource.secureConnectionStart = rdBean.getScs();
                resource.requestStart = rdBean.getReqs();
                resource.responseStart = rdBean.getRsps();

                resource.responseEnd = rdBean.getRspe();
                resource.transferSize = rdBean.getTs();
                resource.encodedBodySize = rdBean.getEns();
                resource.decodedBodySize = rdBean.getDes();
                resourceQueue.add(resource);

            }
        } catch (Exception e) {
            logger.error("add webview resource exception:", e);
        }
    }

    /**
     * 添加来自 Js 的 JS error 事件
     * @param ise JS error 事件队列
     */
    private void addErrors(List<List<String>> ise) {
        // Each inner list is read by position, and index 6 is not read. A list shorter than ten
        // items, or with a non-numeric line, column, num, flag or time, is dropped silently while
        // the loop goes on.
        if (ise == null || ise.isEmpty()) {
            return;
        }

        for (List<String> js : ise) {
            try {
                WebViewErrorBean error = new WebViewErrorBean();
                // pvid and url are set to a single space, not taken from the list.
                error.pvid = " ";
                error.url = " ";
                error.msg = js.get(0);
                error.line = Integer.parseInt(js.get(1));
                error.col = Integer.parseInt(js.get(2));
                error.file = js.get(3);
                error.num = Integer.parseInt(js.get(4));
                error.stack = js.get(5);
                error.flag = Integer.parseInt(js.get(7));
                error.name = js.get(8);
                error.time = Long.parseLong(js.get(9));

                errorQueue.add(error);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops queued resources without returning them, under the same lock that collectResources
     * takes when sync is true.
     */
    public final void clearResources() {
        synchronized (resourceQueue){
            resourceQueue.clear();
        }
    }

    /**
     * Drops queued info beans under the lock that takeWebViewInfos also takes.
     */
    public final void clearInfos() {
        synchronized (infoQueue){
            infoQueue.clear();
        }
    }

    /**
     * Drops queued xhr beans under the lock that takeXhrData also takes.
     */
    public final void clearXhrData() {
        synchronized ( xhrQueue){
            xhrQueue.clear();
        }
    }

    /**
     * Drained under the queue's own lock; takeJsErrors is its public entry.
     */
    private List<WebViewErrorBean> drainJsErrors() {
        synchronized (jsErrorQueue) {
            return AgentUtils.drainQueue(jsErrorQueue, true);
        }
    }

    /**
     * Locked drain of resources, unlike the unlocked one parseReceivedData uses.
     */
    public final List<WebviewResourceBean> takeResources(){
        return collectResources(true, false);
    }

    /**
     * 获取 WebView 相关的 native 端错误
     */
    public final List<ErrorRecord> takeErrorRecords() {
        // Drained under the queue lock. isIgnoredUrl reads the same queue, so a url stops being
        // ignored once its records are taken here.
        synchronized (errorRecordQueue) {
            return AgentUtils.drainQueue(errorRecordQueue, true);
        }
    }

    /**
     * When sync is true, resourceQueue's monitor is held so the drain does not interleave with
     * clearResources or another locked drain.
     */
    private List<WebviewResourceBean> collectResources(boolean sync, boolean filter) {
        List<WebviewResourceBean> list;
        if (sync) {
            synchronized (resourceQueue) {
                list = AgentUtils.drainQueue(resourceQueue, false);
            }
        } else {
            list = AgentUtils.drainQueue(resourceQueue, false);
        }
        return list;
    }

    /**
     * 获取 webview 相关信息
     */
    public final List<WebViewInfoBean> takeWebViewInfos() {
        // Drained under the same lock that clearInfos takes.
        synchronized (infoQueue){
            return AgentUtils.drainQueue(infoQueue, false);
        }
    }

    /**
     * 获取 Xhr 相关数据
     */
    public final List<XhrDataBean> takeXhrData() {
        // Drained under the same lock that clearXhrData takes.
        synchronized ( xhrQueue){
            return AgentUtils.drainQueue(xhrQueue, false);
        }
    }

    public final List<WebViewErrorBean> takeJsErrors() {
        return drainJsErrors();
    }


    /**
     * Returns the map's live values view, not a copy; the lock covers only getting the view.
     * ConcurrentHashMap views can be iterated while the map changes without
     * ConcurrentModificationException.
     */
    private Collection<JsRequestInfo> pageDataValues() {
        synchronized(pageDataMap){
            return pageDataMap.values();
        }
    }


    private void clearPageData() {
        synchronized (pageDataMap){
            pageDataMap.clear();
        }
    }

    private boolean isIgnoredUrl(String requestUrl) {
        if (AgentUtils.isBlank(requestUrl)) {
            return false;
        }
        boolean mHasHttpsSuffix = requestUrl.startsWith("https://");
        for (ErrorRecord re : errorRecordQueue) {
            if (re != null && !AgentUtils.isBlank(re.url)) {
                if (requestUrl.equals(re.url)) {
                    return true;
                } else {
                    if (mHasHttpsSuffix && re.url.startsWith("http://") && requestUrl.contains(re.url.substring(7))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Order matters: deferred pages are parsed first so their ns values are in navigationStartMap
     * before xhr beans are stamped. Infos, resources and http error records are filtered only
     * after that.
     */
    public final void flush() {
        Collection<JsRequestInfo> pds = pageDataValues();
        if (pds == null || pds.isEmpty()) {
            return;
        }
        // Deferred pages whose url matches a native error record are discarded without being
        // parsed.
        for (JsRequestInfo info : pds) {
            if (!isIgnoredUrl(info.url)) {
                parseReceivedData(info.data, info.webviewName);
            }
        }
        // Clears the map once parsed, so a later flush does not parse the same data again.
        clearPageData();
        synchronized (navigationStartMap){
            for (Iterator<XhrDataBean> iter = xhrQueue.iterator(); iter.hasNext();) {
                XhrDataBean bean = iter.next();
                Long deltaTime = navigationStartMap.get(bean.pageUrl);
                if (deltaTime != null) {
                    bean.timingNavigationStart = deltaTime;
                } else {
                    String pageUrl = bean.pageUrl;
                    if (!AgentUtils.isBlank(pageUrl) && pageUrl.startsWith("http://")) {
                        pageUrl = "https://" + pageUrl.substring(7);
                        deltaTime = navigationStartMap.get(pageUrl);
                    }
                    bean.timingNavigationStart = deltaTime != null ? deltaTime : System.currentTimeMillis();
                    if (deltaTime == null && AgentConfig.getInstance().configLoaded.get()) {
                        logger.warn("no navigationStart for pageUrl:" + bean.pageUrl);
                    }
                }
            }
        }
        // An info with no resources and no errors is removed when its url is ignored. Infos
        // carrying resources or errors stay, even for ignored urls.
        for (WebViewInfoBean bean: takeWebViewInfos()) {
            if ((bean.webviewResources == null || bean.webviewResources.isEmpty()) &&
                    (bean.webViewErrors == null || bean.webViewErrors.isEmpty()) &&
                    isIgnoredUrl(bean.url)) {
                infoQueue.remove(bean);
                if (AgentConfig.getInstance().configLoaded.get()) {
                    logger.warn("remove webviewInfo:" + bean);
                }
            }
        }

        // Resources whose own url is ignored are removed from resourceQueue.
        for (WebviewResourceBean bean: collectResources(true, false)) {
            if (isIgnoredUrl(bean.name)) {
                resourceQueue.remove(bean);
                if (AgentConfig.getInstance().configLoaded.get()) {
                    logger.warn("remove webviewResource:" + bean);
                }
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            List<ErrorRecord> ignoredUrles = new ArrayList<>();
            for (ErrorRecord re : errorRecordQueue) {
                if (re != null && re.url.startsWith("http://")) {
                    ignoredUrles.add(re);
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        logger.warn("remove webviewError:" + re);
                    }
                }
            }
            errorRecordQueue.removeAll(ignoredUrles);
        }
    }


    /**
     * Drops deferred data for one url so flush will not parse it. A blank url is ignored, and a
     * missing entry only logs false.
     */
    public final void removePageData(String url) {
        if (AgentUtils.isBlank(url)) {
            return;
        }
        synchronized(pageDataMap) {
            JsRequestInfo jsRequestInfo = pageDataMap.remove(url);
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.debug("remove exception page data success:" + (jsRequestInfo != null) + "\npage data:" + (jsRequestInfo == null ? null : jsRequestInfo.data));
            }
        }
    }
}
