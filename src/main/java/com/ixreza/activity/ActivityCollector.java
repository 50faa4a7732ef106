/*
 * Collects activity lifecycle timings and turns them into reportable results. As a module it
 * starts and stops an ActivityHandler and registers itself with ActivityListeners. Its static mark
 * methods forward each call to the handler singleton, and a static depth counter rises in
 * markNestedStart and falls in endActivity. buildActivityResult packages the current activity's
 * timing into an ActivityResultBean, with a default "Launcher" result when no activity is known
 * yet. buildActivitySummary joins the handler's activity chain with ';', then encodeActivities
 * splits multi-action entries into per-action deltas and trimActivities keeps the newest entries.
 */
package com.ixreza.activity;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentApi;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.AgentState;
import com.ixreza.config.BaseModule;
import com.ixreza.activity.ActivityListener;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.log.LogManager;
import com.ixreza.useraction.UserActionTracker;

import java.util.List;

public final class ActivityCollector extends BaseModule implements ActivityListener {
    /**
     * Shared by every instance. endActivity runs its upload check only when this counter returns
     * to exactly zero.
     */
    private static int activityDepth = 0;
    /**
     * Handler returned by ActivityHandler.initInstance for this module; instance methods use this
     * field, while the static methods go through ActivityHandler.getInstance().
     */
    private ActivityHandler tracker;

    public ActivityCollector(AgentImpl impl) {
        super(impl);
        this.tracker = ActivityHandler.initInstance(impl);
    }

