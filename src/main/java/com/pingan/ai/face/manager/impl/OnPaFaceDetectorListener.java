package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

/**
 * Results of LiveFaceDetector, delivered on the thread that started it.
 */
public interface OnPaFaceDetectorListener {
    /** 1022: all motions done; the frame is the sharpest live face. */
    void onDetectComplete(int code, PaFaceDetectFrame frame);

    void onDetectFaceInfo(int frameId, PaFaceDetectFrame frame);

    /** One motion (2000-2040) done, with the frame it was seen in. */
    void onDetectMotionDone(int motion, PaFaceDetectFrame frame);

    /** The motion (2000-2040) now asked for. */
    void onDetectMotionType(int motion);

    /** A tip code 1001-1018. */
    void onDetectTips(int tip);
}
