/*
 * Tracks the app's activity lifecycle in a single shared instance and bundles static helpers used
 * around reporting. Lifecycle callbacks write timestamps and names into fields, push and pop an
 * activity stack, and build activityChain, a list of "time@name" strings that gets user-action
 * suffixes on pause. Events are forwarded to InteractCollector and ActivityListeners, and some are
 * queued as messages to a handler running on its own looper thread. Most instance methods do
 * nothing until initInstance has supplied a non-null AgentImpl, and messages are sent only after
 * startHandler has built the handler. The static helpers reshape upload JSON into key and value
 * rows, fetch a server IP with retries, gzip data, map error codes, rewrite hosts and wrap
 * SharedPreferences.
 */
package com.ixreza.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.agent.android.comm.data.MemoryCpuInfoBean;
import com.ixreza.agent.android.comm.data.MethodInfoBean;
import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.comm.data.ThirdContentBean;
import com.ixreza.agent.android.comm.data.ThreadInfoBean;
import com.ixreza.agent.android.comm.data.VideoCallBean;
import com.ixreza.agent.android.comm.data.WebViewErrorBean;
import com.ixreza.agent.android.comm.data.WebViewInfoBean;
import com.ixreza.agent.android.comm.data.WebviewResultBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.http.HttpUtils;
import com.ixreza.http2.Http2Preface;
import com.ixreza.interact.InteractCollector;
import com.ixreza.json.JSONArray;
import com.ixreza.json.JSONException;
import com.ixreza.json.JSONObject;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.security.CipherPayload;
import com.ixreza.security.HttpClient2;
import com.ixreza.base.DataSource2;
import com.ixreza.useraction.UserActionTracker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ActivityHandler {

    // Lazily created singleton instance.
    private static class Holder {
        /**
         * Built when Holder is first touched, which happens on the first getInstance or
         * initInstance call; Java class initialization runs this once, so every caller shares the
         * same object.
         */
        static ActivityHandler tracker = new ActivityHandler();
    }

    /**
     * Stays null until startHandler runs; while it is null, sendActivityMessage and
     * checkCrashSafeGuard skip their work.
     */
    private Handler handler = null;

    /**
     * Created eagerly but started only by startHandler; stopHandler may set it to null, and
     * startHandler then builds a new one.
     */
    private LooperThread looperThread = new NamedLooperThread("ActivityHandler");

    /**
     * Shares its current record with this handler: handleActivityStart, handleActivityPause and
     * recordActivityDuration fill its start time, end time, name and load time.
     */
    ActivityInfo2 activityInfo = new ActivityInfo2(this);

    /**
     * startTime, resumeTime, pauseTime and stopTime hold SystemClock.uptimeMillis values, while
     * activityTime and activityEndTime hold microsecond values from toSafeDuration; all six start
     * at zero, because Java zeroes long fields.
     */
    long startTime, resumeTime, pauseTime, activityTime, stopTime = 0, activityEndTime = 0;

    /**
     * activityTime of the newest chain entry, or 0 when the chain is empty or was cleared; a
     * nonzero value makes appendActivityRecord rewrite the previous entry into a duration.
     */
    private long lastRecordTime = 0;

    String activityName = "Launcher";

    /**
     * Set once by recordActivityEnter; no shown method sets it back to false.
     */
    private boolean running = false;

    Logger logger = LogManager.getLogger();

    /**
     * Replaced only by initInstance with a non-null argument; many methods below check it and do
     * nothing while it is null.
     */
    AgentImpl agentImpl;

    /**
     * Pushed on each reported start and popped only when the paused name matches the top, so a
     * pause for any other activity leaves the stack unchanged.
     */
    Stack<String> activityStack = new Stack<>();

    List<String> activityChain = new CopyOnWriteArrayList<>();

    /**
     * Guards the two-step rewrite and append in appendActivityRecord, and clearActivityChain;
     * handleActivityPause edits the last entry without taking it.
     */
    private ReentrantLock chainLock = new ReentrantLock();

    private ActivityHandler() {
    }

    /**
     * Runs only with an agent present and activity reporting on. It records the start time in
     * microseconds, pushes the name, appends a chain entry and resets activityInfo for this
     * activity, with endTimeUs set back to 0.
     */
    void handleActivityStart(String name, long timeMs) {
        if (agentImpl != null && AgentConfig.getInstance().isReportActivity()) {
            // A null or empty name is recorded as "err", so the stack and the chain never hold an
            // empty name.
            if (name != null && name.length() > 0) {
                activityName = name;
            } else {
                activityName = "err";
            }
            // A non-positive conversion becomes 10000, so a start time of 0 never reaches
            // appendActivityRecord, which treats 0 as "no previous entry".
            activityTime = toSafeDuration(timeMs);
            activityStack.push(activityName);
            // Must come after activityName and activityTime are assigned, because
            // appendActivityRecord reads those fields rather than taking parameters.
            appendActivityRecord(activityChain);
            activityInfo.startTimeUs = activityTime;
            activityInfo.endTimeUs = 0L;
            activityInfo.activityName = activityName;
            // Debug output appears only after configuration has loaded; the same check guards the
            // other log calls below.
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.debug("ActivityInfo add record  activityName=" + activityName + "\n" + activityInfo.toString());
            }
        }
    }

    void handleActivityPause(String name, long timeMs) {
        // The four millisecond marks are cleared before any check, even when the name is null or
        // reporting is off, so the next recordActivityDuration measures from fresh marks or falls
        // back to 100 ms.
        startTime = 0L;
        resumeTime = 0L;
        pauseTime = 0L;
        stopTime = 0L;
        if (name == null) {
            logger.error("activity name null!!!");
        } else if (agentImpl == null) {
            logger.error("mAgentImpl null!!!");
        } else if (AgentConfig.getInstance().isReportActivity()) {
            // With an empty stack the pause is still passed to onActivityPaused. With a non-empty
            // stack whose top does not match, nothing is popped and onActivityPaused is not
            // called, but the user actions below are still collected.
            if (activityStack.size() > 0) {
                if (activityStack.peek().equals(name)) {
                    activityStack.pop();
                    // The end time uses the same microsecond conversion and 10000 floor as the
                    // start time, so endTimeUs and startTimeUs can be compared directly.
                    activityEndTime = toSafeDuration(timeMs);
                    activityInfo.endTimeUs = activityEndTime;
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        logger.debug(activityInfo.toString());
                    }
                    if (agentImpl != null) {
                        agentImpl.getSdkComm().onActivityPaused();
                    }
                }
            } else if (agentImpl != null) {
                agentImpl.getSdkComm().onActivityPaused();
            }
            // Dumping comes before clearing, so the actions gathered since the previous pause are
            // attached once and then dropped; clearing first would lose them.
            String actionChain = UserActionTracker.getInstance().dumpRecords();
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("ixrezaOnPause actionChain : " + actionChain);
            }
            UserActionTracker.getInstance().clearRecords();
            // Example: a last entry "3000@Main" and actions "tap" give "3000@Main@tap". A null
            // action dump re-adds the entry unchanged.
            int size = activityChain.size();
            if (size > 0) {
                try {
                    // Attach the collected user actions to the latest chain entry.
                    String last = activityChain.get(size - 1);
                    String updated = actionChain != null ? last + "@" + actionChain : last;
                    // The entry came from the last index, so removing it and adding the new one
                    // keeps it at the end of the list.
                    activityChain.remove(size - 1);
                    activityChain.add(updated);
                } catch (Exception e) {
                    logger.error("ActivityHandler onPause Exception:" + e.getMessage());
                }
            }
        }
    }

    public static ActivityHandler getInstance() {
        // Passing null leaves any existing agentImpl in place, so this call never detaches the
        // agent.
        return initInstance(null);
    }

    /**
     * Returns the shared instance, attaching impl only when it is non-null; a later non-null call
     * replaces the earlier agent.
     */
    static ActivityHandler initInstance(AgentImpl impl) {
        if (impl != null) {
            Holder.tracker.agentImpl = impl;
        }
        return Holder.tracker;
    }

    /**
     * Builds a new thread if stopHandler discarded the old one, starts it only if it is not
     * already alive, and then always builds a new ActivityMessageHandler on its looper, replacing
     * the previous handler. Any Throwable is logged rather than passed on.
     */
    public final void startHandler() {
        try {
            if (looperThread == null) {
                looperThread = new NamedLooperThread("ActivityHandler");
            }
            if (!looperThread.isAlive()) {
                looperThread.start();
            }
            handler = new ActivityMessageHandler(this, looperThread.getLooper());
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("Activity started successed!");
            }
        } catch (Throwable t) {
            logger.error("ActivityHandler startHandler", t);
        }
    }

    /**
     * Does nothing if startHandler never built a handler. looperThread becomes null only when quit
     * reports success; the handler field is kept, but sendActivityMessage also checks the thread
     * and drops messages once it is null or dead.
     */
    public final void stopHandler() {
        if (handler != null) {
            if (looperThread.quit()) {
                looperThread = null;
            }
        }
    }

    final ActivityInfo2 getActionTracker() {
        return activityInfo;
    }

    final boolean isRunning() {
        return running;
    }

    /**
     * Returns the microsecond start value set by handleActivityStart, not a millisecond uptime.
     */
    public final long getActivityTime() {
        return activityTime;
    }

    public final String getActivityName() {
        return activityName;
    }

    /**
     * Returns a new list, so callers can change it without touching the shared chain. When the
     * chain is empty it builds one entry from the current uptime, for example uptime 5000000 and
     * actions "x" give "5000000@Launcher@x", without clearing the recorded actions. Returns null
     * if anything throws.
     */
    public final List<String> getActivityChain() {
        List<String> sb = null;
        try {
            sb = new ArrayList<>();
            if (activityChain.size() > 0) {
                sb.addAll(activityChain);
            } else {
                long uptime = AgentConfig.getUptimeMicros();
                String uStr = UserActionTracker.getInstance().dumpRecords();
                if (uStr != null)
                    sb.add(uptime + "@Launcher" + "@" + uStr);
                else
                    sb.add(uptime + "@Launcher");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb = null;
        }
        return sb;
    }

    final void clearActivityChain() {
        // Thread.holdsLock tests the object's monitor, which ReentrantLock.lock does not take, so
        // this branch calls lock unless the caller is inside synchronized(chainLock); the finally
        // block unlocks only if this thread holds the lock.
        if (!Thread.holdsLock(chainLock)) {
            chainLock.lock();
        }
        try {
            // Resetting this to 0 makes the next appendActivityRecord add a fresh entry without
            // trying to rewrite an entry that no longer exists.
            lastRecordTime = 0;
            if (activityChain.size() > 0) {
                activityChain.clear();
            }
        } finally {
            if (chainLock.isHeldByCurrentThread()) {
                chainLock.unlock();
            }
        }
    }

    /**
     * Converts an uptime in milliseconds using AgentConfig.uptimeToMicros; zero or negative
     * results become 10000, so callers always get a positive value.
     */
    private static long toSafeDuration(long uptimeMs) {
        long micros = AgentConfig.uptimeToMicros(uptimeMs);
        return micros <= 0L ? 10000L : micros;
    }

    final long getStartTime() {
        return startTime;
    }

    final long getResumeTime() {
        return resumeTime;
    }

    final long getPauseTime() {
        return pauseTime;
    }

    final long getStopTime() {
        return stopTime;
    }

    /**
     * Keeps the rule that every entry except the newest holds a duration and the newest holds its
     * start time. Example: chain ["1000@A"], lastRecordTime 1000, activityTime 4000 and name "B"
     * give ["3000@A", "4000@B"], and lastRecordTime becomes 4000.
     */
    private void appendActivityRecord(List<String> chain) {
        if (!Thread.holdsLock(this.chainLock)) {
            this.chainLock.lock();
        }
        try {
            if (this.lastRecordTime != 0L) {
                // Replace the start time of the previous entry with its duration.
                int lastIndex = chain.size() - 1;
                String last = chain.get(lastIndex);
                int separator = last.indexOf("@");
                long duration = this.activityTime - this.lastRecordTime;
                // Cutting after the first "@" keeps the name and any "@actions" suffix, so
                // "1000@A@tap" becomes "3000@A@tap".
                last = last.substring(separator + 1, last.length());
                String updated = duration + "@" + last;
                chain.remove(lastIndex);
                chain.add(updated);
            }
            String entry = this.activityTime + "@" + this.activityName;
            this.lastRecordTime = this.activityTime;
            chain.add(entry);
        } catch (Exception e) {
            this.logger.error("ActivityInfo -- update createACStream exception");
            return;
        } finally {
            if (this.chainLock.isHeldByCurrentThread()) {
                this.chainLock.unlock();
            }
        }
    }

    /**
     * Always sets startTime to the current uptime. Only a name that AgentImpl.isValidActivity
     * accepts updates activityName and reaches InteractCollector, and unlike the sibling methods
     * no reporting check is made.
     */
    final void recordActivityStart(String name) {
        try {
            this.startTime = SystemClock.uptimeMillis();
            if (AgentImpl.isValidActivity(name)) {
                this.activityName = name;
                InteractCollector.beginInteractAt(name, this.startTime);
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Passes the name to InteractCollector.beginInteract without a timestamp, and only when
     * reporting is on and the name is valid.
     */
    final void recordActivityStop(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                boolean valid = AgentImpl.isValidActivity(name);
                if (valid) {
                    InteractCollector.beginInteract(name);
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Overwrites startTime, the same field recordActivityStart writes, and with reporting on sets
     * the name and calls endInteractAt with no validity check.
     */
    final void recordActivityResume(String name) {
        try {
            this.startTime = SystemClock.uptimeMillis();
            if (AgentConfig.getInstance().isReportingEnabled()) {
                this.activityName = name;
                InteractCollector.endInteractAt(name, this.startTime);
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    final void recordActivityPause(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                InteractCollector.endInteract(name);
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Writes resumeTime even when reporting is off, so recordActivityDuration can use it as a
     * fallback baseline.
     */
    final void recordActivityCreate(String name) {
        try {
            this.resumeTime = SystemClock.uptimeMillis();
            if (AgentConfig.getInstance().isReportingEnabled()) {
                boolean valid = AgentImpl.isValidActivity(name);
                if (valid) {
                    this.activityName = name;
                    InteractCollector.pauseInteractAt(name, this.resumeTime);
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    final void recordActivityFinish(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                boolean valid = AgentImpl.isValidActivity(name);
                if (valid) {
                    InteractCollector.pauseInteract(name);
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Uses a fresh uptime as the timestamp, and only with reporting on and a valid name.
     */
    final void recordActivityShow(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                boolean valid = AgentImpl.isValidActivity(name);
                if (valid) {
                    long curTime = SystemClock.uptimeMillis();
                    InteractCollector.suspendInteractAt(name, curTime);
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * The running flag and its log line are set on the first call whatever the other conditions
     * are. The validity check uses activityClass, while name is what gets forwarded and queued.
     */
    final void recordActivityEnter(String name, String activityClass) {
        try {
            if (!this.running) {
                this.running = true;
                AgentConfig.sink.info("IxreZaAgent running");
            }
            // Handled only with reporting on, an agent present and a valid activity class. The
            // message carries the same timestamp that was given to InteractCollector.
            if (AgentConfig.getInstance().isReportingEnabled() && this.agentImpl != null && AgentImpl.isValidActivity(activityClass)) {
                long curTime = SystemClock.uptimeMillis();
                InteractCollector.suspendInteractAt(name, curTime);
                ActivityListeners.dispatchEnter(name);
                // Queued to the looper thread as what 8, with the name and uptime in its Bundle.
                sendActivityMessage(8, name, curTime);
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Sets pauseTime to now and measures from the first nonzero mark in the order startTime,
     * stopTime, resumeTime. Example: startTime 0, stopTime 2000 and now 2350 give 350 ms. When all
     * three are 0, as right after handleActivityPause, the value is 100 ms.
     */
    final void recordActivityDuration(String name) {
        try {
            this.pauseTime = SystemClock.uptimeMillis();
            long curTime;
            if (this.startTime == 0) {
                if (this.stopTime == 0) {
                    if (this.resumeTime == 0) {
                        curTime = 100L;
                    } else {
                        curTime = this.pauseTime - this.resumeTime;
                    }
                } else {
                    curTime = this.pauseTime - this.stopTime;
                }
            } else {
                curTime = this.pauseTime - this.startTime;
            }
            // Milliseconds times 1000 gives microseconds, so 350 ms is stored as 350000.
            this.activityInfo.loadTimeUs = (curTime * 1000L);
            if (AgentConfig.getInstance().isReportingEnabled()) {
                boolean valid = AgentImpl.isValidActivity(name);
                if (valid) {
                    InteractCollector.resumeInteractAt(name, this.pauseTime);
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    final void recordStopTime() {
        // Gives recordActivityDuration its second fallback baseline; handleActivityPause clears it
        // again.
        this.stopTime = SystemClock.uptimeMillis();
    }

    /**
     * Needs reporting on, an agent with tracing enabled and a valid name, and then queues message
     * what 9 with the current uptime.
     */
    final void recordInteraction(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                if ((this.agentImpl != null) && (this.agentImpl.isTraceEnabled())) {
                    boolean valid = AgentImpl.isValidActivity(name);
                    if (valid) {
                        long curTime = SystemClock.uptimeMillis();
                        sendActivityMessage(9, name, curTime);
                    }
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Passes a flush to ActivityListeners only when an agent is present and reporting is on;
     * exceptions are logged.
     */
    final void flushTraces() {
        try {
            if (this.agentImpl != null) {
                if (AgentConfig.getInstance().isReportingEnabled()) {
                    ActivityListeners.dispatchFlush();
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Passes the event to ActivityListeners only when reporting is on, an agent is present and the
     * name is valid.
     */
    final void recordEvent(String name) {
        try {
            if (AgentConfig.getInstance().isReportingEnabled()) {
                if (this.agentImpl != null) {
                    boolean valid = AgentImpl.isValidActivity(name);
                    if (valid) {
                        ActivityListeners.dispatchEvent(name);
                    }
                }
            }
        } catch (Exception e) {
            this.logger.error("WiseAPMSDK-ACI", e);
        }
    }

    /**
     * Sends empty message 10 only when the "safeGuard" flag in the "CrashSafeGuard" preferences is
     * false (an absent key reads as false), the safe guard is enabled in config, and the handler's
     * looper thread is alive. Exceptions are printed, not passed on.
     */
    public final void checkCrashSafeGuard() {
        try {
            if ((this.agentImpl != null) && (this.agentImpl.getSdkComm() != null) && (this.agentImpl.getContext() != null) && (AgentConfig.getInstance() != null)) {
                if (!getBooleanPreference(this.agentImpl.getContext(), "CrashSafeGuard", "safeGuard")) {
                    if (AgentConfig.getInstance().isSafeGuardEnabled()) {
                        if ((this.handler != null) && (this.handler.getLooper().getThread().isAlive())) {
                            this.handler.sendEmptyMessage(10);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently drops the message if there is no handler or the looper thread is null or dead. The
     * Bundle keys "acName" and "acTimeMs" carry the name and the uptime in milliseconds.
     */
    private void sendActivityMessage(int what, String name, long timeMs) {
        Handler targetHandler = this.handler;
        if (targetHandler != null) {
            if (this.looperThread != null) {
                if (this.looperThread.isAlive()) {
                    // Message.obtain with a target reuses a pooled message and sets its target
                    // handler before sendMessage queues it.
                    Message message = Message.obtain(targetHandler);
                    message.what = what;
                    Bundle bundle = new Bundle();
                    bundle.putString("acName", name);
                    bundle.putLong("acTimeMs", timeMs);
                    message.setData(bundle);
                    targetHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Looks up a text reason for the config server's code, with unlisted codes getting a fixed
     * fallback, logs the raw flag and code, and then posts a readable summary through
     * AgentUtils.postMessage. Some codes share the same reason text.
     */
    public static void logResponseCode(boolean isCatch, int code) {
        String reason = "";
        switch (code) {
            case 0:
                reason = "Not http request";
                break;
            case 1:
                reason = "The content length of Request is zero";
                break;
            case 2:
                reason = "Read the content abnormal";
                break;
            case 3:
                reason = "The channel reads data or the thread pool is experiencing an exception";
                break;
            case 4:
                reason = "Protocol resolution exception";
                break;
            case 5:
                reason = "Server internal exception";
                break;
            case 6:
                reason = "Protocol configRequest is missing required parameters";
                break;
            case 7:
                reason = "App does not exist";
                break;
            case 8:
                reason = "App user does not exist";
                break;
            case 9:
                reason = "App belongs to the user level does not exist";
                break;
            case 10:
                reason = "App belongs to monthly control user does not exist";
                break;
            case 11:
                reason = "App Monthly control User status does not exist";
                break;
            case 12:
                reason = "App user status does not exist";
                break;
            case 13:
                reason = "Return the response to redis cache";
                break;
            case 14:
                reason = "Need to call the interface (config server return) to obtain a real ip address";
                break;
            case 20:
                reason = "App Monthly control user is not enabled";
                break;
            case 21:
                reason = "App Monthly control user has expired";
                break;
            case 22:
                reason = "App Monthly control user has frozen";
                break;
            case 23:
                reason = "App user is not enabled";
                break;
            case 24:
                reason = "App user has expired";
                break;
            case 25:
                reason = "App user has been frozen";
                break;
            case 26:
                reason = "The client in the app client blacklist is filtered";
                break;
            case 27:
                reason = "The sdk version is less than or equal to the configuration sdk version is filtered";
                break;
            case 30:
                reason = "redis filter——> Does not meet the filter conditions directly return";
                break;
            case 31:
                reason = "redis filter——> Did not participate in monthly live statistics and the current monthly control of the user monthly activity is unlimited and the current number of months is greater than the user live";
                break;
            case 32:
                reason = "redis filter——> Not live in the live statistics of the current monthly live control users live more than the monthly living";
                break;
            case 33:
                reason = "redis filter——> Not live in the live statistics of the current monthly survival of the user is greater than the configuration live";
                break;
            case 34:
                reason = "redis filter——> The day has been sampled and does not allow repeated sampling and is not retry";
                break;
            case 35:
                reason = "redis filter——> Do not participate in sampling on that day and the number of samples is not all and the current day activity> = user configuration day";
                break;
            case 40:
                reason = "redis filter——> The day has been sampled and allowed to repeat sampling";
                break;
            case 41:
                reason = "redis filter——> The day has been sampled and does not allow repeated sampling and is retry";
                break;
            case 42:
                reason = "redis filter——> The day is not involved in sampling and the number of samples is all";
                break;
            case 43:
                reason = "redis filter——> Monthly activity is unlimited and allows repeated sampling.";
                break;
            case 50:
                reason = "redis filter——> Did not participate in monthly live statistics and the current monthly control of the user monthly activity is unlimited and the current number of months is greater than the user live";
                break;
            case 51:
                reason = "redis filter——> Not live in the live statistics of the current monthly live control users live more than the monthly living";
                break;
            case 52:
                reason = "redis filter——> Not live in the live statistics of the current monthly survival of the user is greater than the configuration live";
                break;
            case 53:
                reason = "redis filter——> Has been involved in sampling and does not allow repeated sampling and is not retry";
                break;
            case 54:
                reason = "redis filter——> No sample is sampled and the number of samples is not all and the current number of samples is sampled> = Number of samples configured";
                break;
            case 55:
                reason = "redis filter——> No sample is sampled and the number of samples is not all and the current number of samples is sampled> = Number of samples configured";
                break;
            case 60:
                reason = "redis filter——> Has been involved in sampling and allowed to repeat sampling";
                break;
            case 61:
                reason = "redis filter——>Has been involved in sampling and does not allow repeated sampling and is retry";
                break;
            case 62:
                reason = "redis filter——> The custom split scheme is selected without sampling and the number of samples is not all and the current sampled number <number of samples configured";
                break;
            case 63:
                reason = "redis filter——> No sample is sampled and the number of samples is not all and the current sampled number less than number of samples configured";
                break;
            case 64:
                reason = "redis filter——> No sample is sampled and the number of samples is all";
                break;
            default:
                reason = "no such resposeCode";
                break;
        }
        AgentConfig.sink.info("response code : " + isCatch + "(" + code + ")");
        // The header depends on isCatch: a false value picks the no-capture text, and a true value
        // with crash-trail ended adds a second line about crash-only collection.
        String message = "Config连接成功\n";
        if (!isCatch) {
            message = "服务器返回不抓数据\n";
        } else if (AgentConfig.getInstance().isCrashTrailEnded()) {
            String prefix = "Config连接成功\n";
            message = prefix + "\n上次app发生wiseapm崩溃，本次只启动崩溃收集功能";
        }
        StringBuilder builder = new StringBuilder();
        // The summary holds the token, the config URL, the agent version and class-rewriter
        // version, and the code with its reason.
        builder.append(message).append("appkey为:").append(AgentConfig.getInstance().getToken()).append("\nconfig地址为:").append(AgentConfig.getInstance().getConfigUrl()).append("\nsdk版本号为:").append(Agent.getAgentVersion());
        builder.append("/").append(Agent.getClassRewriterVersion()).append("\n(config返回状态码为：").append(code).append(" ").append(reason).append(")");
        AgentUtils.postMessage(builder.toString());
    }

    // Tries three times per round, up to three rounds with a one minute pause between rounds.
    public static long fetchServerIp(String url)
            throws Exception {
        // attempt counts down within a round and retries counts rounds. After the third failure in
        // the third round the loop breaks without sleeping, so there are at most nine fetches and
        // two pauses. A non-negative result returns at once, and -1 means every fetch failed.
        int attempt = 3;
        int retries = 3;
        while ((attempt > 0) && (retries > 0)) {
            long ip = fetchIpLong(url);
            if (ip != -1L) {
                return ip;
            }
            if (--attempt != 0) {
                continue;
            }
            if (--retries == 0) {
                break;
            }
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException ie) {
            }
            attempt = 3;
        }
        return -1L;
    }

    private static long ipToLong(String ip) {
        long result = -1L;
        try {
            if ((ip != null) && (ip.length() != 0)) {
                byte[] addressBytes = resolveAddressBytes(ip);
                // Java bytes are signed, so each byte is masked after shifting; without the masks
                // a byte such as 200, stored as -56, would set the upper bits. For a 16-byte IPv6
                // address only the first four bytes are used.
                return (addressBytes[3] & 0xFF | addressBytes[2] << 8 & 0xFF00 | addressBytes[1] << 16 & 0xFF0000 | (long) addressBytes[0] << 24 & 0xFF000000L) & 0xFFFFFFFFL;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * InetAddress.getByName parses a literal address without a lookup but resolves a host name.
     * Any failure becomes an IllegalArgumentException, which ipToLong catches and turns into -1.
     */
    private static byte[] resolveAddressBytes(String ip) {
        try {
            return InetAddress.getByName(ip).getAddress();
        } catch (Exception e) {
        }
        throw new IllegalArgumentException(ip + " is invalid IP");
    }

    /**
     * Converts the trimmed response body to a number only when the response's version field equals
     * 200. A null or empty URL, any other value, an unparsable body or any exception gives -1.
     */
    private static long fetchIpLong(String url) {
        long result = -1L;
        try {
            if ((url != null) && (url.length() != 0)) {
                CipherPayload response = HttpClient2.getInstance().get(url);
                if ((response != null) && (response.version == 200)) {
                    return ipToLong(new String(response.payload).trim());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Converts each record's object lists into a key row followed by value rows.
    public static String convertUploadData(String str) {
        // Expects an object "udr" holding array "d". If either is missing, or serializing fails,
        // the whole result is null. Each section below sits in its own try, so a record without a
        // given key keeps that part unchanged while its other sections are still converted.
        String result;
        try {
            JSONObject root = new JSONObject(str);
            JSONObject uploadRecord = root.getJSONObject("udr");
            JSONArray records = uploadRecord.getJSONArray("d");
            int count = records.length();
            JSONArray convertedRecords = new JSONArray();
            for (int j = 0; j < count; j++) {
                JSONObject record = records.getJSONObject(j);
                try {
                    JSONArray source = record.getJSONArray("nr");
                    JSONArray rows = new JSONArray();
                    // The key row goes first so that each value row lines up with it by position.
                    // Example: "nr":[{…},{…}] becomes "nr":[KEYS, values1, values2], and an empty
                    // list becomes [KEYS].
                    rows.put(NetResultBean.KEYS);
                    for (int k = 0; k < source.length(); k++) {
                        rows.put(NetResultBean.getNetResultValues(source.getJSONObject(k)));
                    }
                    record.remove("nr");
                    record.put("nr", rows);
                } catch (Exception e) {
                    LogManager.getLogger().error("parse nr exception", e);
                }
                try {
                    JSONArray source = record.getJSONArray("wr");
                    JSONArray rows = new JSONArray();
                    rows.put(WebviewResultBean.KEYS);
                    for (int k = 0; k < source.length(); k++) {
                        rows.put(WebviewResultBean.getWebViewResultValues(source.getJSONObject(k)));
                    }
                    record.remove("wr");
                    record.put("wr", rows);
                } catch (Exception e) {
                    LogManager.getLogger().error("parse wr exception", e);
                }
                try {
                    JSONArray source = record.getJSONArray("wi");
                    JSONArray rows = new JSONArray();
                    rows.put(WebViewInfoBean.KEYS);
                    for (int k = 0; k < source.length(); k++) {
                        rows.put(WebViewInfoBean.getWebViewInfoValues(source.getJSONObject(k)));
                    }
                    record.remove("wi");
                    record.put("wi", rows);
                } catch (Exception e) {
                    LogManager.getLogger().error("parse wi exception", e);
                }
                try {
                    JSONArray source = record.getJSONArray("we");
                    JSONArray rows = new JSONArray();
                    rows.put(WebViewErrorBean.KEYS);
                    for (int k = 0; k < source.length(); k++) {
                        rows.put(WebViewErrorBean.getWebViewErrorValues(source.getJSONObject(k)));
                    }
                    record.remove("we");
                    record.put("we", rows);
                } catch (Exception e) {
                    LogManager.getLogger().error("parse we exception", e);
                }
                // The "i" object's "ti", "mi" and "mc" lists are converted in that order, and a
                // failure is swallowed without logging, so a missing "mi" stops the section after
                // "ti".
                try {
                    JSONObject info = record.getJSONObject("i");
                    JSONArray threads = info.getJSONArray("ti");
                    JSONArray threadRows = new JSONArray();
                    threadRows.put(ThreadInfoBean.KEYS);
                    for (int k = 0; k < threads.length(); k++) {
                        threadRows.put(ThreadInfoBean.getThreadInfoValues(threads.getJSONObject(k)));
                    }
                    info.remove("ti");
                    info.put("ti", threadRows);
                    JSONArray methods = info.getJSONArray("mi");
                    JSONArray methodRows = new JSONArray();
                    methodRows.put(MethodInfoBean.KEYS);
                    for (int k = 0; k < methods.length(); k++) {
                        methodRows.put(MethodInfoBean.getMethodInfoValues(methods.getJSONObject(k)));
                    }
                    info.remove("mi");
                    info.put("mi", methodRows);
                    JSONArray memoryCpu = info.getJSONArray("mc");
                    JSONArray memoryCpuRows = new JSONArray();
                    memoryCpuRows.put(MemoryCpuInfoBean.KEYS);
                    for (int k = 0; k < memoryCpu.length(); k++) {
                        memoryCpuRows.put(MemoryCpuInfoBean.getMemoryCpuInfoValues(memoryCpu.getJSONObject(k)));
                    }
                    info.remove("mc");
                    info.put("mc", memoryCpuRows);
                    record.remove("i");
                    record.put("i", info);
                } catch (Exception e) {
                }
                try {
                    // Here "ti" is a record-level list, separate from the one inside "i". Each
                    // item stays an object; only its nested "tc" list becomes key and value rows,
                    // and failures are not logged.
                    JSONArray thirdParties = new JSONArray();
                    JSONArray source = record.getJSONArray("ti");
                    for (int k = 0; k < source.length(); k++) {
                        JSONArray contentRows = new JSONArray();
                        JSONObject thirdParty = source.getJSONObject(k);
                        JSONArray contents = thirdParty.getJSONArray("tc");
                        contentRows.put(ThirdContentBean.KEYS);
                        for (int m = 0; m < contents.length(); m++) {
                            contentRows.put(ThirdContentBean.getThirdContentValues(contents.getJSONObject(m)));
                        }
                        thirdParty.remove("tc");
                        thirdParty.put("tc", contentRows);
                        thirdParties.put(thirdParty);
                    }
                    record.remove("ti");
                    record.put("ti", thirdParties);
                } catch (Exception e) {
                }
                // The live-stream and video-call sections are converted only when
                // CustomerFlags.isNkd is false; otherwise they are passed through unchanged.
                if (!CustomerFlags.isNkd) {
                    try {
                        JSONArray streamRows = new JSONArray();
                        JSONArray streams = record.getJSONArray("ls");
                        streamRows.put(LiveStreamBean.KEYS);
                        for (int k = 0; k < streams.length(); k++) {
                            JSONObject stream = streams.getJSONObject(k);
                            // Each stream's nested "lsrtd" list is turned into rows first, and the
                            // stream with its converted list is then reduced to one value row
                            // under LiveStreamBean.KEYS.
                            JSONArray realTimeData = stream.getJSONArray("lsrtd");
                            JSONArray realTimeRows = new JSONArray();
                            realTimeRows.put(LiveStreamRealTimeDataBean.KEYS);
                            for (int m = 0; m < realTimeData.length(); m++) {
                                realTimeRows.put(LiveStreamRealTimeDataBean.getLiveStreamRealTimeDataValues(realTimeData.getJSONObject(m)));
                            }
                            stream.remove("lsrtd");
                            stream.put("lsrtd", realTimeRows);
                            streamRows.put(LiveStreamBean.getLiveStreamDataValues(stream));
                        }
                        record.remove("ls");
                        record.put("ls", streamRows);
                    } catch (Exception e) {
                    }
                    try {
                        JSONArray callRows = new JSONArray();
                        JSONArray calls = record.getJSONArray("vc");
                        new JSONArray();
                        callRows.put(VideoCallBean.KEYS);
                        for (int k = 0; k < calls.length(); k++) {
                            callRows.put(VideoCallBean.getVideoCallDataValues(calls.getJSONObject(k)));
                        }
                        record.remove("vc");
                        record.put("vc", callRows);
                    } catch (Exception e) {
                        LogManager.getLogger().error("parse vc exception", e);
                    }
                }
                // Every record is kept in the output, converted or not, so the record count and
                // order stay the same.
                convertedRecords.put(record);
            }
            // Remove then put swaps the converted arrays into the original tree, and the tree is
            // then serialized as the result.
            uploadRecord.remove("d");
            uploadRecord.put("d", convertedRecords);
            root.remove("udr");
            root.put("udr", uploadRecord);
            result = root.toString();
        } catch (Throwable t) {
            LogManager.getLogger().error("parse Upload data exception", t);
            result = null;
        }
        return result;
    }

    /**
     * Returns "" when the key is missing or not readable as a string. Only JSONException is
     * caught, so a null json still throws.
     */
    public static String getJsonString(JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Missing or non-numeric values give 0L, so 0 cannot be told apart from a stored zero.
     */
    public static long getJsonLong(JSONObject json, String key) {
        long value = 0L;
        try {
            value = json.getLong(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Missing or non-numeric values give 0, which looks the same as a stored zero.
     */
    public static int getJsonInt(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Missing or non-numeric values give 0.0.
     */
    public static double getJsonDouble(JSONObject json, String key) {
        double value = 0.0D;
        try {
            value = json.getDouble(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Missing or non-boolean values give false.
     */
    public static boolean getJsonBoolean(JSONObject json, String key) {
        boolean value = false;
        try {
            value = json.getBoolean(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Reads a double and narrows it to float, so the result can lose precision; a missing key
     * gives 0.0f.
     */
    public static float getJsonFloat(JSONObject json, String key) {
        float value = 0.0F;
        try {
            value = (float) json.getDouble(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Gives "" rather than null for a missing key, so callers cannot tell it from a stored empty
     * string.
     */
    public static Object getJsonValue(JSONObject json, String key) {
        Object value = "";
        try {
            value = json.get(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Reads characters with the platform default charset and writes each one as UTF-8 into a gzip
     * file. Errors are printed rather than thrown, so a failed run can leave a partial or empty
     * destination file.
     */
    public static void gzipFile(String srcPath, String destPath) {
        BufferedReader reader = null;
        BufferedOutputStream out = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(srcPath)));
            out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(destPath)));
            int ch;
            while ((ch = reader.read()) != -1) {
                out.write(String.valueOf((char) ch).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (out != null) {
                    // Closing the buffered stream flushes it and closes the GZIPOutputStream,
                    // which writes the gzip trailer; without this close the file would be
                    // unreadable.
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps selected codes to five-digit codes, for example -1004 gives 41004 and 1 gives 40001.
     * Both 100 and -110 give 40100, 0 stays 0, and unlisted codes such as 404 are returned
     * unchanged.
     */
    public static int normalizeErrorCode(int errorCode) {
        switch (errorCode) {
            case -1010:
                return 41010;
            case -1007:
                return 41007;
            case -1004:
                return 41004;
            case 0:
                return 0;
            case 1:
                return 40001;
            case 5:
                return 30005;
            case 8:
                return 30008;
            case 100:
                return 40100;
            case -110:
                return 40100;
            case 200:
                return 40200;
            case 300:
                return 40300;
            case 400:
                return 40400;
            case 401:
                return 40401;
            case 402:
                return 40402;
            case 403:
                return 40403;
        }
        return errorCode;
    }

    /**
     * 0 gives 200, and 100 to 104 give 610 to 614. 110, 111 and 113 give 615, 616 and 617, while
     * 653, 700 to 704 and 751 to 765 map to themselves. Anything else, such as 105 or 112, gives
     * defaultStatus.
     */
    public static int mapHttpStatus(int errorCode, int defaultStatus) {
        int status = defaultStatus;
        switch (errorCode) {
            case 0:
                status = 200;
                break;
            case 100:
                status = 610;
                break;
            case 101:
                status = 611;
                break;
            case 102:
                status = 612;
                break;
            case 103:
                status = 613;
                break;
            case 104:
                status = 614;
                break;
            case 110:
                status = 615;
                break;
            case 111:
                status = 616;
                break;
            case 113:
                status = 617;
                break;
            case 653:
                status = 653;
                break;
            case 700:
                status = 700;
                break;
            case 701:
                status = 701;
                break;
            case 702:
                status = 702;
                break;
            case 703:
                status = 703;
                break;
            case 704:
                status = 704;
                break;
            case 751:
                status = 751;
                break;
            case 752:
                status = 752;
                break;
            case 753:
                status = 753;
                break;
            case 754:
                status = 754;
                break;
            case 755:
                status = 755;
                break;
            case 756:
                status = 756;
                break;
            case 757:
                status = 757;
                break;
            case 758:
                status = 758;
                break;
            case 759:
                status = 759;
                break;
            case 760:
                status = 760;
                break;
            case 761:
                status = 761;
                break;
            case 762:
                status = 762;
                break;
            case 763:
                status = 763;
                break;
            case 764:
                status = 764;
                break;
            case 765:
                status = 765;
                break;
            default:
                status = defaultStatus;
                break;
        }
        return status;
    }

    /**
     * Maps -16 to -1 into 21xxx codes and 0 to 6 into 20xxx codes, for example -4 gives 21001 and
     * 0 gives 20006. Every other value gives 691.
     */
    public static int mapNetworkError(int errorCode) {
        int code = 0;
        switch (errorCode) {
            case -16:
                code = 21014;
                break;
            case -15:
                code = 21012;
                break;
            case -14:
                code = 21006;
                break;
            case -13:
                code = 21005;
                break;
            case -12:
                code = 21002;
                break;
            case -11:
                code = 21004;
                break;
            case -10:
                code = 21016;
                break;
            case -9:
                code = 21010;
                break;
            case -8:
                code = 21011;
                break;
            case -7:
                code = 21008;
                break;
            case -6:
                code = 21003;
                break;
            case -5:
                code = 21009;
                break;
            case -4:
                code = 21001;
                break;
            case -3:
                code = 21015;
                break;
            case -2:
                code = 21007;
                break;
            case -1:
                code = 21013;
                break;
            case 0:
                code = 20006;
                break;
            case 1:
                code = 20002;
                break;
            case 2:
                code = 20003;
                break;
            case 3:
                code = 20007;
                break;
            case 4:
                code = 20001;
                break;
            case 5:
                code = 20004;
                break;
            case 6:
                code = 20005;
                break;
            default:
                code = 691;
        }
        return code;
    }

    /**
     * The helper closes the gzip stream, which writes the trailer and closes byteOut before the
     * bytes are read. Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
     * the full result, and the later flush and close change nothing.
     */
    public static byte[] gzipCompress(byte[] buffer) throws Exception {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        gzipWriteStream(byteIn, byteOut);
        byte compressed[] = byteOut.toByteArray();
        byteOut.flush();
        byteOut.close();
        byteIn.close();
        return compressed;
    }

    /**
     * Copies in 1 KB chunks until end of input. The input stream is left open, while closing
     * gzipOut also closes output.
     */
    private static void gzipWriteStream(InputStream input, OutputStream output) throws Exception {
        GZIPOutputStream gzipOut = new GZIPOutputStream(output);
        byte buffer[] = new byte[1024];
        int len;
        while ((len = input.read(buffer, 0, buffer.length)) != -1) {
            gzipOut.write(buffer, 0, len);
        }
        gzipOut.flush();
        gzipOut.close();
    }

    /**
     * GZIPInputStream reads the gzip header when it is built, so input that is not gzip makes this
     * throw before anything is returned.
     */
    public static byte[] gzipDecompress(byte[] compressedBuffer) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(compressedBuffer);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        gzipReadStream(input, output);
        byte[] decompressedBuffer = output.toByteArray();
        output.flush();
        output.close();
        input.close();
        return decompressedBuffer;
    }

    private static void gzipReadStream(InputStream input, OutputStream output) throws Exception {
        GZIPInputStream gzipIn = new GZIPInputStream(input);
        byte buffer[] = new byte[1024];
        int len;
        while ((len = gzipIn.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, len);
        }
        // Closing the gzip stream also closes the source; output stays open so the caller can
        // still read its bytes.
        gzipIn.close();
    }

    public static String replaceIpWithHost(String url, Map<String, List<String>> dnsMap) {
        String ip = "";
        String ipRegex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        Pattern pattern = Pattern.compile(ipRegex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            ip = matcher.group();
        }
        if ((ip != null) && (!"".equals(ip)) && (dnsMap != null)) {
            String host = findKeyByValue(dnsMap, ip);
            if ((host != null) && (!"".equals(host))) {
                url = url.replaceAll(ip, host);
            }
        }
        return url;
    }

    /**
     * Returns a key only when exactly one key's list contains ip. No match, several matches or a
     * null map give "", which replaceIpWithHost treats as "no host".
     */
    public static String findKeyByValue(Map<String, List<String>> dnsMap, String ip) {
        List<String> list = new ArrayList<>();
        if (dnsMap != null) {
            for (String key : dnsMap.keySet()) {
                List<String> ips = dnsMap.get(key);
                if ((ips != null) && (ips.size() > 0)) {
                    boolean found = ips.contains(ip);
                    if (found) {
                        list.add(key);
                    }
                }
            }
        }

        if (list.size() == 1) {
            return list.get(0);
        }
        return "";
    }

    public static int getHttpProtocolCode(String url) {
        return (AgentUtils.isBlank(url)) || (!url.startsWith("https://")) ? 1 : 2;
    }

    public static int getHttpsProtocolCode(String url) {
        return (!AgentUtils.isBlank(url)) && ((url.startsWith("https://")) || (url.startsWith("h2://"))) ? 4 : 3;
    }

    public static int getWebSocketProtocolCode(String url) {
        return (!AgentUtils.isBlank(url)) && ((url.startsWith("https://")) || (url.startsWith("wss://"))) ? 6 : 5;
    }

    public static void putIntPreference(Context context, String name, String key, int value) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes to disk before returning, and its success
        // flag is ignored here and in the other setters.
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPreference(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        // An absent key reads as -1, so a stored -1 cannot be told apart from no value.
        return preferences.getInt(key, -1);
    }

    public static void putLongPreference(Context context, String name, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLongPreference(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        // An absent key reads as -1L.
        return preferences.getLong(key, -1L);
    }

    public static void putBooleanPreference(Context context, String name, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPreference(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        // An absent key reads as false; checkCrashSafeGuard relies on this to treat a missing flag
        // as not set.
        return preferences.getBoolean(key, false);
    }

    public static void putStringPreference(Context context, String name, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringPreference(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        // An absent key returns the four-letter text "null", not a null reference, so callers must
        // compare against that text.
        return preferences.getString(key, "null");
    }

    public static void logNetInfo(String message) {
        // Writes to Logcat under the "NetLog" tag only while AgentConfig's dirty flag is set;
        // logNetError follows the same rule at error level.
        if (AgentConfig.getInstance().dirty.get()) {
            Log.i("NetLog", message);
        }
    }

    public static void logNetError(String message) {
        if (AgentConfig.getInstance().dirty.get()) {
            Log.e("NetLog", message);
        }
    }

    /**
     * True only when the source exists, its data is non-null and Http2Preface.isPreface accepts
     * that data; any other case gives false.
     */
    public static boolean isCollectionAllowed(DataSource2 dataSource) {
        if (hasData(dataSource)) {
            return Http2Preface.isPreface(dataSource.getData());
        }
        return false;
    }

    /**
     * True only when the source exists, its data is non-null and HttpUtils.isHttpMethod accepts
     * that data.
     */
    public static boolean isSamplingAllowed(DataSource2 dataSource) {
        if (hasData(dataSource)) {
            return HttpUtils.isHttpMethod(dataSource.getData());
        }
        return false;
    }

    private static boolean hasData(DataSource2 dataSource) {
        // The null check on the source comes first, so getData is never called on a null source.
        return (dataSource != null) && (dataSource.getData() != null);
    }
}