    public final boolean startCollector() {
        // Logging here and in the other methods happens only after the config has loaded.
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info("Activity started... isCollectorStarted == " + this.running);
        }
        // The check and the set of running happen under this instance's lock, so concurrent starts
        // call startHandler only once until a stop clears the flag.
        synchronized (this) {
            if (!this.running) {
                this.tracker.startHandler();
                this.running = true;
            }
        }
        // Registration runs on every call, outside the lock, even when the collector was already
        // running.
        ActivityListeners.register(this);
        return true;
    }

    public final boolean stopCollector() {
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info("Activity stopped...");
        }
        // Unregisters first, then stops the handler if one exists; running is cleared without
        // taking the lock that startCollector uses.
        ActivityListeners.unregister(this);
        if (this.tracker != null) {
            this.tracker.stopHandler();
        }
        this.running = false;
        return true;
    }

    public static boolean isEnabled() {
        // Reports the singleton handler's running state, not this instance's running flag.
        return ActivityHandler.getInstance().isRunning();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onClear() {
        ActivityHandler.getInstance().clearActivityChain();
    }

    /**
     * Each mark method below forwards its argument unchanged to one record call on the handler
     * singleton, as written in its body.
     */
    public static void markActivityStart(String activityName) {
        ActivityHandler.getInstance().recordActivityStart(activityName);
    }

    public static void markNestedStart(String activityName) {
        // Each call adds one nesting level, and a later endActivity removes it.
        activityDepth++;
        ActivityHandler.getInstance().recordActivityStop(activityName);
    }

    public static void markOpen(String activityName) {
        ActivityHandler.getInstance().recordActivityStart(activityName);
    }

    public static void markClose(String activityName) {
        ActivityHandler.getInstance().recordActivityStop(activityName);
    }

    public static void markFinish(String activityName) {
        ActivityHandler.getInstance().recordActivityResume(activityName);
    }

    public static void markEvent(String activityName) {
        ActivityHandler.getInstance().recordActivityPause(activityName);
    }

    public static void markPause(String activityName) {
        ActivityHandler.getInstance().recordActivityCreate(activityName);
    }

    public static void markResume(String activityName) {
        ActivityHandler.getInstance().recordActivityFinish(activityName);
    }

    public static void markMetric(String activityName) {
        ActivityHandler.getInstance().recordActivityShow(activityName);
    }

    public static void markSuspend(String activityName) {
        ActivityHandler.getInstance().recordActivityDuration(activityName);
    }

    public static void markTransition(String activityName, String activity) {
        ActivityHandler.getInstance().recordActivityEnter(activityName, activity);
    }

    public static void flushActivities() {
        ActivityHandler.getInstance().recordStopTime();
    }

    public static void markCustom(String info) {
        ActivityHandler.getInstance().recordInteraction(info);
    }

    public static void flushPending() {
        ActivityHandler.getInstance().flushTraces();
    }

    public static void endActivity(String eventName) {
        boolean b = false;
        ActivityHandler.getInstance().recordEvent(eventName);
        // Decremented once per call. The check below needs exactly zero, so a counter pushed below
        // zero by extra calls skips the upload check.
        activityDepth--;
        if (activityDepth == 0) {
            b = true;
        }
        // The crash safeguard check runs only when reporting is enabled and the agent
        // implementation is an AgentImpl in STARTED state.
        if (b && AgentConfig.getInstance().isReportingEnabled()) {
            AgentApi api = Agent.getImpl();
            if ((api instanceof AgentImpl) && ((AgentImpl) api).getState().equals(AgentState.STARTED)) {
                LogManager.getLogger().info("exitUpload()");
                ActivityHandler.getInstance().checkCrashSafeGuard();
            }
        }
    }

    public static long getDuration() {
        return ActivityHandler.getInstance().getActivityTime();
    }

    /**
     * Builds the result from the handler's current ActivityInfo2. When isDelay is set, the end
     * time becomes the current uptime instead of the recorded value.
     */
    public final ActivityResultBean buildActivityResult(boolean isDelay) {
        ActivityResultBean result = new ActivityResultBean();
        ActivityInfo2 info = this.tracker.getActionTracker();
        // A null or empty name means no activity has been recorded yet, so the result is built
        // from the handler's raw timestamps instead.
        if (info.activityName == null || info.activityName.length() <= 0) {
            logger.warn("Get ActivityInfo before initializing activity info, return default ActivityInfo.");
            result.mStartTimeUs = AgentConfig.getUptimeMicros();
            result.mEndTimeUs = 0;
            result.mActivityName = "Launcher";
            // The launch time starts at 100. It becomes pause minus the first nonzero of start,
            // stop and resume, checked in that order, or 0 if pause is before start; with all
            // three zero it stays 100. Example: start 2000, pause 2350 gives 350.
            long THRESHOLD = 100;
            if (this.tracker.getPauseTime() - this.tracker.getStartTime() < 0) {
                THRESHOLD = 0;
            } else if (this.tracker.getStartTime() == 0) {
                if (this.tracker.getStopTime() == 0) {
                    if (this.tracker.getResumeTime() != 0) {
                        THRESHOLD = this.tracker.getPauseTime() - this.tracker.getResumeTime();
                    }
                } else {
                    THRESHOLD = this.tracker.getPauseTime() - this.tracker.getStopTime();
                }
            } else {
                THRESHOLD = this.tracker.getPauseTime() - this.tracker.getStartTime();
            }
            // Scaled by 1000 into the Us field, so 350 becomes 350000.
            result.mLaunchTimeUs = THRESHOLD * 1000;
        } else {
            result.mStartTimeUs = info.startTimeUs;
            result.mEndTimeUs = info.endTimeUs;
            result.mActivityName = info.activityName;
            result.mLaunchTimeUs = info.loadTimeUs;
        }
        // With activity reporting disabled, the launch time is zeroed whichever branch filled it.
        if (!AgentConfig.getInstance().isReportActivity()) {
            result.mLaunchTimeUs = 0;
        }
        if (isDelay) {
            result.mEndTimeUs = AgentConfig.getUptimeMicros();
        }
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info(result.toString());
        }
        return result;
    }

    /**
     * Static synchronized, so concurrent summaries queue on the class lock. Returns an empty
     * string when the chain is null or empty.
     */
    public static synchronized String buildActivitySummary(long endTimeUs) {
        String activityRecords;
        List<String> chain = ActivityHandler.getInstance().getActivityChain();
        if (chain == null || chain.size() <= 0) {
            LogManager.getLogger().error("No activities!");
            activityRecords = "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Entries have the form number@rest. Only the last one is rewritten, with its number
            // replaced by endTimeUs minus that number: '1500@Main' with endTimeUs 4000 becomes
            // '2500@Main'.
            int n = chain.size() - 1;
            String ac = (String) chain.get(n);
            int start = ac.indexOf("@");
            ac = (endTimeUs - Long.parseLong(ac.substring(0, start))) + "@" + ac.substring(start + 1, ac.length());
            // Removing and then adding keeps the rewritten entry at the end of the chain list.
            chain.remove(n);
            chain.add(ac);
            for (String str : chain) {
                if (builder.length() <= 0) {
                    builder.append(str);
                } else {
                    builder.append(";").append(str);
                }
            }
            // User action records are appended right after the last entry, with no separator added
            // here.
            String userRecords = UserActionTracker.getInstance().dumpRecords();
            if (userRecords != null) {
                builder.append(userRecords);
            }
            activityRecords = encodeActivities(builder.toString());
        }
        return activityRecords;
    }

    // Values that are not positive fall back to 1000000.
    private static long parseTimestamp(Object timestamp) {
        // Objects other than String and Long stay at 0 and so take the fallback. A non-numeric
        // String throws NumberFormatException.
        long calculatedTimestamp = 0;
        if (timestamp instanceof String) {
            calculatedTimestamp = Long.parseLong((String) timestamp);
        }
        if (timestamp instanceof Long) {
            calculatedTimestamp = ((Long) timestamp).longValue();
        }
        return calculatedTimestamp > 0 ? calculatedTimestamp : 1000000;
    }

    // Entries holding several actions are split so each action gets its own time delta;
    // the last action gets what is left of the entry's total time.
    private static String encodeActivities(String activities) {
        if (activities == null) {
            return null;
        }
        StringBuilder activity = new StringBuilder();
        String[] activityChain = activities.split(";");
        if (activityChain == null || activityChain.length <= 0) {
            return null;
        }
        for (String split : activityChain) {
            // One part is a bare time, two parts are time@page, and three or more are time@page
            // followed by an action list.
            String[] activityInfo = split.split("@");
            if (activityInfo != null) {
                if (activityInfo.length == 1) {
                    activity.append(parseTimestamp(activityInfo[0])).append(";");
                } else if (activityInfo.length == 2) {
                    activity.append(parseTimestamp(activityInfo[0])).append("@").append(activityInfo[1]).append(";");
                } else {
                    // Skips the first two fields and their two '@' separators, keeping any further
                    // '@' inside the action text.
                    String actionAndPage = split.substring(((activityInfo[0] + activityInfo[1]).getBytes().length) + 2);
                    // AgentUtils.placeholder is used as a split regular expression between
                    // actions. Each action ends in '(timestamp)'.
                    String[] temp = actionAndPage.split(AgentUtils.placeholder);
                    long beforeStart;
                    if (temp.length == 1) {
                        // A single action keeps the entry's time, and its trailing '(...)' suffix
                        // is cut off.
                        activity.append(parseTimestamp(activityInfo[0])).append("@").append(activityInfo[1]).append("@").append(actionAndPage.substring(0, actionAndPage.lastIndexOf("("))).append(";");
                    } else if (temp.length > 1) {
                        int i = 0;
                        long start = 0;
                        beforeStart = 0;
                        while (i < temp.length) {
                            int j = temp[i].lastIndexOf("(");
                            String info = temp[i].substring(0, j);
                            // Each delta is this action's timestamp minus the previous one,
                            // starting from 0, and non-positive results fall back through
                            // parseTimestamp. Example: entry time 5000 with actions at 100, 300
                            // and 700 gives 100, then 200 (sum 300), and the last gets 5000 minus
                            // 300, which is 4700.
                            long aStart = parseTimestamp(temp[i].substring(j + 1, temp[i].length() - 1));
                            long delta = parseTimestamp(Long.valueOf(aStart - start));
                            if (i == temp.length - 1) {
                                activity.append(parseTimestamp(Long.valueOf(Long.parseLong(activityInfo[0]) - beforeStart))).append("@").append(activityInfo[1]).append("@").append(info).append(";");
                            } else {
                                beforeStart += delta;
                                activity.append(delta).append("@").append(activityInfo[1]).append("@").append(info).append(";");
                            }
                            i++;
                            start = aStart;
                        }
                    }
                }
            }
        }
        String operate = activity.toString();
        // Drops the trailing ';'. If nothing was appended, the result is empty.
        if (operate.endsWith(";")) {
            operate = activity.substring(0, activity.length() - 1);
        } else {
            operate = "";
        }
        return trimActivities(operate);
    }

    // Keeps only the most recent entries, up to the configured count (0 keeps all).
    private static String trimActivities(String activities) {
        if (activities == null || activities.length() <= 0) {
            return "";
        }
        String[] activityArray = activities.split(";");
        // getMaxRetries is used here as the number of entries to keep.
        if (activityArray.length <= AgentConfig.getInstance().getMaxRetries()) {
            return activities;
        }
        // Example: 5 entries with a limit of 3 gives startIndex 2, so entries 2, 3 and 4 are kept.
        int startIndex = activityArray.length - AgentConfig.getInstance().getMaxRetries();
        StringBuilder builder = new StringBuilder();
        // A limit of 0 reaches this point whenever at least one entry exists, and the full list is
        // rebuilt.
        if (AgentConfig.getInstance().getMaxRetries() == 0) {
            for (String activityStat : activityArray) {
                builder.append(activityStat).append(";");
            }
        } else {
            for (int i = startIndex; i < activityArray.length; i++) {
                builder.append(activityArray[i]).append(";");
            }
        }
        String acs = builder.toString();
        if (acs.endsWith(";")) {
            return acs.substring(0, acs.length() - 1);
        }
        return acs;
    }
}
