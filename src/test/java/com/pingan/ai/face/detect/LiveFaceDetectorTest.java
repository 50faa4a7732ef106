package com.pingan.ai.face.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.telravo.facedetect.library.camera.CameraFeed;
import com.telravo.facedetect.library.facedetector.OcftFaceDetector;
import com.telravo.facedetect.library.facedetector.OcftFaceDetectorConfig;
import com.telravo.facedetect.library.facedetector.listener.OcftFaceDetectorResult;
import com.telravo.facedetect.library.facedetector.listener.OnOcftFaceDetectorListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pingan.ai.paverify.vertify.PFaceDetector.Scene;

/** LiveFaceDetector's rules, driven through OcftFaceDetector as both face screens drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveFaceDetectorTest {
    private final List<Integer> tips = new ArrayList<>();
    private final List<Integer> motions = new ArrayList<>();
    private int restarts;
    /**
     * Stays null until onDetectComplete, which the tests use as their end condition.
     */
    private ArrayList<OcftFaceDetectorResult> results;
    private OcftFaceDetector detector;
    private CameraFeed camera;

    private final OnOcftFaceDetectorListener listener = new OnOcftFaceDetectorListener() {
        @Override public void onDetectTips(int tip) { tips.add(tip); }
        @Override public void onDetectMotionType(int motion) { motions.add(motion); }
        @Override public void onDetectComplete(ArrayList<OcftFaceDetectorResult> r) { results = r; }
        @Override public void onRestartDetect() { restarts++; }
        @Override public void onDetectStartFail(int failType) { }
    };

    @Before
    public void setUp() {
        // The front camera is installed before the detector is built.
        CameraFeed.installFrontCamera();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        detector = new OcftFaceDetector(activity, listener);
    }

    @After
    public void tearDown() {
        detector.stop();
        detector.destroy();
    }

    private void start(Integer... motionList) {
        detector.start(new ArrayList<>(Arrays.asList(motionList)));
        // The feed is taken from the detector's surface after start.
        camera = CameraFeed.of(detector.getSurfaceView());
    }

    private static Scene eyes(float score) {
        Scene s = CameraFeed.face();
        s.eyes = new float[]{score, 0f, 0f};
        return s;
    }

    private static Scene mouth(float score) {
        Scene s = CameraFeed.face();
        s.mouth = new float[]{score, 0f, 0f};
        return s;
    }

    /**
     * Only the latest prompt counts, so an earlier prompt for the same motion can't satisfy it.
     */
    private boolean asked(int motion) {
        return !motions.isEmpty() && motions.get(motions.size() - 1) == motion;
    }

    @Test
    public void motionsRunInOrderWithTipsAndEndWithTheBestFrame() throws Exception {
        // Motions are prompted in list order: 2010 first, then 2000.
        start(2010, 2000);
        // 60 plain-face frames before the first prompt appears.
        assertTrue(camera.show(CameraFeed.face(), 60, () -> asked(2010)));
        // Too far away: the tip reaches the screen, the run goes on.
        Scene far = CameraFeed.face();
        far.right = 300;
        assertTrue(camera.show(far, 300, () -> tips.contains(1014)));
        // A blink while the mouth is asked for does not count.
        camera.show(eyes(-2f), 10);
        camera.show(eyes(1f), 10);
        assertTrue(asked(2010));
        camera.show(mouth(2f), 10);
        // A mouth frame at 2 then at -2 moves the run on to 2000.
        assertTrue(camera.show(mouth(-2f), 40, () -> asked(2000)));
        camera.show(eyes(1f), 10);
        // Open then closed eyes completes the last motion.
        assertTrue(camera.show(eyes(-2f), 40, () -> results != null));

        // One result per motion in run order, then the best plain-face frame.
        assertEquals(3, results.size());
        assertEquals(OcftFaceDetectorConfig.MOTION_MOUTH, results.get(0).motionType);
        assertEquals(OcftFaceDetectorConfig.MOTION_EYE, results.get(1).motionType);
        OcftFaceDetectorResult best = results.get(2);
        assertEquals(OcftFaceDetectorConfig.MOTION_NORMAL_FACE, best.motionType);
        assertEquals(200, best.rectW);
        assertTrue(best.liveScore > 0.5f);
        assertNotNull(best.orignalBitmap);
        assertEquals(480, best.orignalBitmap.getWidth());
    }

    @Test
    public void losingTheFaceMidBlinkRestartsFromAFreshFace() throws Exception {
        start(2000);
        assertTrue(camera.show(eyes(1f), 60, () -> asked(2000)));
        // An empty scene has no face; the run restarts once enough such frames pass.
        assertTrue(camera.show(new Scene(), 300, () -> restarts > 0));
        // Cleared so asked() sees only prompts made after the restart.
        motions.clear();
        // Back in view: the face is checked again, and the earlier open eyes no longer count.
        assertTrue(camera.show(eyes(-2f), 60, () -> asked(2000)));
        camera.show(eyes(-2f), 20);
        // Closed eyes alone don't finish; the open eyes from before the loss no longer count.
        assertNull(results);
        camera.show(eyes(1f), 10);
        assertTrue(camera.show(eyes(-2f), 40, () -> results != null));
    }

    @Test
    public void aFaceThatIsNotLiveGetsNoMotion() throws Exception {
        start(2000);
        Scene photo = eyes(1f);
        // At 0.3 no prompt comes in 80 frames; the same face at its default live score gets one.
        photo.live = 0.3f;
        camera.show(photo, 80);
        assertFalse(motions.contains(2000));
        assertTrue(camera.show(eyes(1f), 60, () -> asked(2000)));
    }

    @Test
    public void anotherPersonsBlinkIsRejected() throws Exception {
        start(2000);
        assertTrue(camera.show(eyes(1f), 60, () -> asked(2000)));
        Scene other = eyes(-2f);
        // A feature vector other than the checked face's, so this closed-eye frame is not counted.
        other.feature = new float[]{0f, 1f, 0f, 0f};
        camera.show(other, 20);
        assertNull(results);
        // The first person's open then closed eyes still complete the run afterwards.
        camera.show(eyes(1f), 10);
        assertTrue(camera.show(eyes(-2f), 40, () -> results != null));
    }
}
