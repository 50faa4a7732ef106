package com.ixreza.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.log.Logger;
import com.ixreza.log.LogManager;
import com.ixreza.log.LogcatLogger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that holds the agent's settings. Most switches are AtomicBooleans so that one thread
 * can flip them while others read them. The plain fields (ready, paused, session times, hosts) get
 * no such guarantee.
 */
public final class AgentConfig {

    private static final Logger logger = LogManager.getLogger();
    public static boolean initialized = false;
    public static long startTime;

    public static final Logger sink = new LogcatLogger();

    public static ReentrantLock configLock = new ReentrantLock();
    public static boolean cached = false;
    public static boolean loaded = false;
    public static boolean enabled = true;
    public static ConcurrentHashMap<String, String> cacheMap = null;
    public static Queue<String> pendingQueue = null;
    public static int maxQueueSize = 30;
    /** 配置地址使用 http 时置为 true */
    private AtomicBoolean useHttp = new AtomicBoolean(false);
    public AtomicBoolean configLoaded = new AtomicBoolean(false);
    public AtomicBoolean sessionStarted = new AtomicBoolean(false);
    public AtomicBoolean crashFlag = new AtomicBoolean(false);
    public AtomicBoolean dirty = new AtomicBoolean(false);
    private String userId = "";
    private String configHost = "collector.example";
    private String uploadHost = "collector.example";
    private String deviceId;
    private Set<String> configAddresses = new HashSet<>();
    private Set<String> uploadAddresses = new HashSet<>();
    private Set<String> tcpPingAddresses = new HashSet<>();
    private String token = "";
    private String appVersion = null;
    private int pingMin = 5;
    private int pingMax = 5;
    private AtomicBoolean pingEnabled;
    private AtomicBoolean reportInteract;
    private AtomicBoolean reportWebView;
    private AtomicBoolean crashTrailActive;
    private AtomicBoolean reportAnr;
    private AtomicBoolean ptraceEnabled;
    private AtomicBoolean reportCrash;
    private AtomicBoolean safeGuardEnabled;
    private AtomicBoolean mergeEnabled;
    private AtomicBoolean loadSoEnabled;
    private AtomicBoolean fpsEnabled;
    private AtomicBoolean reportMedia;
    private AtomicBoolean reportVideoCall;
    private AtomicBoolean reportFlutter;
    private AtomicBoolean reportSession;
    private AtomicBoolean reportActionActivity;
    private AtomicBoolean reportActivity;
    private AtomicBoolean collectEnabled;
    private AtomicBoolean reportLaunch;
    private AtomicBoolean lagCheckEnabled;
    private AtomicBoolean jsBridgeEnabled;
    private AtomicBoolean crashTrailEnded;
    private AtomicBoolean useLocationService;
    private boolean ready = false;
    private boolean paused = false;
    private long sessionStartTime;
    private long sessionEndTime;
    private long lastActivityTime;
    private long lastPingTime;
    private String sessionId = "";

    SharedPreferences configPrefs = null;
    SharedPreferences.Editor configEditor = null;
    private AtomicBoolean systemLogcat;
    private AtomicBoolean needLoadSo;
    private Map<String, String> extraParams = new HashMap<>();
    private String crashLogPath;
    private String logFileUploadUrl;
    private static String[] resolvedAddressArray;
    private Map<String, List<String>> headers = new ConcurrentHashMap<>();
    private boolean allLaunchFlag;

    private String configUrl = "https://collector.example/config";
    private String fallbackAddress = "203.0.113.38:80";

    private float launchRate;

    private AtomicBoolean tcpPingEnabled = new AtomicBoolean(true);
    private AtomicBoolean toastEnabled = new AtomicBoolean(false);
    private AtomicBoolean logEnabled = new AtomicBoolean(true);
    private AtomicBoolean ackRequested = new AtomicBoolean(false);
    private AtomicBoolean reportingEnabled = new AtomicBoolean(false);
    private AtomicInteger bufferSize = new AtomicInteger(10*1024);
    private String channelId = "";
    private AtomicInteger pingInterval = new AtomicInteger(15*1000);

