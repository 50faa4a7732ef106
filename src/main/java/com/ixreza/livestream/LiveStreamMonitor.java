/*
 * Collects live-stream playback metrics and turns them into timed samples and error records.
 * Callers on any thread post requests through sendStreamMessage, handleCommand and the stats
 * setters. These become messages to a handler on a dedicated looper thread, and MediaHandler
 * dispatches them back to the static methods here. The current stream is sampled once a second by
 * a self-reposting message 1, while each remote stream gets its own java.util.Timer that posts
 * message 2. start() must run before anything is posted, because every posting path silently skips
 * while handler is null.
 */
package com.ixreza.livestream;

import android.os.Handler;
import android.os.Message;

import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.LiveStreamRealTimeDataBean;
import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveStreamMonitor extends LiveStreamStatsCollector {
    /**
     * Created lazily by getInstance and then shared.
     */
    private static LiveStreamMonitor instance = null;
    private LooperThread mediaThread;

    /**
     * handleCommand compares this against the uid of incoming commands, so commands carrying this
     * same uid are not forwarded. It stays empty until setLocalUid receives a non-blank value.
     */
    private String localUid = "";

    /**
     * These are the latest values for the current stream, copied into each sample. A value of -1
     * marks quality or latency as unknown. finishStream resets only frame rate and bitrate to 0.
     */
    int quality = -1;
    int framesPerSecond = 0;
    int bitrate = 0;
    int latency = -1;
    Handler handler;
    /**
     * Holds one repeating Timer per remote stream id, so updateStreamStats starts at most one
     * sampler per stream and cancelTimer can find it to stop it.
     */
    private ConcurrentHashMap<String, Timer> timers = new ConcurrentHashMap();
    /**
     * Holds the latest stats per stream id, written by updateStreamStats and read by sampleStream
     * and reportErrorCode. When an id has no entry, its sample gets 0 fps, 0 bitrate and quality
     * -1.
     */
    ConcurrentHashMap<String, StreamStats> streamStats = new ConcurrentHashMap();

    // Records the current stream's stats and schedules the next sample one second later.
    static void sampleCurrentStream(LiveStreamMonitor liveStreamMonitor) {
        LiveStreamRealTimeDataBean liveStreamRealTimeDataBean = new LiveStreamRealTimeDataBean();
        liveStreamRealTimeDataBean.mFramesPerSecond = liveStreamMonitor.framesPerSecond;
        liveStreamRealTimeDataBean.mBitrate = liveStreamMonitor.bitrate;
        liveStreamRealTimeDataBean.mTimeStamp = System.currentTimeMillis();
        liveStreamRealTimeDataBean.mErrorCode = 0;
        liveStreamRealTimeDataBean.mQuality = liveStreamMonitor.quality;
        liveStreamRealTimeDataBean.mLantency = liveStreamMonitor.latency;
        liveStreamMonitor.realTimeData.add(liveStreamRealTimeDataBean);
        // The next tick is queued only while the handler exists, so stop() ends this once-a-second
        // loop.
        if (liveStreamMonitor.handler != null) {
            liveStreamMonitor.handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    /**
     * Runs on the media thread for each timer tick of one remote stream. It builds a sample from
     * that stream's stored stats, or from zeros with quality -1 if there are none. The sample is
     * appended to the stream's list in realTimeDataByStream, and on the first tick the list is
     * created and stored.
     */
    static void sampleStream(LiveStreamMonitor liveStreamMonitor, String string) {
        LiveStreamRealTimeDataBean liveStreamRealTimeDataBean = new LiveStreamRealTimeDataBean();
        if (liveStreamMonitor.streamStats.containsKey(string)) {
            StreamStats streamStats = liveStreamMonitor.streamStats.get(string);
            if (streamStats != null) {
                liveStreamRealTimeDataBean.mFramesPerSecond = streamStats.framesPerSecond;
                liveStreamRealTimeDataBean.mBitrate = streamStats.bitrate;
                liveStreamRealTimeDataBean.mQuality = streamStats.quality;
            } else {
                liveStreamRealTimeDataBean.mFramesPerSecond = 0;
                liveStreamRealTimeDataBean.mBitrate = 0;
                liveStreamRealTimeDataBean.mQuality = -1;
            }
        } else {
            liveStreamRealTimeDataBean.mFramesPerSecond = 0;
            liveStreamRealTimeDataBean.mBitrate = 0;
            liveStreamRealTimeDataBean.mQuality = -1;
        }
        liveStreamRealTimeDataBean.mTimeStamp = System.currentTimeMillis();
        liveStreamRealTimeDataBean.mErrorCode = 0;
        liveStreamRealTimeDataBean.mLantency = liveStreamMonitor.latency;
        if (liveStreamMonitor.realTimeDataByStream.containsKey(string)) {
            List list = liveStreamMonitor.realTimeDataByStream.get(string);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList());
            }
            list.add(liveStreamRealTimeDataBean);
        } else {
            List list = Collections.synchronizedList(new ArrayList());
            list.add(liveStreamRealTimeDataBean);
            liveStreamMonitor.realTimeDataByStream.put(string, list);
        }
    }

    /**
     * Handles message 3. Any current stream is completed first, then the new one is started as
     * type 1 with the query-stripped url and the stream name cut at its last underscore. A blank
     * url starts nothing, but the old stream has already been completed.
     */
    static void startPlayStream(LiveStreamMonitor liveStreamMonitor, JSONObject jSONObject) {
        if (liveStreamMonitor.currentStream != null) {
            liveStreamMonitor.completeCurrentStream();
        }
        try {
            String string = jSONObject.getString("url");
            if (!AgentUtils.isBlank(string)) {
                liveStreamMonitor.startStream(LiveStreamStatsCollector.stripQuery(string), jSONObject.getString("streamId"), stripStreamSuffix(jSONObject.getString("streamName")), 1);
            }
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    static void startRemoteStream(LiveStreamMonitor liveStreamMonitor, JSONObject jSONObject) {
        try {
            String string = jSONObject.getString("dn");
            String string2 = jSONObject.getString("can");
            String string3 = jSONObject.getString("sn");
            if (!AgentUtils.isBlank(string) && !AgentUtils.isBlank(string2) && !AgentUtils.isBlank(string3)) {
                String string4 = "rtmp://" + string + "/" + string2 + "/" + string3;
                String string5 = jSONObject.getString("sid");
                String string6 = stripStreamSuffix(string3);
                liveStreamMonitor.cancelTimer(string5);
                if (liveStreamMonitor.pendingStreams.containsKey(string5)) {
                    liveStreamMonitor.completeStream(string5);
                }
                liveStreamMonitor.startStream(string4, string5, string6, 2);
            }
        }
        catch (JSONException jSONException) {
        }
        catch (Exception exception) {
        }
    }

    /**
     * Builds the instance on the first call and returns that same instance on later calls.
     */
    public static LiveStreamMonitor getInstance() {
        if (instance == null) {
            instance = new LiveStreamMonitor();
        }
        return instance;
    }

    /**
     * Each step runs only when needed: the thread is created once, started if it is not alive, and
     * the handler is bound to its looper once. As a result, all posted messages run on that one
     * thread.
     */
    @Override
    public final void start() {
        if (mediaThread == null) {
            mediaThread = new NamedLooperThread("MediaHandlerAcme");
        }
        if (!mediaThread.isAlive()) {
            mediaThread.start();
        }
        if (handler == null) {
            handler = new MediaHandler(this, mediaThread.getLooper());
        }
    }

    /**
     * Does nothing unless the monitor was started. Clearing handler makes every posting path and
     * both sampling loops stop queuing work. mediaThread is dropped only when quit succeeds, so a
     * later start() creates a fresh thread.
     */
    @Override
    public final void stop() {
        if (handler != null && mediaThread.isAlive()) {
            boolean bl2 = mediaThread.quit();
            if (bl2) {
                mediaThread = null;
            }
            handler = null;
        }
    }

    /**
     * Blank values are ignored and the previous uid is kept.
     */
    public final void setLocalUid(String string) {
        if (!AgentUtils.isBlank(string)) {
            this.localUid = string;
        }
    }

    final void setLatency(int n2) {
        this.latency = n2;
    }

    /**
     * Ends the current stream with an error record. Then, for every pending remote stream, it
     * appends one last sample carrying a mapped error code and removes that stream. Exceptions are
     * saved as a crash event instead of being thrown.
     */
    public final void reportErrorCode(int n2) {
        try {
            if (currentStream != null && !AgentUtils.isBlank(currentStream.mStreamId)) {
                addErrorRecord(n2);
                finishStream();
            }
            if (!this.pendingStreams.isEmpty()) {
                Iterator iterator = ((AbstractMap) this.pendingStreams).keySet().iterator();
                while (iterator.hasNext()) {
                    LiveStreamRealTimeDataBean liveStreamRealTimeDataBean = new LiveStreamRealTimeDataBean();
                    String string = (String)iterator.next();
                    if (this.streamStats.containsKey(string)) {
                        StreamStats streamStats = this.streamStats.get(string);
                        if (streamStats != null) {
                            liveStreamRealTimeDataBean.mFramesPerSecond = streamStats.framesPerSecond;
                            liveStreamRealTimeDataBean.mBitrate = streamStats.bitrate;
                            liveStreamRealTimeDataBean.mQuality = streamStats.quality;
                        } else {
                            liveStreamRealTimeDataBean.mFramesPerSecond = 0;
                            liveStreamRealTimeDataBean.mBitrate = 0;
                            liveStreamRealTimeDataBean.mQuality = -1;
                        }
                    } else {
                        liveStreamRealTimeDataBean.mFramesPerSecond = 0;
                        liveStreamRealTimeDataBean.mBitrate = 0;
                        liveStreamRealTimeDataBean.mQuality = -1;
                    }
                    liveStreamRealTimeDataBean.mTimeStamp = System.currentTimeMillis();
                    // Pending streams use their own code range: -1 becomes 42005, and 1 to 4
                    // become 42001 to 42004, so 3 gives 42003. Any other code is kept as is.
                    int n10 = n2;
                    switch (n2) {
                        default: {
                            break;
                        }
                        case -1: {
                            n10 = 42005;
                            break;
                        }
                        case 1: {
                            n10 = 42001;
                            break;
                        }
                        case 2: {
                            n10 = 42002;
                            break;
                        }
                        case 3: {
                            n10 = 42003;
                            break;
                        }
                        case 4: {
                            n10 = 42004;
                        }
                    }
                    liveStreamRealTimeDataBean.mErrorCode = n10;
                    liveStreamRealTimeDataBean.mLantency = this.latency;
                    if (this.realTimeDataByStream.containsKey(string)) {
                        List list = this.realTimeDataByStream.get(string);
                        if (list == null) {
                            list = Collections.synchronizedList(new ArrayList());
                        }
                        list.add(liveStreamRealTimeDataBean);
                    } else {
                        List list = Collections.synchronizedList(new ArrayList());
                        list.add(liveStreamRealTimeDataBean);
                        this.realTimeDataByStream.put(string, list);
                    }
                    this.removeStreamById(string);
                }
            }
        }
        catch (Exception exception) {
            EventStore.saveCrash("KYMediaDisException", exception.getMessage(), AgentUtils.stackTraceToString(exception.getStackTrace()));
        }
    }

    /**
     * Works like reportErrorCode but writes no error samples: the current stream is finished and
     * every pending stream is removed. Exceptions are saved as a crash event.
     */
    public final void reportExit() {
        try {
            if (currentStream != null && !AgentUtils.isBlank(currentStream.mStreamId)) {
                finishStream();
            }
            if (!this.pendingStreams.isEmpty()) {
                Iterator iterator = ((AbstractMap) this.pendingStreams).keySet().iterator();
                while (iterator.hasNext()) {
                    String string = (String)iterator.next();
                    this.removeStreamById(string);
                }
            }
        }
        catch (Exception exception) {
            EventStore.saveCrash("KYMediaExitException", exception.getMessage(), AgentUtils.stackTraceToString(exception.getStackTrace()));
        }
    }

    /**
     * Queues a start request for the media thread. Pending start requests and the queued
     * current-stream tick are dropped first, so only the latest request is handled and no queued
     * tick of the old stream runs before it.
     */
    final void sendStreamMessage(JSONObject jSONObject) {
        if (this.handler != null && jSONObject != null) {
            this.removeHandlerMessage(this.handler, 3);
            this.removeHandlerMessage(this.handler, 1);
            Message message = this.handler.obtainMessage(3, jSONObject);
            this.handler.sendMessage(message);
        }
    }

    /**
     * Performs only the first step of reportErrorCode and leaves pending streams alone. Nothing
     * happens without a current stream id.
     */
    final void stopStreamWithError(int n2) {
        if (currentStream != null && !AgentUtils.isBlank(currentStream.mStreamId)) {
            addErrorRecord(n2);
            finishStream();
        }
    }

    /**
     * Appends an error sample for the current stream using its latest values.
     */
    private void addErrorRecord(int n2) {
        int n10;
        LiveStreamRealTimeDataBean liveStreamRealTimeDataBean = new LiveStreamRealTimeDataBean();
        liveStreamRealTimeDataBean.mFramesPerSecond = this.framesPerSecond;
        liveStreamRealTimeDataBean.mBitrate = this.bitrate;
        liveStreamRealTimeDataBean.mTimeStamp = System.currentTimeMillis();
        // Codes 1 to 4 map to 32001 to 32004 and 40003 maps to 32005, so 2 gives 32002. Any other
        // code is stored unchanged.
        switch (n2) {
            case 4: {
                n10 = 32004;
                break;
            }
            case 3: {
                n10 = 32003;
                break;
            }
            case 2: {
                n10 = 32002;
                break;
            }
            case 1: {
                n10 = 32001;
                break;
            }
            case 40003: {
                n10 = 32005;
                break;
            }
            default: {
                n10 = n2;
            }
        }
        liveStreamRealTimeDataBean.mErrorCode = n10;
        liveStreamRealTimeDataBean.mQuality = this.quality;
        liveStreamRealTimeDataBean.mLantency = this.latency;
        this.realTimeData.add(liveStreamRealTimeDataBean);
    }

    /**
     * Stores the latest current-stream stats. The first call while mBeginTime is still 0 stamps
     * the begin time and sends message 1, which starts the once-a-second sampling loop. Later
     * calls only update the values that the loop reads.
     */
    final void updateQualityStats(int n2, int n10, int n11) {
        this.quality = n2;
        this.framesPerSecond = n10;
        this.bitrate = n11;
        if (this.currentStream != null && this.currentStream.mBeginTime == 0) {
            this.currentStream.mBeginTime = System.currentTimeMillis();
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Passing true removes the queued sampling tick, which pauses the loop. Passing false restarts
     * the loop one second later, but only when a current stream with an id exists.
     */
    final void setReportingEnabled(boolean bl2) {
        if (bl2) {
            this.removeHandlerMessage(this.handler, 1);
        } else if (this.handler != null && currentStream != null && !AgentUtils.isBlank(currentStream.mStreamId)) {
            this.handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Finishes the current stream without adding an error record.
     */
    public final void stopReporting() {
        this.finishStream();
    }

    /**
     * Removes the queued tick first so the sampling loop ends, then stamps the end time. The
     * stream is completed only if it has samples. Frame rate and bitrate go back to 0, while
     * quality and latency keep their values.
     */
    private void finishStream() {
        this.removeHandlerMessage(this.handler, 1);
        if (this.currentStream != null) {
            this.currentStream.mEndTime = System.currentTimeMillis();
        }
        if (!this.realTimeData.isEmpty()) {
            this.completeCurrentStream();
        }
        this.framesPerSecond = 0;
        this.bitrate = 0;
    }

    /**
     * Forwards a command to the media thread as message 4 only when cmd is 1 and the uid differs
     * from localUid. A missing or non-integer cmd counts as 1, and a missing uid sends nothing.
     * Example: with localUid "a", a command with uid "b" and no cmd is forwarded as a remote
     * start.
     */
    final void handleCommand(JSONObject jSONObject) {
        int n2;
        if (jSONObject != null) {
            try {
                n2 = jSONObject.getInt("cmd");
            }
            catch (JSONException exception) {
                n2 = 1;
                exception.printStackTrace();
            }
            try {
                String string = jSONObject.getString("uid");
                boolean bl2 = 1 == n2 && !this.localUid.equals(string) && this.handler != null;
                if (bl2) {
                    Message message = this.handler.obtainMessage(4, jSONObject);
                    this.handler.sendMessage(message);
                }
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
    }

    /**
     * The first report for a stream id only stores its stats. On later reports, if the stream is
     * pending, mPrepareTime is stamped once and a Timer is started; it ticks immediately and then
     * every 1000 ms, with at most one Timer per id. After that, the stats object is updated in
     * place.
     */
    final void updateStreamStats(int n2, String string, int n10, int n11) {
        if (this.streamStats.containsKey(string)) {
            if (this.pendingStreams.containsKey(string)) {
                LiveStreamBean liveStreamBean = this.pendingStreams.get(string);
                if (liveStreamBean.mPrepareTime == 0) {
                    liveStreamBean.mPrepareTime = System.currentTimeMillis();
                }
                if (!this.timers.containsKey(string)) {
                    Timer timer = new Timer();
                    LiveStreamTimerTask liveStreamTimerTask = new LiveStreamTimerTask(this, string);
                    timer.schedule(liveStreamTimerTask, 0, 1000);
                    this.timers.put(string, timer);
                }
            }
            StreamStats streamStats = this.streamStats.get(string);
            if (streamStats == null) {
                streamStats = new StreamStats(this);
            }
            streamStats.framesPerSecond = n10;
            streamStats.bitrate = n11;
            streamStats.quality = n2;
        } else {
            StreamStats streamStats = new StreamStats(this);
            streamStats.framesPerSecond = n10;
            streamStats.bitrate = n11;
            streamStats.quality = n2;
            this.streamStats.put(string, streamStats);
        }
    }

    /**
     * Only numeric ids can be removed: the id is parsed to an int for removeStream, and a
     * non-numeric id is only logged.
     */
    private void removeStreamById(String string) {
        try {
            int n2 = Integer.valueOf(string);
            this.removeStream(n2);
        }
        catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
    }

    /**
     * If the stream is still pending, stamps its end time and completes it. Then it cancels the
     * stream's timer and drops its stats, so the next report for that id counts as a first report
     * again. All exceptions are swallowed.
     */
    final void removeStream(int n2) {
        try {
            String string = String.valueOf(n2);
            if (this.pendingStreams.containsKey(string)) {
                LiveStreamBean liveStreamBean = this.pendingStreams.get(string);
                liveStreamBean.mEndTime = System.currentTimeMillis();
                this.completeStream(string);
            }
            this.cancelTimer(string);
            this.streamStats.remove(string);
        }
        catch (ConcurrentModificationException concurrentModificationException) {
        }
        catch (Exception exception) {
        }
    }

    /**
     * Removing the entry after cancelling lets updateStreamStats start a new timer for the same id
     * later.
     */
    final void cancelTimer(String string) {
        if (this.timers != null && this.timers.containsKey(string)) {
            Timer timer = this.timers.get(string);
            if (timer != null) {
                timer.cancel();
            }
            this.timers.remove(string);
        }
    }

    // Drops the part after the last underscore; names without one are kept whole.
    static String stripStreamSuffix(String string) {
        String string2;
        if (!AgentUtils.isBlank(string)) {
            // Example: "room_12" becomes "room", and a blank name returns an empty string.
            int n2 = string.lastIndexOf("_");
            string2 = n2 >= 0 ? string.substring(0, n2) : string;
        } else {
            string2 = "";
        }
        return string2;
    }
}
