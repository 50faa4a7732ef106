package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.card.OcrCardActivity;
import com.fintech.h5container.fetchface.OcrPhotoActivity;
import com.fintech.h5container.fetchface.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** The capture screens the camera plugin opens hand their picture back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureScreensTest {
    private ContainerActivity container;
    private Pages.Bridge page;

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the device's card storage, which the screens check before saving
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2^19 of 2^20 blocks are free, so the screens' free-space check before saving passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        container = Pages.open(new InitEntity()).get();
        page = new Pages.Bridge(container);
    }

    /** Presses the shutter; the camera delivers a JPEG. */
    private static void press(Activity screen) {
        // The click must come first: it makes the screen take a picture, which sets the JPEG
        // callback read below. Without it, that callback is absent.
        screen.findViewById(R.id.caputureBtn).performClick();
        Camera camera = CameraManager.get().getCamera();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 640×480 JPEG at quality 90, so decoding and cropping work on valid data.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ReflectionHelpers.<Camera.PictureCallback>getField(camera, "mJpegCallback").onPictureTaken(jpeg.toByteArray(), camera);
    }

    /** Presses the shutter and waits for the screen to close. */
    private static void shoot(Activity screen) throws Exception {
        press(screen);
        // Waits at most 50 × 100 ms = 5 s. A timeout does not fail here; the result code check
        // that follows catches it.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen's result goes back to the container as Android would deliver it. */
    private String returnToPage(ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Hands the screen's result to the container, as onActivityResult would.
        shadowOf(container).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        String replies = "";
        // Replies come from the plugin's worker thread and may be spread over several polls, so
        // they are joined. The wait for one carrying the image is up to 5 s.
        for (int i = 0; i < 50 && !replies.contains("base64Img"); i++) {
            Thread.sleep(100);
            replies += page.replies();
        }
        return replies;
    }

    @Test
    public void cardScreenReturnsTheCroppedCardToThePlugin() throws Exception {
        // The first argument, 300, comes back as card_size.
        page.exec("YYSCameraPlugin", "fetchCard", "[\"300\",\"null\",\"null\",\"#FF0000\",\"null\"]");
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        // fetchCard uses request code 40; fetchFace uses 10.
        assertEquals(40, started.requestCode);
        OcrCardActivity screen = Robolectric.buildActivity(OcrCardActivity.class, started.intent).setup().get();
        // The surface callback is called by hand, so the preview is running before the shutter is
        // pressed.
        screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.capture_preview)).getHolder());

        shoot(screen);
        String path = shadowOf(screen).getResultIntent().getStringExtra("card_path");
        assertEquals(300, shadowOf(screen).getResultIntent().getIntExtra("card_size", 0));
        String replies = returnToPage(started, screen);
        assertTrue(replies, replies.contains("S01 " + page.lastId) && replies.contains("base64Img"));
        // the plugin's worker thread deletes the card just after it has replied
        for (int i = 0; i < 50 && new java.io.File(path).exists(); i++) Thread.sleep(100);
        assertTrue(path, !new java.io.File(path).exists());
    }

    @Test
    public void faceScreenReturnsThePhotoToThePlugin() throws Exception {
        page.exec("YYSCameraPlugin", "fetchFace", "[]");
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        OcrPhotoActivity screen = Robolectric.buildActivity(OcrPhotoActivity.class, started.intent).setup().get();
        TextureView preview = screen.findViewById(R.id.capture_preview);
        // Likewise, the texture surface is made available by hand, at 320×470.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);

        shoot(screen);
        String replies = returnToPage(started, screen);
        assertTrue(replies, replies.contains("S01 " + page.lastId) && replies.contains("base64Img"));
    }

    @Test
    public void faceScreenDropsAShotDecodedAfterItPaused() throws Exception {
        // Holds the screen's decode task until runAll, so the decode can only finish after the
        // pause.
        PausedExecutorService decoder = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        page.exec("YYSCameraPlugin", "fetchFace", "[]");
        ActivityController<OcrPhotoActivity> screen = Robolectric.buildActivity(OcrPhotoActivity.class,
                shadowOf(container).getNextStartedActivityForResult().intent).setup();
        TextureView preview = screen.get().findViewById(R.id.capture_preview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);

        press(screen.get());
        // The pause must come before runAll. Otherwise the shot is accepted, as in the test above.
        screen.pause();
        decoder.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The dropped shot leaves the shutter usable and the screen open.
        assertTrue(screen.get().findViewById(R.id.caputureBtn).isClickable());
        assertFalse(screen.get().isFinishing());
    }
}