    private AtomicInteger sessionTimeout = new AtomicInteger(5*60*1000);

    private AtomicInteger maxRetries = new AtomicInteger(20);
    private AtomicInteger maxConnections = new AtomicInteger(40);
    private AtomicInteger requestTimeout = new AtomicInteger(5*1000);
    /**
     * The default is 1400.0f, so sampleRate is not a 0..1 fraction unless a caller sets one.
     */
    private AtomicReference<Float> sampleRate = new AtomicReference<Float>(1400.0f);

    private List<String> extraTags = null;

    /**
     * Baseline for getUptimeMs and uptimeToMicros. It is captured when the singleton is built, so
     * the first call to getInstance fixes it unless setLaunchUptime replaces it.
     */
    private AtomicLong launchUptime = new AtomicLong(SystemClock.uptimeMillis()); // 创建时的 uptime
    /**
     * Baseline for getElapsedMs. Unlike uptime, elapsedRealtime keeps counting while the device
     * sleeps.
     */
    private AtomicLong launchElapsed = new AtomicLong(SystemClock.elapsedRealtime()); // 创建时的 elapsedRealtime

    /**
     * The token argument is ignored. Reading ConfigHolder.instance forces that class to load, and
     * the JVM's class initialization builds the singleton exactly once.
     */
    public static void initInstance(int token) {
        // 仅触发单例的创建
        AgentConfig config = ConfigHolder.instance;
    }

    public static String getEmptyValue() {
        return "";
    }

