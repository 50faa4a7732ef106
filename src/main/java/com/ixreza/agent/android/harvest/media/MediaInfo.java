/*
 * Static hook points that a media and live-stream player calls at lifecycle moments (connect, play
 * start, first frame, errors, quality samples, entering and leaving a room). They forward these
 * events to LiveStreamFacade or to the object returned by LiveStreamMonitor.getInstance. Two
 * pieces of state live here: playFps, written by playFps(int) and read by getPlayFps, and the
 * surface view last passed to setPlayUrl. Live fps and byte counts come from a player class loaded
 * by name through reflection, so those getters return 0 when that class or its methods are absent.
 * Samples from OnPlayQualityUpdate are gated by AgentConfig, unlike those from the lowercase
 * onPlayQualityUpdate.
 */
package com.ixreza.agent.android.harvest.media;

import android.os.Message;

import com.pingan.media.MediaPlayer;
import com.pingan.palivesdk.framework.sdk.model.PlayOption;
import com.pingan.vod.player.YUVGLSurfaceView;
import com.ixreza.config.AgentConfig;
import com.ixreza.livestream.LiveStreamFacade;
import com.ixreza.livestream.LiveStreamMediaTracker;
import com.ixreza.livestream.LiveStreamMonitor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class MediaInfo {


    /**
     * Last frame rate pushed in through playFps(int); it starts at 0, so getPlayFps reports 0
     * until the player sends a value.
     */
    private static int playFps = 0;

    /**
     * Surface view from the most recent setPlayUrl call that supplied one; a null argument leaves
     * the earlier view in place.
     */
    private static YUVGLSurfaceView sVideoGLSurfaceView;

    public static void onConnectSucc(String url) {
        LiveStreamFacade.beginPushStream(url);
    }

    public static void onStreamDisconnect(int errorCode, String message) {
        LiveStreamFacade.dispatchEvent(errorCode, message);
    }

    public static void onPauseLiveStream() {
        LiveStreamMediaTracker.getInstance();
    }

    public static void onResumeLiveStream() {
        LiveStreamMediaTracker.getInstance();
    }

    public static void setPlayUrl(String url, YUVGLSurfaceView surfaceView) {
        // The play stream is prepared before the view is stored, and a null view skips only the
        // store, not the prepare.
        LiveStreamFacade.preparePlayStream(url);
        if (surfaceView != null) {
            MediaInfo.sVideoGLSurfaceView = surfaceView;
        }
    }

    public static void onStartPlay() {
        LiveStreamFacade.notifyPlayStarted();
    }

    public static void setMediaPlayMessage(Message message) {
        LiveStreamFacade.dispatchMessage(message);
    }

    public static void dispatchMediaError(int what, int extra) {
        LiveStreamFacade.recordPlayError(what, extra);
    }

    public static void onPausePlayStream() {
        LiveStreamFacade.stopPlaySampling();
    }

    public static void onResumePlayStream() {
        LiveStreamFacade.resumePlaySampling();
    }

    /**
     * Loads the player class by name and builds an instance through its no-argument constructor,
     * made accessible even if private. It calls getInstance on that instance and then getFps on
     * the returned object. Any failure lands in the catch, which prints the trace and returns 0: a
     * missing class (ClassNotFoundException), a missing method, or a null result that fails to
     * unbox.
     */
    public static int getLiveFps() {
        int fps = 0;
        try {
            String className = "com.pa.rtmp_sdk.common.livestream.liveplay.LivePlayProxy";
            String methodName = "getInstance";
            String getFpsMethodName = "getFps";
            Class clazz = Class.forName(className);
            Constructor constractor = clazz.getDeclaredConstructor();
            constractor.setAccessible(true);

            Method getInstanceMethod = clazz.getDeclaredMethod(methodName);
            getInstanceMethod.setAccessible(true);
            Object livePlayInstance = getInstanceMethod.invoke(constractor.newInstance());
            Method getFpsMethod = clazz.getDeclaredMethod(getFpsMethodName);
            getFpsMethod.setAccessible(true);
            // The reflective result is cast to Integer and unboxed; a non-Integer result throws
            // ClassCastException, which the catch turns into 0.
            return ((Integer) getFpsMethod.invoke(livePlayInstance)).intValue();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return fps;
    }

    /**
     * Takes the same reflective path as getLiveFps but calls getSendBytes, so it returns that
     * method's integer and falls back to 0 on any exception.
     */
    public static int getLiveBitrate() {
        int bitrate = 0;
        try {
            String className = "com.pa.rtmp_sdk.common.livestream.liveplay.LivePlayProxy";
            String methodName = "getInstance";
            String getBytesMethodName = "getSendBytes";
            Class clazz = Class.forName(className);
            Constructor constractor = clazz.getDeclaredConstructor();
            constractor.setAccessible(true);

            Method getInstanceMethod = clazz.getDeclaredMethod(methodName);
            getInstanceMethod.setAccessible(true);
            Object livePlayInstance = getInstanceMethod.invoke(constractor.newInstance());
            Method getSendBytesMethod = clazz.getDeclaredMethod(getBytesMethodName);
            getSendBytesMethod.setAccessible(true);
            return ((Integer) getSendBytesMethod.invoke(livePlayInstance)).intValue();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitrate;
    }

    public static int getPlayFps() {
        return MediaInfo.playFps;
    }

    public static int getPlayBitrate() {
        int bitrate = 0;
        return bitrate;
    }

    public static void playFps(int fps) {
        MediaInfo.playFps = fps;
    }

    /**
     * Two AgentConfig checks must both pass, reporting enabled and media reporting enabled, before
     * the sample is recorded; otherwise the call is dropped with no side effect.
     */
    public static void OnPlayQualityUpdate(int type, String streamId, int arg1, int arg2) {
        if ((AgentConfig.getInstance().isReportingEnabled())) {
            if (AgentConfig.getInstance().isReportMedia()) {
                LiveStreamFacade.recordSample(type, streamId, arg1, arg2);
            }
        }
    }

    public static void OnPublishQualityUpdate(int type, String streamId, int arg1, int arg2, int arg3) {
        if ((AgentConfig.getInstance().isReportingEnabled())) {
            if (AgentConfig.getInstance().isReportMedia()) {
                LiveStreamMediaTracker.getInstance();
            }
        }
    }

    /**
     * Records the error codes and returns true to the player whatever what and extra hold.
     */
    public static boolean OnError(MediaPlayer mp, int what, int extra) {
        LiveStreamFacade.recordErrorAndFinish(what, extra);
        return true;
    }

    public static void StopPlay(String url) {
        LiveStreamFacade.endPlayback(url);
    }

    /**
     * Stores the URL as the stream key and returns 1 for every URL and option.
     */
    public static int StartPlay(String url, PlayOption option) {
        LiveStreamFacade.setStreamKey(url);
        return 1;
    }

    public static void OnFirstFrameUpdate(String streamId, int width, int height) {
        LiveStreamFacade.markPlaybackStart(streamId, width, height);
    }

    /**
     * Sets the local uid on the LiveStreamMonitor returned by getInstance, the same accessor that
     * exitRoom and stopPublishing call into.
     */
    public static void enterRoom(String uid) {
        LiveStreamMonitor.getInstance().setLocalUid(uid);
    }

    public static void setPushInfo(JSONObject info) {
        LiveStreamFacade.sendJsonPayload(info);
    }

    public static void setPullInfo(JSONObject info) {
        LiveStreamFacade.sendJsonRecord(info);
    }

    public static void startPublishing() {
        return;
    }

    public static void onSuccessPush() {
        return;
    }

    public static void onErrorPush(int errorCode, String message) {
        LiveStreamFacade.reportErrorCode(errorCode, message);
    }

    public static void onEndpointsUpdateInfo(int count, String[] endpoints) {
        return;
    }

    public static void stopPublishing() {
        LiveStreamMonitor.getInstance().stopReporting();
    }

    public static void exitRoomNotCallBack() {
        return;
    }

    public static void exitRoom() {
        LiveStreamMonitor.getInstance().reportExit();
    }

    public static void startAudiencePublishing() {
        return;
    }

    public static void onSuccessAudience() {
        return;
    }

    public static void onErrorAudience(int errorCode, String message) {
        LiveStreamFacade.reportStatusCode(errorCode, message);
    }

    public static void startPlayingStream(int streamIndex) {
        LiveStreamMonitor.getInstance();
    }

    public static void startPlayingAudienceStream(int streamIndex) {
        LiveStreamMonitor.getInstance();
    }

    /**
     * The three stop variants pass the stream index to the same reportCounter call, so the facade
     * receives identical input from each.
     */
    public static void stopVideoPlayingStream(int streamIndex) {
        LiveStreamFacade.reportCounter(streamIndex);
    }

    public static void stopSurfacePlayingStream(int streamIndex) {
        LiveStreamFacade.reportCounter(streamIndex);
    }

    public static void stopPlayingStream(int streamIndex) {
        LiveStreamFacade.reportCounter(streamIndex);
    }

    /**
     * Forwards publish samples without the AgentConfig gate that the capitalized quality callbacks
     * check.
     */
    public static void onPublishQualityUpdate(int type, String streamId, int arg1, int arg2) {
        LiveStreamFacade.reportSample(type, streamId, arg1, arg2);
    }

    public static void onPlayQualityUpdate(int type, String streamId, int arg1, int arg2) {
        LiveStreamFacade.reportSampleWithKey(type, streamId, arg1, arg2);
    }

    public static void pausePublishing(boolean paused) {
        LiveStreamFacade.setReportEnabled(paused);
    }

    public static void onRoomDisconnect(int errorCode, String unused) {
        LiveStreamMonitor.getInstance().reportErrorCode(errorCode);
    }

    public static void onNetStatusUpdate(int status, int arg1, int arg2, int arg3) {
        LiveStreamFacade.reportLatency(status, arg1, arg2, arg3);
    }

    public static void onNetDisconnect() {
        LiveStreamFacade.resetReporter();
    }
}
