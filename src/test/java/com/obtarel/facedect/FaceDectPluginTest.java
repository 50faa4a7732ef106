package com.obtarel.facedect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evvino.factoring.R;
import com.telravo.facedetect.library.camera.CameraFeed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pingan.ai.paverify.vertify.PFaceDetector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.obtarel.facedect")
public class FaceDectPluginTest {
    private final List<Object> results = new ArrayList<>();
    private final List<ActivityController<FaceDetectActivity>> screens = new ArrayList<>();
    private Activity page;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        PFaceDetector.scene = new PFaceDetector.Scene();
    }

    /** As JsApi.faceDetect calls it; returns the face screen it opened, or null. */
    private FaceDetectActivity faceDetect() throws Exception {
        FaceDectPlugin.excute(page, new JSONObject().put("action", "facedect"), results::add);
        Intent started = shadowOf(page).getNextStartedActivity();
        if (started == null || started.getComponent() == null
                || !FaceDetectActivity.class.getName().equals(started.getComponent().getClassName())) {
            return null;
        }
        screens.add(Robolectric.buildActivity(FaceDetectActivity.class, started).setup());
        return screens.get(screens.size() - 1).get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<FaceDetectActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void asksForPermissionsThenBlinkSendsTheImage() throws Exception {
        assertNull(faceDetect());
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);

        grant();
        CameraFeed.installFrontCamera();
        FaceDetectActivity screen = faceDetect();
        CameraFeed camera = CameraFeed.of((SurfaceView) ((FrameLayout) screen.findViewById(R.id.frame_view)).getChildAt(0));
        camera.show(CameraFeed.face(), 40);
        PFaceDetector.Scene closed = CameraFeed.face();
        closed.eyes = new float[]{-2f, 0f, 0f};
        assertTrue(camera.show(closed, 40, screen::isFinishing));
        assertEquals(1, results.size());
        assertTrue(((String) results.get(0)).length() > 0);
    }

    @Test
    public void noBlinkWithinTwentySecondsTimesOut() throws Exception {
        grant();
        CameraFeed.installFrontCamera();
        FaceDetectActivity screen = faceDetect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("检测超时", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraThatDoesNotOpenReportsFail() throws Exception {
        grant();
        // The camera service knows one camera but can't describe it: openCamera fails.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        faceDetect();
        assertEquals("fail", results.get(0));
    }

    /** A camera that previews at 15 fps only and rejects other rates, as some devices do. */
    @Implements(Camera.class)
    public static class FifteenFpsCamera extends ShadowCamera {
        static FifteenFpsCamera last;
        private boolean fresh = true;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            if (fresh) {
                params.set("preview-frame-rate-values", "15");
                params.setPreviewFrameRate(15);
                fresh = false;
            }
            return params;
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            last = this;
            if (!params.getSupportedPreviewFrameRates().contains(params.getPreviewFrameRate())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }
    }

    @Test
    @Config(shadows = FifteenFpsCamera.class)
    public void cameraThatRejectsThePreviewRateReportsFailAndIsReleased() throws Exception {
        grant();
        CameraFeed.installFrontCamera();
        faceDetect();
        assertEquals("fail", results.get(0));
        assertTrue(FifteenFpsCamera.last.isReleased());
    }

    @Test
    public void noFrontCameraAmongSeveralReportsFail() throws Exception {
        grant();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, back);
        faceDetect();
        assertEquals("fail", results.get(0));
    }
}
