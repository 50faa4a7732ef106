package com.pingan.ai.face.utils;

import android.content.Context;

/**
 * Helpers of the detector: where the engine finds its model, and how a camera frame is turned.
 */
public class DetectUtils {

    /**
     * The folder the face engine reads its model files from.
     */
    public static String getModelPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Clockwise rotation in degrees that makes a frame upright, from the camera's display
     * orientation; the front camera's (mode 1) display orientation is mirrored.
     */
    public static int getOrientation(int cameraMode, int cameraOri) {
        // Front 90 gives 270, front 0 gives 0, back 450 gives 90. Java's % keeps the sign, so a
        // negative input stays negative.
        return cameraMode == 1 ? (360 - cameraOri) % 360 : cameraOri % 360;
    }
}
