/*
 * Runs the agent's whole lifecycle, from gated startup through module startup to an ordered
 * shutdown. The one shared instance comes from AgentHolder, and static start() begins the
 * sequence. initInternal checks the first-install time gate and loads config, then posts message 0
 * to the ConfigStore thread. That thread runs runStartup(), which either exits under the crash
 * safe guard or starts the collectors and registers a JVM shutdown hook. Most later work goes
 * through the same handler: 10 for stop and 3 for uploads. stop() tears the modules down under
 * AgentConfig.configLock and marks the state STOPED, which other loops poll through isStopped().
 */
package com.ixreza.config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ixreza.activity.ActivityCollector;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.IxreZa;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.upload.CrashUploader;
import com.ixreza.agent.android.instrumentation.ClassRewriter;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.agent.android.webview.WebviewCollector;
import com.ixreza.comm.SdkComm;
import com.ixreza.crash.CrashModule;
import com.ixreza.device.DeviceInfo2;
import com.ixreza.eventstore.EventStore;
import com.ixreza.fps.FpsLagMonitor;
import com.ixreza.interact.InteractCollector;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.livestream.LiveStreamFacade;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.netcapture.NetCollector;
import com.ixreza.traffic.NetMonitor;
import com.ixreza.videocall.VideoCallStatsCollector;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.List;

/**
 * Agent组件访问实现
 */
public final class AgentImpl implements AgentApi {
    private Context context;
    /**
     * Lifecycle state. The constructor sets INIT, initInternal sets STARTED, and stop() sets
     * STOPED.
     */
    private AgentState state;
    private AppVersionInfo appInfo;
    /**
     * Stays null until initInternal passes the time gate, so stop() does nothing before that.
     */
    private AgentConfig settings;
    private ConfigStore configThread;
    /**
     * Package-private because ShutdownHook and ShutdownCallback read it directly.
     */
    SdkComm sdkComm;
    private DeviceInfo2 persistence;
    private NetMonitor memoryMonitor;
    private ActivityListeners crashMonitor;
    private NetCollector traceManager;
    private CrashModule eventCollector;
    /**
     * Package-private because ShutdownHook checks it before the final upload.
     */
    ActivityCollector logUploader;
    private InteractCollector dataCollector;
    private FpsLagMonitor bindingMonitor;
    private WebviewCollector webViewMonitor;
    private EventStore actionTracker;
    /**
     * Left null when CustomerFlags.isNkd is set, the same as anrMonitor, so callers of its getter
     * must handle null.
     */
    private LiveStreamFacade extraCollector;
    private VideoCallStatsCollector anrMonitor;
    Logger logger;

    /**
     * Package-private entry point for AgentHolder, which keeps the no-argument constructor
     * private.
     */
    AgentImpl(byte marker) {
        this();
    }

    /**
     * Builds every module with this instance as its back-reference, so modules can reach each
     * other through the getters. Modules are built here but not started.
     */
    private AgentImpl() {
        this.state = AgentState.INIT;
        this.logger = null;
        this.logger = LogManager.getLogger();
        // Shares the single ConfigStore, whose thread and handler later carry the startup, upload
        // and stop messages.
        this.configThread = ConfigStoreHolder.instance;
        this.sdkComm = new SdkComm(this);
        this.persistence = new DeviceInfo2(this);
        this.memoryMonitor = new NetMonitor(this);
        this.crashMonitor = new ActivityListeners(this);
        this.traceManager = new NetCollector(this);
        this.eventCollector = new CrashModule(this);
        this.logUploader = new ActivityCollector(this);
        this.dataCollector = new InteractCollector(this);
        this.bindingMonitor = new FpsLagMonitor(this);
        this.webViewMonitor = new WebviewCollector(this);
        this.actionTracker = new EventStore(this);
        if (!CustomerFlags.isNkd) {
            this.extraCollector = new LiveStreamFacade(this);
            this.anrMonitor = new VideoCallStatsCollector(this);
        }
    }

