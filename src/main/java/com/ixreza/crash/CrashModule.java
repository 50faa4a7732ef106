/*
 * Collects Java, native and ANR failures, turns each into a CrashLogBean, and decides whether to
 * store, upload or drop it. The constructor hands this module to the native handler, the ANR
 * monitor and the block monitor as their listener or collector. Each build method passes its
 * source event through createCrashLogBean for the shared fields, then adds its own. onCrash stores
 * records in CrashStore, onConfigApplied later queues the stored ones for upload, and
 * onUploadFinished removes a stored copy once its upload is answered.
 */
package com.ixreza.crash;

import android.os.SystemClock;

import com.ixreza.activity.ActivityCollector;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.ANRLogBean;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.data.OtherThreadBean;
import com.ixreza.agent.android.crash.so.NativeCrashHandler;
import com.ixreza.agent.android.crash.so.NativeCrashInfo;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.agent.android.util.ResultThread;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;
import com.ixreza.crash2.CrashHandler;
import com.ixreza.fault.AnrEvent;
import com.ixreza.fault.AnrMonitor;
import com.ixreza.log.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CrashModule extends BaseModule {

    /**
     * Id of the thread whose failure is being recorded, -1 until setMainThreadId runs. Java error
     * logs copy it, and createCrashLogBean leaves this thread out of the other-thread dump. While
     * it stays -1 no thread is left out, because Thread ids are positive.
     */
    private long mainThreadId = -1;
    private String threadName = "";
    private AnrMonitor anrMonitor;
    private CrashHandler blockMonitor;
    private NativeCrashHandler nativeCrashHandler;

    /**
     * Wires this module into all three detectors before any start call. The native handler comes
     * from getInstance rather than being created here.
     */
    public CrashModule(AgentImpl impl) {
        super(impl);
        this.nativeCrashHandler = NativeCrashHandler.getInstance();
        this.nativeCrashHandler.setListener(this);
        this.anrMonitor = new AnrMonitor();
        this.anrMonitor.setListener(this);
        this.blockMonitor = new CrashHandler();
        this.blockMonitor.setCollector(this);
    }

    /**
     * Installs the block monitor only while running is false, so repeated calls do not install it
     * twice. The native listener is still set and the ANR monitor started on every call. Always
     * returns true.
     */
    public final boolean startCrashMonitoring() {
        logger.info("Crash started...");
        if (!running) {
            blockMonitor.install();
            this.running = true;
        }
        this.nativeCrashHandler.setListener(this);
        this.anrMonitor.start();
        return true;
    }

    /**
     * Clears running so that a later startCrashMonitoring or startBlockMonitorIfNeeded installs
     * the block monitor again. The native handler is left as it is, since only
     * stopNativeCrashHandler shuts it down. Always returns true.
     */
    public final boolean stopCrashMonitoring() {
        logger.info("Crash stopped...");
        this.anrMonitor.stop();
        this.blockMonitor.uninstall();
        this.running = false;
        return true;
    }

    /**
     * Leaves running set, so startBlockMonitorIfNeeded and startCrashMonitoring will not reinstall
     * the monitor until stopCrashMonitoring clears the flag.
     */
    public final void stopBlockMonitor() {
        this.blockMonitor.uninstall();
    }

    public final void stopAnrMonitor() {
        this.anrMonitor.stop();
    }

    public final void startBlockMonitorIfNeeded() {
        if (!running) {
            blockMonitor.install();
            this.running = true;
        }
    }

    public final void stopNativeCrashHandler() {
        this.nativeCrashHandler.shutdown();
    }

    public final void startAnrMonitor() {
        this.anrMonitor.start();
    }

    /**
     * Takes each stored record's pending log, in the order loadCrashRecords returns them. It
     * returns null rather than an empty list when nothing is stored or every entry had expired, so
     * callers must check for null.
     */
    public static List<CrashLogBean> getPendingCrashLogs() {
        List<CrashRecord> records = CrashStore.getInstance().loadCrashRecords();
        List<CrashLogBean> recordList;
        if (records.size() > 0) {
            recordList = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                recordList.add(records.get(i).takePendingLog());
            }
        } else {
            recordList = null;
        }
        return recordList;
    }

    /**
     * Puts the ANR details under mAnrLog and does not fill mCausedBy, mErrorName or mErrorDump.
     * CrashStore.saveCrash relies on that: when those three hash to a sum of 0, it builds its
     * duplicate signature from the ANR fields instead.
     */
    public final CrashLogBean buildAnrLog(AnrEvent anrEvent) {
        CrashLogBean crashLogBean = createCrashLogBean(anrEvent);

        ANRLogBean anrLogBean = new ANRLogBean();
        anrLogBean.mAnrMessage = anrEvent.anrMessage;
        anrLogBean.mAnrThread = anrEvent.anrThread;
        anrLogBean.mAnrType = anrEvent.anrType;
        anrLogBean.mCausedBy = anrEvent.causedBy;
        anrLogBean.mAnrPart = anrEvent.anrPart;
        anrLogBean.mAnrTrace = anrEvent.anrTrace;

        crashLogBean.mAnrLog = anrLogBean;

        return crashLogBean;
    }

    public final CrashLogBean buildJavaErrorLog(com.ixreza.crash2.CrashRecord crashInfo) {
        // createCrashLogBean dereferences agentConfig, so without it no Java error log is built
        // and callers get null.
        if (this.agentConfig == null) {
            LogManager.getLogger().error("Error record crash");
            return null;
        }

        CrashLogBean crashLogBean = createCrashLogBean(crashInfo);

        crashLogBean.mCausedBy = crashInfo.label;
        crashLogBean.mErrorName = crashInfo.exceptionName;
        crashLogBean.mErrorDump = crashInfo.stackTrace;
        // Thread id and name come from the setters, not from the record, so they hold whatever was
        // set last before this call.
        crashLogBean.mThreadId = this.mainThreadId;
        crashLogBean.mThreadName = this.threadName;

        return crashLogBean;
    }

    public final CrashLogBean buildNativeCrashLog(NativeCrashInfo info) {
        CrashLogBean crashLog = createCrashLogBean(info);

        // errorDump must not be null, because the signature check below calls contains on it.
        crashLog.mCausedBy = info.causedBy;
        crashLog.mErrorName = info.errorName;
        crashLog.mErrorDump = info.errorDump;

        // Known native crash signatures turn on the crash safe guard for this app version
        boolean isHysEnv = (info.errorDump.contains("317844B0CDB0A832") || info.errorDump.contains("317844B0CDB0A833"));
        // Both preference writes happen only when a dump matches and AgentConfig enables the safe
        // guard. The stored version is the getAppName value at build time.
        if (isHysEnv && AgentConfig.getInstance().isSafeGuardEnabled()) {
            ActivityHandler.putBooleanPreference(RequestSender.getAppContext(), "CrashSafeGuard", "safeGuard", true);
            String appVersion = AgentImpl.getAppName();
            ActivityHandler.putStringPreference(RequestSender.getAppContext(), "AppVersion", "version", appVersion);
        }
        return crashLog;
    }

    /**
     * Fills the fields every crash kind shares: a fresh random id on each call, app details from
     * AgentImpl, access mode and device state from the agent's persistence, and the activity trail
     * since the record's launchTime. Needs agentConfig to be set.
     */
    private CrashLogBean createCrashLogBean(CrashRecord crashRecord) {
        CrashLogBean crashLogBean = new CrashLogBean();
        crashLogBean.mCrashTime = crashRecord.crashTime;
        crashLogBean.mCrashId = UUID.randomUUID().toString();
        crashLogBean.mAppVersion = AgentImpl.getAppName();
        crashLogBean.mSdkVersion = "3.11.6";
        crashLogBean.mLastAppVersion = AgentImpl.getAppId();
        crashLogBean.mAccessMode = this.agentConfig.getPersistence().getAccessMode();
        crashLogBean.mDeviceStateInfo = this.agentConfig.getPersistence().buildDeviceStateInfoBean();
        crashLogBean.mCrashTrail = ActivityCollector.buildActivitySummary(crashRecord.launchTime);

        // Logcat text and the other-thread dump are attached only when AgentConfig enables them;
        // otherwise those fields are left as the new bean has them.
        if (AgentConfig.getInstance().isSystemLogcat()) {
            crashLogBean.mLogcatInfo = AgentUtils.fetchString(1000);
        }

        if (AgentConfig.getInstance().isLagCheckEnabled()) {
            List<OtherThreadBean> otherThreadBeanList = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            // Snapshots every live thread's stack. Each thread other than the one with
            // mainThreadId becomes an OtherThreadBean, whose dump holds one "at frame" line per
            // frame, each ending in \r\n.
            Iterator<Map.Entry<Thread, StackTraceElement[]>> it = Thread.getAllStackTraces().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> next = it.next();
                OtherThreadBean otherThreadBean = new OtherThreadBean();
                Thread thread = next.getKey();
                StackTraceElement[] value = next.getValue();
                if (this.mainThreadId != thread.getId()) {
                    // The builder is reused across threads, so it is emptied first. A thread with
                    // no frames gets a single fixed NativeStart line instead of an empty dump.
                    builder.setLength(0);
                    if (value.length == 0) {
                        builder.append("at dalvik.system.NativeStart.run(Native Method)");
                    } else {
                        for (int i = 0; i < value.length; i++) {
                            builder.append("at " + value[i].toString() + "\r\n");
                        }
                    }
                    otherThreadBean.mThreadId = thread.getId();
                    otherThreadBean.mThreadName = thread.getName();
                    otherThreadBean.mThreadDump = builder.toString();
                    otherThreadBeanList.add(otherThreadBean);
                }
            }
            crashLogBean.mOtherThreadsInfo = otherThreadBeanList;
        }
        return crashLogBean;
    }

    /**
     * CrashStore.saveNativeCrash reads "ed", "en", "av" and "cg" from a map of this shape, so
     * renaming those keys breaks its duplicate check and its storage key. Values are copied as
     * they are, nulls included. mAnrLog and the thread id and name are not copied.
     */
    public static Map<String, Object> toCrashMap(CrashLogBean crashLogBean) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("st", crashLogBean.mCrashTime); //crash launchtime 客户端时间
        m.put("cb", crashLogBean.mCausedBy);
        m.put("en", crashLogBean.mErrorName);
        m.put("ed", crashLogBean.mErrorDump); //crash堆栈 ANR stack
        m.put("av", crashLogBean.mAppVersion); //App 版本
        m.put("sv", crashLogBean.mSdkVersion); //SDK 版本
        m.put("lav", crashLogBean.mLastAppVersion);
        m.put("am", crashLogBean.mAccessMode);
        m.put("as", crashLogBean.mCrashTrail); //用户动作记录
        m.put("cg", crashLogBean.mCrashId); //Crash GUID 本地生成
        m.put("sl", crashLogBean.mLogcatInfo);
        m.put("ds", crashLogBean.mDeviceStateInfo); //设备信息
        m.put("ot", crashLogBean.mOtherThreadsInfo); //其他线程信息
        m.put("lm", crashLogBean.mLogfileMD5); //自定义日志回传标识
        return m;
    }

    /**
     * Removes every stored crash payload, but not the duplicate-check timestamps kept in the other
     * preferences file.
     */
    public final void deleteCrashRecords() {
        logger.warn("#del crash");
        CrashStore.getInstance().clearAll();
    }

    /**
     * Picks one of four outcomes. Without agentConfig it only logs. Before reporting is enabled,
     * it saves the record and returns without exiting. When the upload channel is not ready, it
     * exits without saving. Otherwise, if crash reporting is configured, it saves, runs
     * DeferredReportTask when the save worked, uploads are enabled and the network is up, and
     * exits. Any throwable there also leads to exit.
     */
    public final void onCrash(CrashRecord crashRecord) {
        boolean isSaveSuccess;
        long uptime;
        if (this.agentConfig == null) {
            logger.warn("Agent impl null!!!!!!!!!");
        } else if (!AgentConfig.getInstance().isReportingEnabled()) {
            logger.warn("Crash occurred too early to WiseAPMSDK had not launched completely.");
            isSaveSuccess = CrashStore.getInstance().saveCrash(crashRecord);
            if (isSaveSuccess) {
                logger.warn("Saved successed! KYAgent exit!");
            } else {
                logger.warn("None crash saved! KYAgent exit!");
            }
        } else if (!this.agentConfig.getSdkComm().getChannel().isUploadReady()) {
            logger.info("Discard crash! KYAgent exit!");
            this.agentConfig.exit();
        } else {
            try {
                if (AgentConfig.getInstance().isReportCrash()) {
                    isSaveSuccess = CrashStore.getInstance().saveCrash(crashRecord);
                    if (isSaveSuccess && this.agentConfig.getSdkComm().isUploadEnabled() && this.agentConfig.getPersistence().isNetAvailable2()) {
                        // Uptime is taken before the report, so the log line after exit gives the
                        // milliseconds that reporting and exit took together.
                        uptime = SystemClock.uptimeMillis();
                        logger.warn("Save successed! reporting ...");
                        new ResultThread(2000, new DeferredReportTask(this)).startAndWait();
                        this.agentConfig.exit();
                        logger.info("crash collection took " + (SystemClock.uptimeMillis() - uptime) + "ms");
                    } else {
                        logger.warn("No need upload or no network access but need save.");
                        if (isSaveSuccess) {
                            logger.warn("Save successed! KYAgent exit!");
                        } else {
                            logger.warn("None crash saved! KYAgent exit!");
                        }
                        this.agentConfig.exit();
                    }
                } else {
                    // With crash reporting configured off, nothing is saved and the agent does not
                    // exit.
                    logger.warn("A crash has been detected but no need to report crash from configuration! Just for printing ...");
                }

            } catch (Throwable th) {
                logger.error("Error encountered while preparing crash for IxreZa! IxreZaAgent exit!", th);
                this.agentConfig.exit();
            }
        }
    }

    /** With the config in, the crashes an earlier run saved are sent, one upload each. */
    public final void onConfigApplied() {
        List<CrashRecord> records = CrashStore.getInstance().loadCrashRecords();
        for (CrashRecord record : records) {
            // Each pass overwrites lastCrash and lastCrashKey, so onUploadFinished removes
            // whichever record's key was set last at the time it runs.
            CrashStore.getInstance().setLastCrash(record.takePendingLog(), record.getUuid().toString());
            this.agentConfig.getSdkComm().uploadData(5);
        }
    }

    /** An upload was answered: the saved crash it carried is dropped, and the others stay. */
    public final void onUploadFinished() {
        CrashStore.getInstance().removeLastCrash();
    }

    /**
     * Set before Java error logs are built. It also decides which thread the other-thread dump
     * leaves out.
     */
    public final void setMainThreadId(long threadId) {
        this.mainThreadId = threadId;
    }

    /**
     * Copied into each Java error log as its thread name.
     */
    public final void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
