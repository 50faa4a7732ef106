package com.telravo.intelligentcertify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evvino.factoring.R;
import com.telravo.facedetect.library.camera.CameraFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import pingan.ai.paverify.vertify.PFaceDetector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.telravo.intelligentcertify")
public class FaceDetectActivityTest {

    @Test
    public void blinkFromPaPluginEndsWithTheImage() throws Exception {
        // This must run before the activity is built, or no front camera is found when the preview
        // opens.
        CameraFeed.installFrontCamera();
        // As PaPlugin.detectFace starts it (request 5): one blink, no clock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity.class)
                .putIntegerArrayListExtra("userMotions", new ArrayList<>(Arrays.asList(2000)))
                .putExtra("isClock", false).putExtra("isWord", true).putExtra("isVoice", true).putExtra("isGif", true);
        final FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frame_view);
        // The preview SurfaceView is the first child of frame_view.
        CameraFeed camera = CameraFeed.of((SurfaceView) frame.getChildAt(0));

        PFaceDetector.Scene face = CameraFeed.face();
        // Open eyes come first so that the closed frames after them read as a blink.
        camera.show(face, 40);
        PFaceDetector.Scene closed = CameraFeed.face();
        closed.eyes = new float[]{-2f, 0f, 0f};
        // Within 40 closed-eye frames the blink must be seen and the activity finishing.
        assertTrue(camera.show(closed, 40, activity::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The captured image comes back as a non-empty string extra.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("Image").length() > 0);
    }
}