    /**
     * Rejects null input and returns false when reporting is already enabled. runStartup enables
     * reporting, so a second call after a full startup also returns false. The shared instance is
     * registered with Agent before init runs, so Agent can reach it even if init declines to
     * start.
     */
    public static synchronized boolean start(Context context, AgentConfig agentConfig) {
        synchronized (AgentImpl.class) {
            if (context == null || agentConfig == null || agentConfig.isReportingEnabled()) {
                return false;
            }
            // Registration happens whether or not initInternal succeeds.
            Agent.setImpl(AgentHolder.instance);
            if (AgentHolder.instance.initInternal(context, agentConfig)) {
                // 延长 finalize 超时
                if (Build.MODEL.toLowerCase().startsWith("oppo r9")) {
                    try {
                        Class<?> daemons = Class.forName("java.lang.Daemons");
                        Field declaredField = daemons.getDeclaredField("MAX_FINALIZE_NANOS");
                        declaredField.setAccessible(true);
                        declaredField.set(null, Long.MAX_VALUE);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Returns true only when the time gate passes. In that case it stores context and config,
     * loads config, and posts message 0 so runStartup runs on the ConfigStore thread rather than
     * the caller's.
     */
    private synchronized boolean initInternal(Context context, AgentConfig agentConfig) {
        boolean valid = true;
        boolean started = false;
        synchronized (this) {
            // start() already rejects a null context, so this fallback only matters for other
            // callers.
            if (context == null) {
                context = RequestSender.getAppContext();
            }
            // Below AgentConfig.minSdkVersion the gate is skipped and the agent always starts.
            if (Build.VERSION.SDK_INT >= AgentConfig.minSdkVersion) {
                // Example: on the first launch no timestamp is stored (-1), so the current time is
                // saved and startup is refused. A later launch starts only once more than
                // 604800000 ms, seven days, have passed since that saved time.
                long longPreference = ActivityHandler.getLongPreference(RequestSender.getAppContext(), "DefaultVersion", "TimeStamp");
                if (longPreference == -1) {
                    ActivityHandler.putLongPreference(RequestSender.getAppContext(), "DefaultVersion", "TimeStamp", System.currentTimeMillis());
                    valid = false;
                } else if (System.currentTimeMillis() - longPreference <= 604800000) {
                    valid = false;
                }
            }
            if (valid) {
                this.state = AgentState.STARTED;
                this.context = context;
                if (agentConfig == null) {
                    agentConfig = AgentConfig.getInstance();
                }
                // AppVersionInfo is built from the config before loadConfig runs.
                this.appInfo = new AppVersionInfo(context, agentConfig);
                this.settings = agentConfig;
                this.settings.loadConfig();
                if (this.configThread == null) {
                    this.configThread = ConfigStoreHolder.instance;
                }
                // attachAgent must come before the post, because the handler calls
                // owner.agent.runStartup() for message 0.
                this.configThread.attachAgent(this);
                this.configThread.getHandler().sendEmptyMessage(0);
                started = true;
            }
        }
        return started;
    }

    /**
     * Runs on the ConfigStore thread for message 0. The crash safe guard exits only when the
     * CrashSafeGuard flag is set and the stored app version equals the current one. If the version
     * has changed, the flag is cleared and normal startup follows.
     */
    final void runStartup() {
        String appVersion;
        String stringPreference;
        boolean safe = true;
        if (ActivityHandler.getBooleanPreference(this.context, "CrashSafeGuard", "safeGuard")) {
            stringPreference = ActivityHandler.getStringPreference(this.context, "AppVersion", "version");
            appVersion = this.appInfo.getAppVersion();
            // Same version with the flag set: the crash trail is reset, and the exit branch below
            // follows.
            if (appVersion.equals(stringPreference)) {
                this.settings.resetCrashTrail();
            } else {
                safe = false;
                ActivityHandler.putBooleanPreference(this.context, "CrashSafeGuard", "safeGuard", false);
            }
        } else {
            safe = false;
        }

        // Exit path: any pending crash logs are uploaded first, then the SDK is stopped in every
        // case.
        if (safe) {
            AgentConfig.sink.error("crash safe guard! IxreZa agent exit!");
            this.logger.warn("crash safe guard! IxreZa agent exit!");
            List<CrashLogBean> pendingCrashLogs = CrashModule.getPendingCrashLogs();
            if (pendingCrashLogs == null || pendingCrashLogs.size() == 0) {
                this.logger.warn("no find crash files, exit IxreZa");
                IxreZa.stopSDK();
                return;
            }
            this.logger.warn("find crash files，upload crash files by config");
            CrashUploader crashUploader = new CrashUploader(this.context, this.logger);
            crashUploader.uploadCrashes(pendingCrashLogs);
            IxreZa.stopSDK();
        } else {
            try {
                this.logger.info("IxreZa Agent startCollectors");
                // Addresses are resolved from the config URL before any collector starts.
                this.settings.resolveAddresses(this.settings.getConfigUrl(), 0, true);

                // The trace manager starts only when a native library is needed. The same check
                // guards it in stop(), pauseTrace() and resumeTrace().
                if (AgentConfig.getInstance().isNeedLoadSo()) {
                    this.traceManager.start();
                }

                // If AgentConfig is not initialized, no further modules start and the SDK is
                // stopped.
                if (AgentConfig.initialized) {
                    this.persistence.start();

                    this.memoryMonitor.start();
                    this.crashMonitor.start();
                    SdkComm sdkComm = this.sdkComm;
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        sdkComm.logger.info("SDKComm started...");
                    }
                    // Posts message 1 to the config handler. That message waits for the network,
                    // then requests config at most once per calendar day.
                    if (!(sdkComm.agent == null || sdkComm.agent.getHandler() == null)) {
                        sdkComm.agent.getHandler().sendEmptyMessage(1);
                        ActivityListeners.register(sdkComm);
                    }
                    // Stops the native crash handler before the crash collectors below start.
                    this.eventCollector.stopNativeCrashHandler();

                    if (this.settings.isCollectEnabled()) {
                        this.logUploader.startCollector();
                        this.eventCollector.startCrashMonitoring();

                        // The persistence ping runs only when the native library is needed and the
                        // trace hook is enabled.
                        if (AgentConfig.getInstance().isNeedLoadSo() && this.traceManager.isHookEnabled()) {
                            this.persistence.ping(new String[]{});
                        }
                    }
                    // The interaction collector is started only on API 16 or later.
                    if (Build.VERSION.SDK_INT >= 16) {
                        this.dataCollector.start();
                    }
                    this.actionTracker.logger.info("Action started...");
                    this.logger.info(MessageFormat.format("IxreZa Agent v{0}, ClassRewriter v{1}, classRewriter releaseDate {2}, classRewriter packDate {3}, startCollectors {4}", Agent.getAgentVersion(), Agent.getClassRewriterVersion(), ((ClassRewriter) Agent.class.getAnnotation(ClassRewriter.class)).releaseDate(), ((ClassRewriter) Agent.class.getAnnotation(ClassRewriter.class)).packDate(), Boolean.valueOf(false)));
                    this.logger.info(MessageFormat.format("Application token: {0}", this.settings.getToken()));
                    this.logger.info(MessageFormat.format("Agent customer: {0}, release date: {1}", Agent.CUSTOMER, Agent.RELEASE_DATE));
                } else {
                    IxreZa.stopSDK();
                }
            } catch (Throwable e) {
                // Any startup failure is logged without detail, and execution still reaches the
                // reporting and shutdown-hook steps below.
                this.logger.warn("start collectors exception ");
            }
            // Reporting is enabled even if collector startup threw. This also makes later start()
            // calls return false.
            this.settings.setReportingEnabled(true);
            try {
                // Named with the process id. Its run() performs a final upload and then stop(). A
                // failure to register is ignored.
                Runtime.getRuntime().addShutdownHook(new ShutdownHook(this, "JVMShutDown_" + android.os.Process.myPid()));
            } catch (Exception e) {
            }
            AgentConfig.sink.info(MessageFormat.format("IxreZaAgent v{0}, IxreZaRewriter v{1}, ReleaseDate {2}, classRewriter releaseDate {3}, classRewriter packDate {4}, customer {5}", Agent.getAgentVersion(), Agent.getClassRewriterVersion(), Agent.RELEASE_DATE, ((ClassRewriter) Agent.class.getAnnotation(ClassRewriter.class)).releaseDate(), ((ClassRewriter) Agent.class.getAnnotation(ClassRewriter.class)).packDate(), Agent.CUSTOMER));
        }
    }

    /**
     * Posts message 10, so stop() runs on the config thread. Nothing happens when no handler
     * exists.
     */
    @Override
    public final void requestStop() {
        if (getHandler() != null) {
            getHandler().sendEmptyMessage(10);
        }
    }

    /**
     * Both accessors return null when no ConfigStore is attached.
     */
    public final LooperThread getThreadPool() {
        return this.configThread != null ? this.configThread.getThread() : null;
    }

    public final Handler getHandler() {
        return this.configThread != null ? this.configThread.getHandler() : null;
    }

    /**
     * The early return covers a repeated call, since the state is already STOPED, and the case
     * where startup never passed the gate, since settings is null. Any exception is logged, and
     * the finally block always releases configLock.
     */
    public final synchronized void stop() {
        AgentConfig.configLock.lock();
        try {
            if (isStopped() || this.settings == null) {
                return;
            }
            this.logger.info("Exit IxreZa agent, release resource ...");
            // Set first so that loops polling isStopped(), such as ConfigHandler.waitUntilReady,
            // end promptly.
            this.state = AgentState.STOPED;
            this.settings.setReportingEnabled(false);
            this.actionTracker.logger.info("Action stopped...");
            this.webViewMonitor.stop();
            this.bindingMonitor.stopMonitoring();
            this.persistence.stop();
            this.crashMonitor.stop();
            this.memoryMonitor.stop();
            this.logUploader.stopCollector();
            this.eventCollector.stopCrashMonitoring();
            this.dataCollector.stop();
            if (AgentConfig.getInstance().isNeedLoadSo()) {
                this.traceManager.stop();
            }
            // These two modules are null when CustomerFlags.isNkd was set at construction.
            if (this.extraCollector != null) {
                this.extraCollector.stopMonitor();
            }

            if (this.anrMonitor != null) {
                this.anrMonitor.stop();
            }
            SdkComm sdkComm = this.sdkComm;
            if (AgentConfig.getInstance().configLoaded.get()) {
                sdkComm.logger.info("SDKComm stopped...");
            }
            ActivityListeners.unregister(sdkComm);
            // The config thread stops last, after every module has been told to stop.
            this.configThread.stopThread();
        } catch (Exception e) {
            this.logger.error("Exit exception", e);
        } finally {
            AgentConfig.configLock.unlock();
        }
    }

    @Override
    public final String getAppVersion() {
        if (this.appInfo != null) {
            return this.appInfo.getAppVersion();
        }
        return null;
    }

    @Override
    public final Context getContext() {
        return this.context != null ? this.context : RequestSender.getAppContext();
    }

    @Override
    public final void pauseTrace() {
        if (AgentConfig.getInstance().isNeedLoadSo()) {
            this.traceManager.stop();
        }
    }

    @Override
    public final void resumeTrace() {
        if (AgentConfig.getInstance().isNeedLoadSo()) {
            this.traceManager.start();
        }
    }

    /**
     * Returns the result of sdkComm.uploadData with type 4.
     */
    @Override
    public final int getStatusCode() {
        return this.sdkComm.uploadData(4);
    }

    /** Stops the agent at once, as after a crash. */
    public final void exit() {
        stop();
    }

    /** The native hook could not be set up: the agent stops. */
    public final void onInitFailed() {
        requestStop();
    }

    /** New data worth sending (a WebView crash): the timer upload runs now. */
    public final void notifyDataChanged() {
        if (getHandler() != null) {
            getHandler().sendEmptyMessage(3);
        }
    }

    public final DeviceInfo2 getPersistence() {
        return this.persistence;
    }

    /**
     * @return SDKComm moduel
     */
    public final SdkComm getSdkComm() {
        return this.sdkComm;
    }

    public final EventStore getActionTracker() {
        return this.actionTracker;
    }

    public final AgentConfig getConfig() {
        return this.settings;
    }

    public final CrashModule getEventCollector() {
        return this.eventCollector;
    }

    public final InteractCollector getDataCollector() {
        return this.dataCollector;
    }

    public final NetCollector getTraceManager() {
        return this.traceManager;
    }

    public final FpsLagMonitor getMemoryMonitor() {
        return this.bindingMonitor;
    }

    public final NetMonitor getNetMonitor() {
        return this.memoryMonitor;
    }

    public final WebviewCollector getWebViewMonitor() {
        return this.webViewMonitor;
    }

    public final ActivityCollector getLogUploader() {
        return this.logUploader;
    }

    public final LiveStreamFacade getExtraCollector() {
        return this.extraCollector;
    }

    public final VideoCallStatsCollector getAnrMonitor() {
        return this.anrMonitor;
    }

    public final AgentState getState() {
        return this.state;
    }

    public final boolean isStopped() {
        return this.state == AgentState.STOPED;
    }

    public static String getAppId() {
        // Returns the value from AppVersionInfo.loadPreVersion, or an empty string before startup
        // has built appInfo.
        return AgentHolder.instance.appInfo != null ? AgentHolder.instance.appInfo.loadPreVersion() : "";
    }

    public static String getAppName() {
        // Calls AppVersionInfo.getAppVersion, which also writes the version to preferences.
        // Returns an empty string before startup.
        return AgentHolder.instance.appInfo != null ? AgentHolder.instance.appInfo.getAppVersion() : "";
    }

    public static DeviceInfo2 getPersistenceManager() {
        return AgentHolder.instance.persistence;
    }

    public final boolean isTraceEnabled() {
        return this.traceManager.isHookEnabled();
    }

    /**
     * Returns false before startup and when no activity names are available. Otherwise it checks
     * whether the name appears in the manifest activity list.
     */
    public static boolean isValidActivity(String simpleName) {
        boolean contains;
        try {
            if (AgentHolder.instance.appInfo == null) {
                return false;
            }
            List<String> activityNames = AgentHolder.instance.appInfo.getActivityNames();
            if (activityNames == null || activityNames.size() <= 0) {
                contains = false;
            } else {
                contains = activityNames.contains(simpleName);
            }
            return contains;
        } catch (Throwable e) {
            // Any exception is logged and the activity is treated as valid.
            LogManager.getLogger().error("valid actvitity exception : ", e);
            return true;
        }
    }
}
