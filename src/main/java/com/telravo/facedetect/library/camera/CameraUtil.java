package com.telravo.facedetect.library.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Preview size and display orientation of the camera.
 */
public class CameraUtil {

    /**
     * The supported size closest in area to width x height (either way round), preferring the
     * same aspect ratio.
     */
    public static Camera.Size getPropPreviewSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long want = (long) width * height;
        // The long side over the short side, so it does not depend on orientation and is at least
        // 1.
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        double bestScore = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            float r = (float) Math.max(s.width, s.height) / Math.min(s.width, s.height);
            // A ratio mismatch adds the whole wanted area. For 1920x1080 (2073600), 1280x720
            // scores 1152000, while 1920x1440 scores 691200 + 2073600.
            double score = Math.abs((long) s.width * s.height - want) + (Math.abs(r - ratio) > 0.01f ? want : 0);
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        // Null for an empty list.
        return best;
    }

    /**
     * The angle for Camera.setDisplayOrientation so that the preview is upright on the screen
     * (mirrored for a front camera).
     */
    public static int getCameraDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the angle is negated: orientation 270 at rotation
            // 0 gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 at rotation 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
