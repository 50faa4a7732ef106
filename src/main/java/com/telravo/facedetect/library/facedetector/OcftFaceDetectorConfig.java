/*
 * Holds the action indices attached to detection results and the tunable thresholds that
 * OcftFaceDetector copies into LiveFaceConfig in its constructor; the thresholds are mutable
 * statics, so a change made before a detector is built is used by that detector.
 */
package com.telravo.facedetect.library.facedetector;

/**
 * ocft face detector config
 */
public class OcftFaceDetectorConfig {
    /**
     * Result indices for each action; MOTION_NORMAL_FACE -1 marks the final face frame added on
     * completion.
     */
    public static final int MOTION_EYE = 0;
    public static final int MOTION_MOUTH = 1;
    public static final int MOTION_HEAD = 2;
    public static final int MOTION_RIGHT_HEAD = 4;
    public static final int MOTION_LEFT_HEAD = 3;
    public static final int MOTION_NORMAL_FACE = -1;

    /**
     * Model choice constants; initDetector uses LiveFaceConfig's own 900K constant instead of
     * reading these.
     */
    public static int LIVE_MODEL_2M = 1;
    public static int LIVE_MODEL_900K = 2;
    public static float ACE_ALIVE = 0.5f;
    public static float ACE_EYE_CONFIDENCE = 3f;
    public static float ACE_EYE_OPEN = -1.2f;
    public static float ACE_EYE_CLOSE = 0f;
    public static float THRESHOLD_HEAD_LEFT = -20f;
    public static float THRESHOLD_HEAD_RIGHT = 20f;
    public static float ACE_MOUTH_OPEN = 1.7f;
    public static float ACE_MOUTH_CLOSE = -1f;
    public static float ACE_MOUTH_CONFIDENCE = -0.6f;
    public static float ACE_YRP = 18f;
    public static float ACE_DARKNESS = 45f;
    public static float ACE_BRIGHTNESS = 220f;
    public static float ACE_FUZZY = 15f;
    public static float ACE_SCREEN_RATIO_FAR = 0.2f;
    public static float ACE_SCREEN_RATIO_NEAR = 0.5f;
    // face and certificate recognize threshold
    public static float THRESHOLD_RECOGNIZE = 0.45f;
    public static float THRESHOLD_COVERED_EYE = -0.97f;
}
