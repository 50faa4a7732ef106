package com.fintech.h5container.fetchface.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens, previews and releases the device camera for the capture screens.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * Created eagerly and shared by every screen, so there is only ever one camera handle. Opening
     * a facing through openFacing releases whatever another screen held.
     */
    private static final CameraManager INSTANCE = new CameraManager();

    private Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity.
        INSTANCE.context = context.getApplicationContext();
    }

    public static CameraManager get() {
        return INSTANCE;
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Opens the back camera and shows its preview on the holder's surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Keeps a camera that is already open, whichever way it faces, and points its preview at
        // the holder.
        openCamera();
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        release();
    }

    /** Opens the back camera if none is open. */
    public synchronized void openCamera() {
        if (camera == null) {
            camera = Camera.open(findCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        }
        if (camera == null) {
            throw new RuntimeException("no camera");
        }
    }

    public synchronized void setFrontPreview(SurfaceTexture texture) throws IOException {
        openFacing(Camera.CameraInfo.CAMERA_FACING_FRONT, texture);
    }

    public synchronized void setBackPreview(SurfaceTexture texture) throws IOException {
        openFacing(Camera.CameraInfo.CAMERA_FACING_BACK, texture);
    }

    private void openFacing(int facing, SurfaceTexture texture) throws IOException {
        // Releases first. If the new camera then fails to open, camera is already null, not the
        // old one.
        release();
        camera = Camera.open(findCamera(facing));
        if (camera == null) {
            throw new IOException("camera " + facing + " not available");
        }
        camera.setPreviewTexture(texture);
    }

    /**
     * Returns the first camera facing the asked way. With none, it falls back to id 0, so asking
     * for the front camera on a back-only device opens the back one.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** The preview size in the camera's own (landscape) orientation. */
    public synchronized Point getPreviewSize() {
        // Needs an open camera, or this throws a NullPointerException.
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        // The previewing flag keeps start and stop from running twice. It is cleared even when
        // there is no camera.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // A newly opened camera starts without a preview, so the flag is reset here.
        previewing = false;
    }

    public void openLight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Aliases of openLight and closeLight.
     */
    public void turnOnFlash() {
        openLight();
    }

    public void turnOffFlash() {
        closeLight();
    }

    /**
     * Does nothing when no camera is open. Camera.setParameters throws a RuntimeException if the
     * device rejects the flash mode.
     */
    private synchronized void setFlash(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
