package com.gallarix.auditsdk.feature.config;

/**
 * Video options handed to the video SDK before a session. With applyParam 0 the SDK keeps its
 * own bitrate, quality, frame rate and size.
 */
public class VideoConfig {
    /**
     * When this is nonzero, the SDK takes the bitrate, quality and frame rate set below instead of
     * its own.
     */
    public int applyParam = 0;
    public int bitrate = 150000;
    public int quality = 3;
    public int fps = 15;
    public int preset = 3;
    public int p2pPolicy = 1;
    public int videoOverlay = 1;
    public int echoControl = 1;
    public int hardwareCodec = 0;
    public int rotateMode = 0;
    public int fixColorDeform = 0;
    public int videoShowDriver = 0;
    public int autoRotation = 1;
}
