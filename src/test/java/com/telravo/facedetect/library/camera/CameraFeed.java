package com.telravo.facedetect.library.camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowCamera;

import java.util.function.BooleanSupplier;

import pingan.ai.paverify.vertify.PFaceDetector;

/** Test helper: a front camera whose preview frames show a scripted face to the detector. */
public final class CameraFeed {
    /**
     * 640 × 480 × 1.5 = 460,800 bytes, the size of one NV21 preview frame at 640×480.
     */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];
    private final Camera.PreviewCallback camera;

    private CameraFeed(Camera.PreviewCallback camera) {
        this.camera = camera;
    }

    public static void installFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The camera behind a preview view, as registered on its holder. */
    public static CameraFeed of(SurfaceView preview) {
        // Takes the first callback on the holder to be the preview callback. Any other object
        // there throws ClassCastException.
        return new CameraFeed((Camera.PreviewCallback) shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next());
    }

    /** A steady, live, frontal face in the middle of the frame, eyes and mouth open-ish. */
    public static PFaceDetector.Scene face() {
        PFaceDetector.Scene s = new PFaceDetector.Scene();
        s.faceNum = 1;
        s.left = 200;
        s.top = 100;
        s.right = 400;
        s.bottom = 300;
        s.eyeDist = 60;
        s.live = 0.9f;
        s.eyes = new float[]{1f, 0f, 0f};
        return s;
    }

    /** Shows the scene frame by frame until done holds (true) or maxFrames pass (false). */
    public boolean show(PFaceDetector.Scene scene, int maxFrames, BooleanSupplier done) throws InterruptedException {
        // The scene is static and shared, so it is set before any frame is delivered.
        PFaceDetector.scene = scene;
        for (int i = 0; i < maxFrames; i++) {
            camera.onPreviewFrame(FRAME, null);
            // The sleep lets background work on each frame go on. Idling the main looper then runs
            // what it posted.
            Thread.sleep(4);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public void show(PFaceDetector.Scene scene, int frames) throws InterruptedException {
        show(scene, frames, () -> false);
    }
}
