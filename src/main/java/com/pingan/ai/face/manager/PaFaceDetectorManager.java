package com.pingan.ai.face.manager;

import android.content.Context;

import com.pingan.ai.face.detect.LiveFaceDetector;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.face.utils.PaFaceLogger;

import java.util.List;

/**
 * The face SDK's entry: hands each call on to the LiveFaceDetector singleton.
 */
public class PaFaceDetectorManager {

    private static final PaFaceDetectorManager INSTANCE = new PaFaceDetectorManager();

    /**
     * Every manager call goes to this one shared detector, taken when the manager is created.
     */
    private final LiveFaceDetector detector = LiveFaceDetector.getInstance();

    public static PaFaceDetectorManager getInstance() {
        return INSTANCE;
    }

    public boolean initFaceDetector(Context context) {
        return detector.initFaceDetector(context);
    }

    public void setIsDetectAlive(boolean isAlive) {
        detector.setIsDetectAlive(isAlive);
    }

    public void setLiveModel(int model) {
        detector.setLiveModel(model);
    }

    public void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
        detector.setListener(listener);
    }

    public void setLoggerEnable(boolean enable) {
        // A process-wide switch that turns logging on or off for the whole face SDK, not per
        // detector.
        PaFaceLogger.setEnable(enable);
    }

    public void setMotions(List<Integer> motions) {
        detector.setMotions(motions);
    }

    public void startFaceDetect() {
        detector.start();
    }

    public void detectPreviewFrame(int frameId, byte[] data, int mode, int ori, int width, int height) {
        // The data array is passed through as given.
        detector.pushFrame(frameId, data, mode, ori, width, height);
    }

    public void stopFaceDetect() {
        detector.stopDetect();
    }

    public void relase() {
        detector.deInit();
    }
}
