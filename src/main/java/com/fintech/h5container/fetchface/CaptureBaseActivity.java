package com.fintech.h5container.fetchface;

import com.fintech.h5container.activity.BaseCommonActivity;

/**
 * Base of the capture screens: where the picture goes, which camera, and the crop rectangle.
 */
public abstract class CaptureBaseActivity extends BaseCommonActivity {
    /**
     * Every field starts at Java's default (null, false, 0) and is changed only by its setter.
     * Nothing here checks the values.
     */
    private String path;
    private boolean frontCamera;
    private boolean needCapture;
    /**
     * x, y, cropWidth and cropHeight together give one crop rectangle. A zero or negative size is
     * not rejected here.
     */
    private int x;
    private int y;
    private int cropWidth;
    private int cropHeight;

    /** Called once the picture is stored; returns the result to the caller. */
    public abstract void onCaptureResult();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isNeedCapture() {
        return needCapture;
    }

    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }
}