    public static AgentConfig getInstance() {
        return ConfigHolder.instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public String getUserId() {
        return userId;
    }

    public String getFallbackAddress() {
        return fallbackAddress;
    }

    public boolean isJsBridgeEnabled() {
        return jsBridgeEnabled.get();
    }

    public boolean isUseLocationService() {
        return useLocationService.get();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public long getLastPingTime() {
        return lastPingTime;
    }

    public void setLastPingTime(long lastPingTime) {
        this.lastPingTime = lastPingTime;
    }

    /**
     * Package-private entry point that lets ConfigHolder build the instance while the no-arg
     * constructor stays private.
     */
    AgentConfig(byte marker) {
        this();
    }

    /**
     * Defaults used until loadConfig or the setters run. Crash, safe guard, loadSo, launch,
     * session, media and collect start on; the rest start off.
     */
    private AgentConfig() {
        pingEnabled = new AtomicBoolean(false);
        systemLogcat = new AtomicBoolean(false);
        reportCrash = new AtomicBoolean(true);
        reportInteract = new AtomicBoolean(false);
        crashTrailActive = new AtomicBoolean(true);
        reportWebView = new AtomicBoolean(false);
        reportAnr = new AtomicBoolean(false);

        ptraceEnabled = new AtomicBoolean(false);
        safeGuardEnabled = new AtomicBoolean(true);
        loadSoEnabled = new AtomicBoolean(true);
        fpsEnabled = new AtomicBoolean(false);
        lagCheckEnabled = new AtomicBoolean(false);
        toastEnabled = new AtomicBoolean(false);
        logEnabled = new AtomicBoolean(true);
        mergeEnabled = new AtomicBoolean(false);
        allLaunchFlag = false;
        reportLaunch = new AtomicBoolean(true);
        reportSession = new AtomicBoolean(true);
        reportActivity = new AtomicBoolean(false);
        reportActionActivity = new AtomicBoolean(false);
        jsBridgeEnabled = new AtomicBoolean(false);
        crashTrailEnded = new AtomicBoolean(false);
        useLocationService = new AtomicBoolean(false);

        needLoadSo = new AtomicBoolean(true);
        reportMedia = new AtomicBoolean(true);
        reportVideoCall = new AtomicBoolean(false);
        reportFlutter = new AtomicBoolean(false);

        collectEnabled = new AtomicBoolean(true);
        launchRate = 1f;
    }

    /**
     * Returns false and changes nothing when no app context is set yet. On success it opens the
     * "configuration" prefs and only then overwrites flags from stored values. That order matters
     * because ConfigStore.getBoolean returns false while configPrefs is null. Note that the stored
     * key "configResponseNet" drives loadSoEnabled and "configResponseLag" drives fpsEnabled.
     */
    protected final boolean loadConfig() {
        if (RequestSender.getAppContext() != null) {
            configPrefs = RequestSender.getAppContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
            configEditor = configPrefs.edit();

            reportCrash.getAndSet(ConfigStore.getBoolean("configResponseCrash", true));
            reportInteract.getAndSet(ConfigStore.getBoolean("configResponseInteract", false));
            reportWebView.getAndSet(ConfigStore.getBoolean("configResponseWebView", false));
            reportAnr.getAndSet(ConfigStore.getBoolean("configResponseANR", false));
            loadSoEnabled.getAndSet(ConfigStore.getBoolean("configResponseNet", true));
            fpsEnabled.getAndSet(ConfigStore.getBoolean("configResponseLag", false));
            reportSession.getAndSet(ConfigStore.getBoolean("configResponseSession", true));
            reportActivity.getAndSet(ConfigStore.getBoolean("configResponseActivity", false));
            reportActionActivity.getAndSet(ConfigStore.getBoolean("configResponseActionActivity", false));
            reportMedia.getAndSet(ConfigStore.getBoolean("configResponseMedia", true));
            reportVideoCall.getAndSet(ConfigStore.getBoolean("configResponseVideoCall", false));
            reportFlutter.getAndSet(ConfigStore.getBoolean("configResponseFlutter", false));
            return true;
        } else {
            return false;
        }
    }

    public boolean isReportingEnabled() {
        return reportingEnabled.get();
    }

    public void setBufferSize(int size) {
        bufferSize.getAndSet(size);
    }

    public int getBufferSize() {
        return bufferSize.get();
    }

    public void setMaxConnections(int value) {
        maxConnections.getAndSet(value);
    }

    public int getMaxConnections() {
        return maxConnections.get();
    }

    public void setRequestTimeout(int value) {
        requestTimeout.getAndSet(value);
    }

    public int getRequestTimeout() {
        return requestTimeout.get();
    }

    public void setSampleRate(float rate) {
        sampleRate.getAndSet(rate);
    }

    public float getSampleRate() {
        return sampleRate.get();
    }

    public void setLagCheckEnabled(boolean enabled) {
        lagCheckEnabled.getAndSet(enabled);
    }

    public boolean isLagCheckEnabled() {
        return lagCheckEnabled.get();
    }

    public void setMaxRetries(int value) {
        maxRetries.getAndSet(value);
    }

    public int getMaxRetries() {
        return maxRetries.get();
    }

    public boolean isLoadSoEnabled() {
        return loadSoEnabled.get();
    }

    public void setLoadSoEnabled(boolean enabled) {
        loadSoEnabled.getAndSet(enabled);
    }

    public boolean isNeedLoadSo() {
        return needLoadSo.get();
    }

    public void setNeedLoadSo(boolean needLoadSo) {
        this.needLoadSo.getAndSet(needLoadSo);
    }

    public boolean isFpsEnabled() {
        return fpsEnabled.get();
    }

    public void setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled.getAndSet(fpsEnabled);
    }

    public boolean isCrashTrailEnded() {
        return crashTrailEnded.get();
    }

    public long getLaunchUptime() {
        return launchUptime.get();
    }

    public void setLaunchUptime(long launchUptime) {
        this.launchUptime.getAndSet(launchUptime);
    }

    public void setLaunchElapsed(long launchElapsed) {
        this.launchElapsed.getAndSet(launchElapsed);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The argument is ignored, so this always sets the flag to true.
     */
    public void setAckRequested(boolean ack) {
        ackRequested.getAndSet(true);
    }

    public void setReportingEnabled(boolean enable) {
        this.reportingEnabled.getAndSet(enable);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSessionTimeout(int timeout) {
        sessionTimeout.getAndSet(timeout);
    }

    public int getSessionTimeout() {
        return sessionTimeout.get();
    }

    public boolean isSafeGuardEnabled() {
        return safeGuardEnabled.get();
    }

    /**
     * 开启或关闭合并
     * @param mergeEnable true : 开启，false : 关闭
     */
    public void setMergeEnabled(boolean mergeEnable) {
        mergeEnabled.getAndSet(mergeEnable);
    }

    /**
     * 开启或关闭Crash采集
     * @param reportCrash true : 开启采集，false : 关闭采集
     */
    public void setReportCrash(boolean reportCrash) {
        this.reportCrash.getAndSet(reportCrash);
    }

    public boolean isPtraceEnabled() {
        return ptraceEnabled.get();
    }

    /**
     * 开启或关闭交互采集
     * @param reportInteract true : 开启采集，false : 关闭采集
     */
    public void setReportInteract(boolean reportInteract) {
        logger.info("report interact : " + reportInteract);
        this.reportInteract.getAndSet(reportInteract);
    }

    public boolean isReportInteract() {
        return reportInteract.get();
    }

    /**
     * 开启或关闭WebView采集
     * @param reportWebView true : 开启采集，false : 关闭采集
     */
    public void setReportWebView(boolean reportWebView) {
        logger.info("report Webview : " + reportWebView);
        this.reportWebView.getAndSet(reportWebView);
    }

    public boolean isReportWebView() {
        return reportWebView.get();
    }

    public boolean isCrashTrailActive() {
        return crashTrailActive.get();
    }

    /**
     * 开启或关闭ANR采集
     * @param reportAnr true : 开启采集，false : 关闭采集
     */
    public void setReportAnr(boolean reportAnr) {
        logger.info("report ANR : " + reportAnr);
        this.reportAnr.getAndSet(reportAnr);
    }

    public boolean isReportAnr() {
        return reportAnr.get();
    }

    public boolean isReportMedia() {
        return reportMedia.get();
    }

    /**
     * 开启或关闭音视频采集
     * @param reportMedia true : 开启采集，false : 关闭采集
     */
    public void setReportMedia(boolean reportMedia) {
        logger.info("report Media : " + reportMedia);
        this.reportMedia.getAndSet(reportMedia);
    }

    public boolean isReportVideoCall() {
        return reportVideoCall.get();
    }

    /**
     * 开启或关闭实时音视频采集
     * @param reportVideoCall true : 开启采集，false : 关闭采集
     */
    public void setReportVideoCall(boolean reportVideoCall) {
        logger.info("report video call : " + reportVideoCall);
        this.reportVideoCall.getAndSet(reportVideoCall);
    }

    public boolean isReportFlutter() {
        return reportFlutter.get();
    }

    public void setReportFlutter(boolean reportFlutter) {
        logger.info("report flutter : " + reportFlutter);
        this.reportFlutter.getAndSet(reportFlutter);
    }

    /**
     * 自定义扩展数据
     * @param dialTags tags
     */
    public void addExtraTags(List<String> dialTags) {
        // A null list is ignored. The first non-null list is kept by reference, not copied, so
        // later calls addAll into the caller's own list. That list must therefore be mutable.
        if(dialTags != null) {
            if (null == extraTags) {
                extraTags = dialTags;
            } else {
                extraTags.addAll(dialTags);
            }
        }
    }

    public List<String> getExtraTags() {
        return extraTags;
    }

    /**
     * 开启或关闭Session采集
     * @param reportSession true : 开启采集，false : 关闭采集
     */
    public void setReportSession(boolean reportSession) {
        this.reportSession.getAndSet(reportSession);
    }

    public boolean isReportSession() {
        return reportSession.get();
    }

    /**
     * 开启或关闭带Action的Activity采集
     * @param reportActionActivity true : 开启采集，false : 关闭采集
     */
    public void setReportActionActivity(boolean reportActionActivity) {
        this.reportActionActivity.getAndSet(reportActionActivity);
    }

    public boolean isReportActionActivity() {
        return reportActionActivity.get();
    }

    /**
     * 开启或关闭Activity采集
     * @param reportActivity true : 开启采集，false : 关闭采集
     */
    public void setReportActivity(boolean reportActivity) {
        this.reportActivity.getAndSet(reportActivity);
    }

    public boolean isReportActivity() {
        return reportActivity.get();
    }

    public boolean isAllLaunch() {
        return allLaunchFlag;
    }

    public void setTcpPingConfig(boolean b, int ping_inteval) {

        tcpPingEnabled.getAndSet(b);
        pingInterval.getAndSet(ping_inteval);
    }


    public void setAppVersion(String appVersion) {
        logger.info("defined app version : " + appVersion);
        this.appVersion = appVersion;
    }

    public void setAllLaunch(boolean b) {
        allLaunchFlag = b;
    }

    public void setChannelId(String strChanelId) {
        channelId = strChanelId;
    }

    public boolean isToastEnabled() {
        return toastEnabled.get();
    }

    public void setLogEnabled(boolean b) {
        logEnabled.getAndSet(b);
    }

    public boolean isLogEnabled() {
        return logEnabled.get();
    }

    public void setConfigUrl(String url) {
        if (url != null && url.startsWith("http://")) {
            useHttp.getAndSet(true);
        }
        configUrl = url;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Reads the KY_CHANNEL_ID meta-data lazily, only while channelId is empty. An empty result is
     * retried on the next call. A null channelId set through setChannelId would throw here.
     */
    public String getChannelId(Context context) {
        if(channelId.length() <= 0) {
            channelId = readMetaData(context, "KY_CHANNEL_ID");
        }

        return channelId;
    }

    public boolean isReportCrash() {
        return reportCrash.get();
    }

    public boolean isReportLaunch() {
        return reportLaunch.get();
    }

    public boolean isTcpPingEnabled() {
        return tcpPingEnabled.get();
    }

    public int getPingInterval() {
        return pingInterval.get();
    }

    public boolean isCollectEnabled() {
        return collectEnabled.get();
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public boolean isPingEnabled() {
        return pingEnabled.get();
    }

    public boolean isSystemLogcat() {
        return systemLogcat.get();
    }

    public void setSystemLogcat(boolean isSystemLog) {
        systemLogcat.getAndSet(isSystemLog);
    }

    public Map<String, String> getExtraParams() {
        if(null == extraParams) {
            return null;
        }
        return extraParams;
    }

    public void setExtraParams(Map<String, String> headers) {
        extraParams = headers;
    }

    public String getCrashLogPath() {
        return crashLogPath;
    }

    public void setCrashLogPath(String path) {
        crashLogPath = path;
    }

    public String getLogFileUploadUrl() {
        return logFileUploadUrl;
    }

    public void setLogFileUploadUrl(String url) {
        logFileUploadUrl = url;
    }

    /**
     * Thread.holdsLock checks the object's monitor, not the ReentrantLock, so this test is always
     * true for code that never synchronizes on configLock. lock() is therefore taken each time,
     * and because the lock is reentrant, nested calls need matching unlocks.
     */
    public static void lockConfig() {
        if(!Thread.holdsLock(configLock)) {
            configLock.lock();
        }
    }

    /**
     * The unlock is skipped when the current thread does not own the lock, which avoids
     * IllegalMonitorStateException. It releases only one hold count per call.
     */
    public static void unlockConfig() {
        if(configLock.isHeldByCurrentThread()) {
            configLock.unlock();
        }
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public int getPingMin() {
        return pingMin;
    }

    /**
     * Negative values are ignored, while 0 is allowed.
     */
    public void setPingMin(int pingMin) {
        if (pingMin >= 0) {
            this.pingMin = pingMin;
        }
    }

    public int getPingMax() {
        return pingMax;
    }

    /**
     * Only values of 1 or more are taken, so pingMax can never be set to 0.
     */
    public void setPingMax(int pingMax) {
        if (pingMax > 0) {
            this.pingMax = pingMax;
        }
    }

    /**
     * 关闭CrashTrail相关的采集开关
     */
    final void resetCrashTrail() {
        logger.info("report CrashTrail : " + false);
        crashTrailActive.getAndSet(false);
        setReportWebView(false);
        setReportInteract(false);
        setLoadSoEnabled(false);
        setFpsEnabled(false);
        crashTrailEnded.getAndSet(true);
    }

    /**
     * 解析URL中的HOST，保存解析出的地址
     * @param url 要解析的URL
     * @param type 地址类型：0 配置，1 上报，2 TCPPing
     * @param removeExisting 是否清除已有的地址
     * @return 解析结果，0表示成功，1表示没有网络权限，负数表示失败
     */
    public int resolveAddresses(String url, int type, boolean removeExisting) {
        // 1 is returned without touching any state when INTERNET or ACCESS_NETWORK_STATE is
        // denied.
        int rc = 1;

        if (!hasNetworkPermission()) {
            return rc;
        }

        try {
            URL u = new URL(url);
            String host = u.getHost();
            String path = u.getPath();
            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }

            if (host == null || host.length() <= 0) {
                logger.error("err : get host from url error!");
                return -1;
            }

            // The host is recorded before DNS runs, so configHost or uploadHost changes even when
            // resolution then fails with -3.
            switch (type) {
            case 0:
                configHost = host;
                break;
            case 1:
                uploadHost = host;
                break;
            default:
                break;
            }

            // This is a blocking DNS lookup, so it should not run on the main thread.
            InetAddress [] ias = InetAddress.getAllByName(host);
            int ip_size = ias.length;
            if(ip_size <= 0) {
                return -1;
            }

            String [] addresses = new String[ip_size];
            if(type == 2) {
                // The static array is replaced only for type 2, which means it reflects the latest
                // TCP ping URL only.
                resolvedAddressArray = new String[ip_size];
            }

            String [] tmp_add = new String[ip_size];
            for (int index = 0; index < ias.length; index++) {
                addresses[index] = ias[index].getHostAddress() + ":" + port;
                if(type == 2) {
                    resolvedAddressArray[index] = ias[index].getHostAddress() + ":" + port;
                }
                tmp_add[index] = ias[index].getHostAddress() + ":" + port + path;
            }

            switch (type) {
            case 0:
                ConfigStore.putStringArray("configUrl", tmp_add);
                if (removeExisting && configAddresses.size() > 0) {
                    configAddresses.clear();
                }
                Collections.addAll(configAddresses, addresses);

                // deviceId is filled from the DNS server address, not a hardware id. API 21 and up
                // read it through the context.
                if (Build.VERSION.SDK_INT >= 21) {
                    deviceId = AgentUtils.getDnsAddress(RequestSender.getAppContext());
                } else {
                    deviceId = AgentUtils.getSystemDns();
                }

                break;
            case 1:
                ConfigStore.putStringArray("uploadUrl", tmp_add);
                if (removeExisting && uploadAddresses.size() > 0) {
                    uploadAddresses.clear();
                }
                Collections.addAll(uploadAddresses, addresses);
                break;
            case 2:
                // The stored set is replaced only when clearing a non-empty set. Otherwise the URL
                // is merged into what is already stored.
                if (removeExisting && tcpPingAddresses.size() > 0) {
                    tcpPingAddresses.clear();
                    // 替换地址时覆盖保存，否则合并保存
                    ConfigStore.putStringArray("tcpingUrl", new String[] { url });
                } else {
                    ConfigStore.putStringArrayMerge("tcpingUrl", new String[] { url }, true);
                }
                Collections.addAll(tcpPingAddresses, addresses);
                break;
            default:
                logger.error("Unknown type");
                break;
            }

        } catch (MalformedURLException e) {
            logger.error("WiseAPMSDK-AC",e);
            return -2;
        } catch (UnknownHostException e) {
            logger.error("WiseAPMSDK-AC",e);
            return -3;
        } catch (SecurityException e) {
            logger.error("WiseAPMSDK-AC",e);
            return -4;
        }

        return 0;
    }

    /**
     * 读取meta-data中的字符串
     * @param context 上下文
     * @param name meta-data的name
     * @return 读取到的字符串，没有时为空字符串
     */
    private static String readMetaData(Context context, String name) {
        String channelId = "";
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if(bundle != null) {
                channelId = bundle.getString(name);
            }

            if(channelId == null || channelId.length() <= 0) {
                channelId = "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时返回空字符串
        }

        return channelId;
    }

    private static boolean hasNetworkPermission() {
        boolean hasNetworkPermission = false;
        try {
            PackageManager pm = RequestSender.getAppContext().getPackageManager();
            String packageName = RequestSender.getAppContext().getPackageName();
            int perm = pm.checkPermission(android.Manifest.permission.INTERNET,packageName);
            int permState = pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE,packageName);
            // -1 is PackageManager.PERMISSION_DENIED. Both permissions are required. Any
            // Throwable, including a null app context, counts as no permission.
            if (perm == -1 || permState == -1) {
                logger.error(android.Manifest.permission.INTERNET + " denied!");
            } else {
                hasNetworkPermission = true;
            }
        } catch(Throwable e) {
            logger.error("Android Permission Exception!:" + e.toString());
        }
        return hasNetworkPermission;
    }

    public static String getDeviceId() {
        return getInstance().deviceId;
    }

    /**
     * These return the live, unsynchronized HashSets, so callers see later changes and must not
     * iterate while resolveAddresses writes.
     */
    public static Set<String> getConfigAddresses() {
        return getInstance().configAddresses;
    }

    /**
     * 获取上报地址
     * @return Set<String>
     */
    public static Set<String> getUploadAddresses() {
        return getInstance().uploadAddresses;
    }

    public static Set<String> getTcpPingAddresses() {
        return getInstance().tcpPingAddresses;
    }

    public static String[] getResolvedAddresses() {
        return resolvedAddressArray;
    }

    /**
     * 获取配置地址的HOST
     * @return Host
     */
    public static String getConfigHost() {
        return getInstance().configHost;
    }

    /**
     * 获取上报地址的HOST
     * @return Host
     */
    public static String getUploadHost() {
        return getInstance().uploadHost;
    }

    /**
     * 当前 uptime 相对启动时刻经过的时间（微秒）
     * @return Timestamp
     */
    public static long getUptimeMicros() {
        return uptimeToMicros(SystemClock.uptimeMillis());
    }

    /**
     * 当前 uptime 相对启动时刻经过的时间（毫秒）
     * @return 耗时
     */
    public static long getUptimeMs() {
        // If the clock has not passed the baseline, it is read once more. The result can still be
        // 0 or negative when launchUptime was moved forward.
        long uptimeMillis = SystemClock.uptimeMillis();
        if(uptimeMillis <= getInstance().launchUptime.get()) {
            uptimeMillis = SystemClock.uptimeMillis();
        }
        return (uptimeMillis - getInstance().launchUptime.get());
    }

    public static long getElapsedMs() {
        long useElapsed = SystemClock.elapsedRealtime() - getInstance().launchElapsed.get();
        return useElapsed;
    }

    /**
     * 把 {@link android.os.SystemClock#uptimeMillis()} 时刻换算成相对启动时刻的微秒数
     * @param uptimeMillis uptime（毫秒）
     * @return 经过计算后的 Timestamp
     */
    public static long uptimeToMicros(long uptimeMillis) {
        // A time at or before the baseline is replaced by the current uptime. For example, with a
        // baseline of 1000 and input 1500, the result is 500 * 1000 = 500000 µs.
        if(uptimeMillis <= getInstance().launchUptime.get()) {
            uptimeMillis = SystemClock.uptimeMillis();
        }
        return (uptimeMillis - getInstance().launchUptime.get()) * 1000L;
    }

    /** From this Android version on, the agent starts only after its first week on the device (see AgentImpl). */
    public static int minSdkVersion = 30;

    private String resultAddress;
    private int crashTrailThreshold;
    private boolean openCrashThread;
    private int dataSaveThreshold;
    private int interactThreshold;
    private int lagThreshold;
    private int h5LoadTimeThreshold;
    private float h5FirstPaintThreshold;
    private int mediaFpsThreshold;

    /** The first resolved TCP ping address ("ip:port"), or null while none is known. */
    public static String getPingTarget() {
        String[] addresses = resolvedAddressArray;
        return addresses != null && addresses.length > 0 ? addresses[0] : null;
    }

    /** Config and upload bodies are sent gzipped. */
    public boolean isGzipEnabled() {
        return true;
    }

    public void setResultAddress(String resultAddress) {
        this.resultAddress = resultAddress;
    }

    public void setCrashTrailThreshold(int crashTrailThreshold) {
        this.crashTrailThreshold = crashTrailThreshold;
    }

    public void setOpenCrashThread(boolean openCrashThread) {
        this.openCrashThread = openCrashThread;
    }

    public void setDataSaveThreshold(int dataSaveThreshold) {
        this.dataSaveThreshold = dataSaveThreshold;
    }

    public void setInteractThreshold(int interactThreshold) {
        this.interactThreshold = interactThreshold;
    }

    public void setLagThreshold(int lagThreshold) {
        this.lagThreshold = lagThreshold;
    }

    public void setH5LoadTimeThreshold(int h5LoadTimeThreshold) {
        this.h5LoadTimeThreshold = h5LoadTimeThreshold;
    }

    public void setH5FirstPaintThreshold(float h5FirstPaintThreshold) {
        this.h5FirstPaintThreshold = h5FirstPaintThreshold;
    }

    public int getH5LoadTimeThreshold() {
        return h5LoadTimeThreshold;
    }

    public float getH5FirstPaintThreshold() {
        return h5FirstPaintThreshold;
    }

    /** Live stream samples at or below this frame rate count as low. */
    public void setMediaFpsThreshold(int mediaFpsThreshold) {
        this.mediaFpsThreshold = mediaFpsThreshold;
    }

    public int getLowFpsThreshold() {
        return mediaFpsThreshold;
    }

    @Override
    public String toString() {
        // The Atomic fields print through their toString, which shows the value.
        return "IxreZa token=" + token + "\nuse config url=" + configUrl + ",launch rate=" + launchRate + ",JsBridgeEnable=" + jsBridgeEnabled
                + ",channle id=" + channelId + "\nptrace=" + ptraceEnabled + ",safeGuard=" + safeGuardEnabled + ",mergeEnable=" + mergeEnabled + ",toastEnable=" + toastEnabled
                + "\nlogEnable=" + logEnabled + ",isTCPPPing=" + tcpPingEnabled + ",ping_inteval=" + pingInterval + ",allLaunch=" + allLaunchFlag
                + "\nreport crash=" + reportCrash + ",report interact=" + reportInteract + ",report Webview=" + reportWebView + ",report ANR=" + reportAnr
                + ",loadSo=" + loadSoEnabled + ",FpsEnable=" + fpsEnabled + ",report session=" + reportSession + ",report Activity=" + reportActivity
                + ",report ActionActivity=" + reportActionActivity + ",mSystemLogcat=" + systemLogcat + ",use location service : " + useLocationService
                + ",needLoadSo=" + needLoadSo + ", mRymVersion=" + (String) null + ",mCrashLogSavePath=" + crashLogPath
                + ", logFileUploadUrl=" + logFileUploadUrl;
    }
}
