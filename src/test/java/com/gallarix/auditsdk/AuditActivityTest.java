package com.gallarix.auditsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.gallarix.auditsdk.feature.DialogFrag;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import localserver.IobsStorageServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The interview screen as YZTMicroPlugin opens it, against the back-end, video and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AuditRun run;
    private ActivityController<AuditActivity> screen;

    /**
     * Every test must assign run, since this method stops its server unconditionally.
     */
    @After
    public void tearDown() {
        if (screen != null) {
            screen.destroy(); // stops the question poller and the video session
        }
        run.server.stop();
        // AuditSdk is a singleton, so mock UI is switched off here to stop it leaking into the
        // next test.
        AuditSdk.get().setMockUI(false);
    }

    private static JSONObject h5Json() throws Exception {
        // This is the base page JSON. Tests override single keys, for example gpsSwitch "off" to
        // skip locating.
        return new JSONObject().put("auditNo", "a-1").put("mobileNo", "13800000000").put("roomId", "room-1")
                .put("qaMode", 0).put("autoRead", 2).put("gpsSwitch", "on").put("callType", "1");
    }

    private ActivityController<AuditActivity> open(JSONObject h5Json) {
        Intent intent = new Intent(app, AuditActivity.class).putExtra("h5Json", h5Json.toString());
        // setup() takes the screen through create, start and resume, so its startup work has begun
        // when this returns.
        return screen = Robolectric.buildActivity(AuditActivity.class, intent).setup();
    }

    private void locationOn(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time, not zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theInterviewLocatesJoinsTheAgentAsksRatesAndEndsWithCode000() throws Exception {
        run = new AuditRun();
        run.start(AuditRun.API_KEY, AuditRun.AUTH);
        locationOn(31.2, 121.5);
        // The agent joins before the screen opens, so the screen finds someone in room-1. Without
        // this the screen ends with code 100.
        AnyChatCoreSDK.remoteEnter("room-1", 7);
        AuditActivity audit = open(h5Json()).get();

        // The location push is already recorded once the video call is requested, so its body can
        // be read right after.
        AuditRun.await(() -> !run.server.requests("GET /f2f/sdk/audit/call/video").isEmpty());
        JSONObject located = new JSONObject(run.server.bodies.get("POST /f2f/sdk/audit/push/location"));
        assertEquals("31.2", located.getString("latitude"));
        assertEquals("a-1", located.getString("auditNo"));
        assertEquals(View.GONE, audit.findViewById(R.id.interView_waiting).getVisibility());

        run.server.ask(new JSONObject().put("code", "q1").put("sn", 2).put("qaStatus", "0")
                .put("question", "请问您的姓名？").put("timestamp", "1"));
        AuditRun.await(() -> text(audit, R.id.tv_smartqa_tts).length() > 0);
        assertEquals("请问您的姓名？", text(audit, R.id.tv_smartqa_tts));
        assertEquals(View.VISIBLE, audit.findViewById(R.id.rl_quest_answer).getVisibility());

        AnyChatCoreSDK.remoteText(7, "{\"type\":\"network\",\"data\":{\"packetLossRate\":10}}");
        AnyChatCoreSDK.remoteText(7, "{\"type\":\"location\",\"data\":{\"request\":true}}");
        // Two pushes: one on start, one for the agent's request. The ack is sent back over the
        // video channel.
        AuditRun.await(() -> run.server.requests("POST /f2f/sdk/audit/push/location").size() == 2);
        assertEquals("网络一般", text(audit, R.id.network_status));
        assertTrue(AnyChatCoreSDK.sentTexts().contains("{\"data\":{\"ack\":true},\"type\":\"location\"}"));

        AnyChatCoreSDK.remoteLeave("room-1", 7);
        AuditRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.pa_star_view)).getChildAt(3).performClick();
        rating.findViewById(R.id.text_confirm).performClick();
        AuditRun.await(audit::isFinishing);
        assertTrue(run.server.bodies.get("POST /f2f/audit/feedback").contains("feedBackScore=4"));
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        assertEquals("000", shadowOf(audit).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void withNoAgentInTheRoomTheScreenEndsWithCode100() throws Exception {
        run = new AuditRun();
        run.start(AuditRun.API_KEY, AuditRun.AUTH);
        // No agent has entered since AnyChatCoreSDK.reset(). With locating off, the screen goes
        // straight to the notice tagged "106".
        AuditActivity audit = open(h5Json().put("gpsSwitch", "off")).get();
        AuditRun.await(() -> audit.getSupportFragmentManager().findFragmentByTag("106") != null);
        DialogFrag notice = (DialogFrag) audit.getSupportFragmentManager().findFragmentByTag("106");
        ((AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audit.isFinishing());
        assertEquals("100", shadowOf(audit).getResultIntent().getStringExtra("code"));
        // With no agent, the video call is never requested.
        assertTrue(run.server.requests("GET /f2f/sdk/audit/call/video").isEmpty());
    }

    @Test
    public void withLocationOffTheScreenSendsToSettingsAndOnReturnUploadsTheFix() throws Exception {
        // This uses the system location provider instead of the default BAIDU.
        run = new AuditRun(LocProviderType.SYSTEM);
        run.start(AuditRun.API_KEY, AuditRun.AUTH);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the screen asks for location to be turned on before anything
        // else. So no location push may happen yet.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open(h5Json());

        Dialog askForLocation = ShadowDialog.getLatestDialog();
        assertEquals("请打开定位开关后再进行视频审核", ((TextView) askForLocation.findViewById(R.id.title_finish)).getText());
        askForLocation.findViewById(R.id.ok_finish).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(run.server.requests("POST /f2f/sdk/audit/push/location").isEmpty());

        locationOn(22.5, 114.1);
        // Coming back from settings must re-check the providers and upload the new fix.
        screen.pause().stop().restart().start().resume();
        AuditRun.await(() -> run.server.bodies.containsKey("POST /f2f/sdk/audit/push/location"));
        JSONObject located = new JSONObject(run.server.bodies.get("POST /f2f/sdk/audit/push/location"));
        // the system's WGS-84 fix goes up shifted to GCJ-02, a few hundred metres off
        assertEquals(22.5, located.getDouble("latitude"), 0.01);
        assertEquals(114.1, located.getDouble("longitude"), 0.01);
        // Inside 0.01 of the input but not equal to it, which shows the shift was applied.
        assertTrue(located.getDouble("latitude") != 22.5);
    }

    /** The device's pictures: one photo in bucket b1, as MediaStore lists it. */
    public static class Pictures extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 1L; break;
                    case MediaStore.Images.Media.DATA: row[i] = path; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = "b1"; break;
                    // Any other requested column, such as a bucket name, reads "Camera".
                    default: row[i] = "Camera";
                }
            }
            if (args == null || "b1".equals(args[0])) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The page over the screen's content (the picker pages), once laid out. */
    private static ViewGroup page(AuditActivity audit) {
        // Idle first so pending fragment transactions are committed before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) audit.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void aPickedPhotoGoesUpToStorageAndIsRecordedForTheAudit() throws Exception {
        IobsStorageServer storage = new IobsStorageServer();
        try {
            run = new AuditRun();
            // The storage endpoint must be registered before start(), so the config start()
            // fetches points uploads at the local store.
            run.server.storage("iobs", "http://" + storage.host());
            run.start(AuditRun.API_KEY, AuditRun.AUTH);
            File photo = new File(app.getCacheDir(), "contract.jpg");
            // 30 KiB of bytes from seed 1, compared byte for byte with what storage received.
            byte[] bytes = new byte[30 * 1024];
            new Random(1).nextBytes(bytes);
            Files.write(photo.toPath(), bytes);
            Pictures.path = photo.getAbsolutePath();
            Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
            AnyChatCoreSDK.remoteEnter("room-1", 7);
            AuditActivity audit = open(h5Json().put("gpsSwitch", "off").put("fileUploadSwitch", "on")
                    .put("attachmentTypes", new JSONArray().put(new JSONObject().put("code", "01").put("name", "合同")))).get();

            audit.findViewById(R.id.uploadingView).performClick();
            // Confirm the dialog that comes before the picker.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_finish).performClick();
            page(audit).getChildAt(0).performClick(); // the folder
            ViewGroup pictures = page(audit);
            ((CheckBox) ((ViewGroup) pictures.getChildAt(0)).getChildAt(0).findViewById(R.id.btn_check)).setChecked(true);
            ((ViewGroup) pictures.getChildAt(1)).getChildAt(1).performClick(); // confirm

            AuditRun.await(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject saved = new JSONObject(run.server.bodies.get("POST /f2f/file/saveFileUploadStatus"));
            // orderNo comes from the orderId inside auditOrder in the app JSON.
            assertEquals("order-1", saved.getString("orderNo"));
            JSONObject file = saved.getJSONArray("fileArray").getJSONObject(0);
            assertEquals("contract.jpg", file.getString("fileName"));
            assertArrayEquals(bytes, storage.object("audit", file.getString("fileId")));
        } finally {
            // The store is stopped even when an assertion fails, so the next test starts without
            // it running.
            storage.stop();
        }
    }

    @Test
    public void mockUiRunsTheInterviewOnItsOwnQuestions() throws Exception {
        run = new AuditRun();
        AuditSdk.get().setMockUI(true);
        // With mock UI, start() is never called. The questions come from the SDK itself, and the
        // server sees no requests.
        AuditActivity audit = open(new JSONObject().put("auditNo", "a-1")).get();
        AuditRun.await(() -> text(audit, R.id.tv_smartqa_tts).length() > 0);
        assertEquals("您有几个手机号码在使用呢？", text(audit, R.id.tv_smartqa_tts));
        assertEquals(View.VISIBLE, audit.findViewById(R.id.rl_quest_answer).getVisibility());
        assertEquals(0, run.server.requests.size());
    }
}
