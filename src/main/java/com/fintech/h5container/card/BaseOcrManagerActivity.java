/*
 * Abstract base for card-capture camera screens. process() runs the subclass's view setup,
 * initializes the CameraManager singleton with the application object, and then calls the
 * initCameraView hook, which does nothing by default. Subclasses provide initView,
 * setCameraPhotoSize and onCaptureResult. The crop rectangle, capture flag, store path, card type,
 * front-camera flag and SurfaceView are kept in fields with getters and setters. onPause stops the
 * preview and releases the camera while holding a lock on the CameraManager instance.
 */
package com.fintech.h5container.card;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.fetchface.camera.CameraManager;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.view.IndexedLinearLayout;

public abstract class BaseOcrManagerActivity extends BaseActivity implements SurfaceHolder.Callback {
    public static final int DECODE_SUCCESS = 0;
    protected BaseOcrManagerActivity mContext;
    /**
     * x, y, cropWidth and cropHeight hold the crop rectangle; all start at 0 until a subclass or
     * caller sets them.
     */
    protected int x = 0;
    protected int y = 0;
    protected int cropWidth = 0;
    protected int cropHeight = 0;
    protected boolean isNeedCapture = false;
    /**
     * Starts as an empty string, so getPath returns "" until setPath is called.
     */
    private String storePath = "";
    protected boolean isFrontCamera = false;
    private IndexedLinearLayout mCropLayout;
    private String mCardType;
    private boolean hasSurface;
    private SurfaceView mSurfaceView;
    /**
     * Toggle state read and flipped by light(); it starts true.
     */
    boolean flag = true;

    protected abstract void initView();

    public void initCameraView() {

    }

    protected abstract void setCameraPhotoSize();

    @Override
    protected void process(Bundle savedInstanceState) {
        // Keeps a self-reference typed as this class for subclasses to use.
        mContext = this;
        initView();
        initCameraManager();
        hasSurface = false;
        setNeedLock(false);
        // Called after CameraManager.init, so an override can use the already initialized manager.
        initCameraView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Locking on the singleton serializes stop and release with any other code that
        // synchronizes on the same instance; the preview is stopped before the camera is released.
        synchronized (CameraManager.getInstance()) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().release();
        }
    }

    private void initCameraManager() {
        CameraManager.init(getApplication());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recorded so the activity knows the preview surface is gone.
        hasSurface = false;
        LogUtil.debug("surfaceDestroyed", "surfaceDestroyed");
    }

    public abstract void onCaptureResult();

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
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

    public boolean isNeedCapture() {
        return isNeedCapture;
    }

    public void setNeedCapture(boolean needCapture) {
        isNeedCapture = needCapture;
    }

    public String getPath() {
        return storePath;
    }

    public void setPath(String path) {
        this.storePath = path;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    /**
     * Alternates on each call: flag starts true, so the first call clears it and calls closeLight,
     * the second sets it and calls openLight, and so on.
     */
    protected void light() {
        if (flag) {
            flag = false;
            LogUtil.debug("sdh", "light: ===" + flag);
            CameraManager.getInstance().closeLight();
        } else {
            flag = true;
            CameraManager.getInstance().openLight();
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
    }
}
