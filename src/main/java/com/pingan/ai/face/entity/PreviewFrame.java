package com.pingan.ai.face.entity;

/**
 * A camera preview frame (NV21) waiting in the detector's queue.
 */
public class PreviewFrame {
    private final byte[] data;
    private final int cameraMode;
    private final int cameraOri;
    private final int width;
    private final int height;

    public PreviewFrame(byte[] data, int cameraMode, int cameraOri, int width, int height) {
        // The array is kept as given, not copied. The caller must not reuse the buffer while the
        // frame waits in the queue.
        this.data = data;
        this.cameraMode = cameraMode;
        this.cameraOri = cameraOri;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getCameraOri() {
        return cameraOri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
