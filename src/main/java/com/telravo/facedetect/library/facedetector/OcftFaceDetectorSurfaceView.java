/*
 * A plain SurfaceView subtype that gives the camera preview a public type clients can place in
 * their layouts.
 */
package com.telravo.facedetect.library.facedetector;

import android.content.Context;
import android.view.SurfaceView;

/**
 * ocft face detect surfaceview
 */

public class OcftFaceDetectorSurfaceView extends SurfaceView {
    public OcftFaceDetectorSurfaceView(Context context) {
        super(context);
    }
}
