/*
 * Public entry point of the SDK. withApplicationToken hands out the one shared instance, and
 * chained setters store settings in the AgentConfig singleton. start then turns the context into
 * the application context, optionally applies overrides from a properties file on external
 * storage, and runs a chain of gates: rewriter annotation, already running, process name,
 * collection flags, config need, launch sampling and CPU ABI. Only if every gate passes does it
 * call AgentImpl.start. The static stop, pause and resume methods forward to Agent's current
 * implementation, and only once a non-null one is installed.
 */
package com.ixreza.agent.android;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.instrumentation.ClassRewriter;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.comm.SdkComm;
import com.ixreza.config.AgentApi;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.device.DeviceInfo2;
import com.ixreza.flutter.FlutterBridge;
import com.ixreza.log.FileLogger;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.log.NoOpLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class IxreZa {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Shared AgentConfig singleton; every setter below writes into it rather than into this
     * object.
     */
    private AgentConfig config = AgentConfig.getInstance();
    private Context context;
    /**
     * Only withApplicationToken sets this. start reads it only when external storage permission is
     * granted: it then picks FileLogger over NoOpLogger.
     */
    private boolean fileLogging;
    /**
     * Log level passed to logger.setLevel in start. It is 5 after withApplicationToken and the int
     * default 0 otherwise.
     */
    private int mode;

    // used by IxreZaHolder
    IxreZa(byte unused) {
        this();
    }

    private IxreZa() {
    }

    /**
     * Each call returns the same holder instance. It re-enables file logging, resets the level to
     * 5 and replaces the token, so it should come before the chained setters.
     */
    public static IxreZa withApplicationToken(String app_token) {
        IxreZa ixreZa = IxreZaHolder.instance;
        ixreZa.fileLogging = true;
        ixreZa.mode = 5;
        ixreZa.config.setToken(app_token);
        return IxreZaHolder.instance;
    }

    /**
     * Stays null until start has run, because only start assigns context.
     */
    public static Context getApplicationContext() {
        return IxreZaHolder.instance.context;
    }

    /**
     * Before start installs a real implementation, this does nothing. pauseSDK and unpauseSDK
     * below use the same guards.
     */
    public static void stopSDK() {
        if (IxreZaHolder.instance.config != null && !Agent.isNullAgentImpl()) {
            final AgentApi impl = Agent.getImpl();
            if (impl != null) {
                impl.requestStop();
            }
        }
    }

    public static void pauseSDK() {
        if (IxreZaHolder.instance.config != null && !Agent.isNullAgentImpl()) {
            final AgentApi impl = Agent.getImpl();
            if (impl != null) {
                impl.pauseTrace();
            }
        }
    }

    public static void unpauseSDK() {
        if (IxreZaHolder.instance.config != null && !Agent.isNullAgentImpl()) {
            final AgentApi impl = Agent.getImpl();
            if (impl != null) {
                impl.resumeTrace();
            }
        }
    }

    /**
     * Unlike the methods above, this skips the null-implementation check, so before start it
     * returns whatever the installed implementation reports. It returns 0 only when the
     * implementation itself is null.
     */
    public static int upload() {
        int state = 0;
        final AgentApi impl = Agent.getImpl();
        if (impl != null) {
            state = impl.getStatusCode();
        }
        return state;
    }

    public IxreZa defineAppVersion(String app_version) {
        config.setAppVersion(app_version);
        return this;
    }

    public IxreZa withConfigUrl(String configUrl) {
        config.setConfigUrl(configUrl);
        return this;
    }

    /**
     * 设置渠道号
     *
     * @param channelId 渠道号
     */
    public IxreZa withChannelId(String channelId) {
        config.setChannelId(channelId);
        return this;
    }

    public IxreZa traceProcessList(List<String> processList) {
        config.addExtraTags(processList);
        return this;
    }

    /**
     * 设置是否进行TCPing测试以及次数
     *
     * @param enable true: 开启
     * @param count  次数
     */
    public IxreZa withTCPPing(boolean enable, int count) {
        config.setTcpPingConfig(enable, count);
        return this;
    }

    public IxreZa withAllLaunch(boolean enable) {
        config.setAllLaunch(enable);
        return this;
    }

    /**
     * 接口设置rym版本号
     *
     * @param version rym版本号
     */
    public IxreZa setRymVersion(String version) {
        // Stores the version under a fixed extra-params key through setSDKVersionWithValue, so the
        // same size cap applies.
        String rymVersion = "0130324dac9c563a";
        return setSDKVersionWithValue(rymVersion, version);
    }

    /**
     * A blank key is ignored. A null map is replaced by a new HashMap. The map is capped: once it
     * holds 50 entries, the put is skipped, even when it would only update an existing key. For
     * example, 49 entries accept one more, and the 51st is dropped.
     */
    public IxreZa setSDKVersionWithValue(String key, String value) {
        if (!AgentUtils.isBlank(key)) {
            Map<String, String> map = config.getExtraParams();
            if (null == map) {
                map = new HashMap<>();
            }
            if (map.size() < 50) {
                map.put(key, value);
                config.setExtraParams(map);
            }
        }
        return this;
    }

    /**
     * 设置crash日志的存储路径
     *
     * @param logPath 日志路径
     */
    public IxreZa setCrashSavePath(String logPath) {
        config.setCrashLogPath(logPath);
        return this;
    }

    public void start(Context context) {
        // When enabled, the app's own process is found by package name, and only IMPORTANCE_CACHED
        // counts as background. If no process matches, isBackground stays false and start
        // continues.
        if (CustomerFlags.skipInBackground) {
            // app处于后台时不启动SDK
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            boolean isBackground = false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                String pn = context.getPackageName();
                if (appProcess.processName.equals(pn)) {
                    isBackground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                    break;
                }
            }
            if (isBackground) {
                AgentConfig.sink.error("IxreZaAgent isBackground, not start, channelx ");
                return;
            }
        }

        long startT = SystemClock.uptimeMillis();
        // The config stays locked for the whole start; the finally block unlocks it even after a
        // failure.
        AgentConfig.lockConfig();
        boolean ret = true;
        try {
            // 转为Application context
            this.context = context instanceof Application ?
                    context : context.getApplicationContext();

            // Both read and write storage permissions are required. Without them, no properties
            // file is read, no file logger or backup path is set, and the level from mode is never
            // applied.
            if (!AgentUtils.hasPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AgentUtils.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AgentConfig.sink.notice("Not granted external storage permission.");
            } else {
                String path = AgentUtils.getExternalStoragePath();
                if (path != null) {
                    String sdkPath = path + "/ixreza/sdk";
                    File dir = new File(sdkPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Each key defaults to the current value, so a key missing from the file
                    // leaves that setting unchanged. Any read or parse error is swallowed, and
                    // start goes on with whatever values were applied before the failure.
                    File properties = new File(sdkPath + File.separator + "SDKConfig.properties");
                    if (properties.exists()) {
                        try {
                            InputStream in = new BufferedInputStream(new FileInputStream(properties));
                            Properties p = new Properties();
                            p.load(in);
                            in.close();
                            if (config != null) {
                                boolean sessionStarted = AgentUtils.getProperty(p, "peking_debug", AgentConfig.getInstance().sessionStarted.get());
                                AgentConfig.getInstance().sessionStarted.getAndSet(sessionStarted);
                                boolean configLoaded = AgentUtils.getProperty(p, "common_info", AgentConfig.getInstance().configLoaded.get());
                                AgentConfig.getInstance().configLoaded.getAndSet(configLoaded);
                                boolean dirty = AgentUtils.getProperty(p, "save_netResult", AgentConfig.getInstance().dirty.get());
                                AgentConfig.getInstance().dirty.getAndSet(dirty);
                                boolean crashFlag = AgentUtils.getProperty(p, "request_response", AgentConfig.getInstance().crashFlag.get());
                                AgentConfig.getInstance().crashFlag.getAndSet(crashFlag);
                                config.setLogEnabled(AgentUtils.getProperty(p, "logcat_debug", config.isLogEnabled()));
                                // config_url and token are overridden only for debuggable builds.
                                // A null current value is passed as "" so getProperty always has a
                                // default.
                                if ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                    String configUrl = (config.getConfigUrl() == null) ? "" : config.getConfigUrl();
                                    config.setConfigUrl(AgentUtils.getProperty(p, "config_url", configUrl));
                                    String token = (config.getToken() == null) ? "" : config.getToken();
                                    config.setToken(AgentUtils.getProperty(p, "token", token));
                                }
                                config.setNeedLoadSo(AgentUtils.getProperty(p, "load_so", config.isNeedLoadSo()));
                            }
                        } catch (FileNotFoundException fe) {
                        } catch (IOException ie) {
                        } catch (Exception x) {
                        }
                    }
                }

                // One timestamp is used for both file names, so the log and the network backup
                // from one launch share it, e.g. "<package>_<startTime>_log.log".
                long startTime = System.currentTimeMillis();
                if (path != null) {
                    String sdkPath = path + "/ixreza/sdk";
                    if (AgentConfig.getInstance().sessionStarted.get()) {
                        // The sessionStarted flag, possibly set from the "peking_debug" key above,
                        // decides whether a logger is installed at all. fileLogging then chooses
                        // which kind.
                        LogManager.setLogger(fileLogging ? new FileLogger(sdkPath + File.separator + this.context.getPackageName() + "_" + startTime + "_log.log") : new NoOpLogger());
                    }
                    if (AgentConfig.getInstance().dirty.get()) {
                        // When the dirty flag is set (key "save_netResult"), the session id
                        // becomes a backup file path in the same directory.
                        config.setSessionId(sdkPath + File.separator + this.context.getPackageName() + "_" + startTime + "_NetResultBackup");
                    }
                }
                logger.setLevel(mode);
            }
            AgentConfig.sink.info(config.toString());

            // 检测是否能获取类的注解
            if (Agent.class.isAnnotationPresent(ClassRewriter.class)) {
                ClassRewriter rewriter = Agent.class.getAnnotation(ClassRewriter.class);
                String version = rewriter.version();
                if ("Null".equals(version)) {
                    ret = false;
                    AgentConfig.sink.error("Not detect IxreZa rewriter version! IxreZa agent exit!");
                    AgentUtils.queueMessage("SDK启动失败\nAPP嵌码失败，退出");
                } else {
                    logger.info("Rewriter interact " + rewriter.interact() + " crash " + rewriter.crash() + " webview " + rewriter.webview());
                    Agent.CLASSREWRITER_VERSION = version;
                }
            } else {
                ret = false;
                AgentConfig.sink.error("Not detect IxreZa code! IxreZa agent exit!");
                AgentUtils.queueMessage("SDK启动失败\nAPP嵌码失败，退出");
            }

            // From here, each gate runs only while ret is still true, so the first failing gate
            // skips every later one and AgentImpl.start.
            if (ret) {
                // 检测是否已经启动过了
                boolean isRunning = false;
                // Reporting already enabled is taken to mean an earlier start succeeded, so a
                // second call stops here without restarting.
                if (config.isReportingEnabled()) {
                    logger.info("IxreZa is already running");
                    AgentConfig.sink.info("IxreZa is already running");
                    isRunning = true;
                    ret = false;
                }

                if (!isRunning) {
                    // Unless allLaunch is set, a process is accepted in three cases. First, when a
                    // process list exists and the name is known, the name must be in the list or
                    // contain "pgmini". Second, with no list, a name containing "pgmini" is
                    // accepted. Third, an empty name or one equal to the package name (the main
                    // process) is accepted. For example, "com.x:push" in package "com.x" is
                    // rejected with no list and accepted if the list contains it.
                    String currentProcess = RequestSender.getProcessName();
                    List<String> processList = config.getExtraTags();
                    String auth = context.getPackageName();
                    String miniTags = "pgmini";

                    if (!TextUtils.isEmpty(currentProcess)) {
                        AgentConfig.sink.warn("currentProcess：" + currentProcess);
                        if (logger != null) {
                            logger.warn("***************currentProcess：" + currentProcess + " ***************");
                        }
                    }

                    // 如果设置allLaunch为true， 任何进程都会启动WiseAPMAgent
                    boolean allLaunch = config.isAllLaunch();
                    if (!allLaunch) {
                        if (null != processList && !TextUtils.isEmpty(currentProcess)) {
                            // 如果指定了追踪进程列表
                            if (processList.contains(currentProcess) || currentProcess.contains(miniTags)) {
                                // 该进程可以启动
                            } else {
                                ret = false;
                                AgentConfig.sink.error("Invalid " + currentProcess + " process! IxreZa agent exit!");
                            }
                        } else if (!TextUtils.isEmpty(currentProcess) && currentProcess.contains(miniTags)) {
                            // 该进程可以启动
                        } else if (TextUtils.isEmpty(currentProcess) || auth.equals(currentProcess)) {
                            // 该进程可以启动
                        } else {
                            ret = false;
                            AgentConfig.sink.error("Only start main process! IxreZa agent exit!");
                        }
                    }
                }
            }

            // Start goes on only if collection or launch reporting is enabled in config; otherwise
            // it stops with a queued message.
            if (ret) {
                // 判断是否需要启动
                if (config.isCollectEnabled() || config.isReportLaunch()) {
                } else {
                    ret = false;
                    logger.info("No need to report performance and action, WiseAPMSDK exit!");
                    AgentConfig.sink.info("No need to report performance and action, WiseAPMSDK exit!");
                    AgentUtils.queueMessage("SDK启动失败\n用户设置为不需要上传行为和性能数据");
                }
            }

            // If SdkComm reports that no config is needed, start stops. The queued message tells
            // the user that clearing app data or reinstalling restores it.
            if (ret) {
                // 判断config是否需要
                if (SdkComm.isConfigNeeded(context)) {
                    ret = true;
                } else {
                    ret = false;
                    logger.info("IxreZa not need config,stop");
                    AgentConfig.sink.info("IxreZa not need config,exit");
                    AgentUtils.queueMessage("SDK启动失败\n因为目前在config减压的时间内,如果需要还原，请清除app缓存，或者卸载重装");
                }
            }

            // Launch sampling reads values stored in the "configuration" preferences. A rate of 0
            // always launches. Otherwise, within validTime minutes of the stored start time, a
            // draw of 1 to 100 must be at most the rate. After that window, it launches
            // regardless. For example, rate 30 and validTime 60, checked 20 minutes in, launch in
            // about 30% of starts.
            if (ret) {
                // 检测随机数
                int rateOfLaunch = ActivityHandler.getIntPreference(context, "configuration", "rateOfLaunch");
                //启动时间
                long timeOfLaunch = ActivityHandler.getLongPreference(context, "configuration", "startTime");
                //有效时间
                int validTime = (int) ActivityHandler.getLongPreference(context, "configuration", "rateOfLaunchValidTime");
                if (rateOfLaunch == 0) {
                    ret = true;
                } else {
                    if (System.currentTimeMillis() - timeOfLaunch <= validTime * 60 * 1000) {
                        int number = new Random().nextInt(100) + 1;
                        if (number <= rateOfLaunch) {
                            ret = true;
                        } else {
                            ret = false;
                            AgentConfig.sink.warn("Invalid random value, don't launch IxreZaAgent, rate = " + rateOfLaunch);
                            AgentUtils.queueMessage("SDK启动失败\n随机概率不开启sdk");
                        }
                    } else {
                        ret = true;
                    }
                }
            }

            // An empty Build.CPU_ABI stops start. The x86 and mips test is made on the
            // "ro.product.cpu.abi" system property, so a value such as "x86_64" matches "x86".
            // That case stops start and also turns off native library loading.
            if (ret) {
                // 检测cpu架构
                final String cpuAbi = Build.CPU_ABI;
                AgentConfig.sink.notice("IxreZa check cpu : " + cpuAbi);
                if (cpuAbi != null && cpuAbi.length() > 0) {
                    String mask[] = new String[]{"x86", "mips"};
                    String str = AgentUtils.getSystemProperty("ro.product.cpu.abi", "");
                    if (str != null && (str.contains(mask[0]) || str.contains(mask[1]))) {
                        AgentConfig.sink.error("not support devices cpu abi:" + str);
                        ret = false;
                        AgentConfig.getInstance().setNeedLoadSo(false);
                    }
                } else {
                    ret = false;
                    AgentConfig.sink.info("cpu abi is empty ");
                }
            }

            if (ret) {
                // 启动WiseAPM
                AgentImpl.start(this.context, config);
                startT = SystemClock.uptimeMillis() - startT;
                AgentConfig.sink.info("IxreZaAgent enable " + startT + " appStartedTimeMs:" + AgentConfig.getUptimeMs());
            }
        } catch (Throwable e) {
            // 不让WiseAPM异常导致app启动失败
            config.setReportingEnabled(false);
            // Any Throwable from the steps above is caught here so the host app's startup is not
            // broken. Reporting is switched off, which also lets a later start pass the
            // already-running check.
            config.setAckRequested(true);
            logger.error("Error occurred while starting the IxreZaAgent!", e);
            AgentConfig.sink.error("IxreZaAgent disable ");
            AgentUtils.queueMessage("SDK启动失败\nso加载失败");
        } finally {
            try {
                // Unlocking is attempted on every path, and its own errors are dropped so that
                // finally never throws out of start.
                AgentConfig.unlockConfig();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 获取设备ID
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        // Returns "" rather than null while AgentImpl has no persistence manager, e.g. before
        // start succeeds.
        DeviceInfo2 manager = AgentImpl.getPersistenceManager();
        if (manager == null) return "";
        return manager.getImeiOrMeid();
    }

    /**
     * 获取SDK版本号
     *
     * @return sdk版本号
     */
    public static String getSdkVersion() {
        return Agent.getAgentVersion();
    }

    /**
     * 设置HttpDNS解析结果
     *
     * @param httpDNSResult
     */
    public static void setHttpDNSResult(Map<String, List<String>> httpDNSResult) {
        // A null or empty map is ignored, so previously set results are kept.
        if (httpDNSResult != null && httpDNSResult.size() > 0) {
            AgentConfig.getInstance().setHeaders(httpDNSResult);
        }
    }

    /**
     * 给flutter部分提供数据获取，注意区分和flutterIsActive两个方法的区别
     */
    public static void flutterOnMethodCall(String funName, String id) {
        FlutterBridge.dispatch(funName, id);
    }

    /**
     * 给flutter部分提供数据获取
     *
     * @param id 查询id
     */
    public static int ixrezaFlutterIsActive(String id) {
        return FlutterBridge.queryActiveState(id);
    }

    /**
     * This and ixrezaSetNetData send the method name and data through the same
     * FlutterBridge.dispatch route as flutterOnMethodCall; the method name chooses the handler.
     */
    public static void ixrezaSetExceptionData(String method, String data) {
        FlutterBridge.dispatch(method, data);
    }

    public static void ixrezaSetNetData(String method, String data) {
        FlutterBridge.dispatch(method, data);
    }
}
