package com.pingan.ai.face.config;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectorConfig;

/**
 * The liveness thresholds and model ids; the same settings as OcftFaceDetectorConfig, whose
 * static fields these are.
 */
public class LiveFaceConfig extends OcftFaceDetectorConfig {
}
