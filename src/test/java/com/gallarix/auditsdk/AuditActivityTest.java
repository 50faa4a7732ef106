package com.gallarix.auditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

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

/** The interview screen as YZTMicroPlugin opens it, against the back-end, video and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AuditRun run;

    @After
    public void tearDown() {
        run.server.stop();
        AuditSdk.get().setMockUI(false);
    }

    private static JSONObject h5Json() throws Exception {
        return new JSONObject().put("auditNo", "a-1").put("mobileNo", "13800000000").put("roomId", "room-1")
                .put("qaMode", 0).put("autoRead", 2).put("gpsSwitch", "on").put("callType", "1");
    }

    private ActivityController<AuditActivity> open(JSONObject h5Json) {
        Intent intent = new Intent(app, AuditActivity.class).putExtra("h5Json", h5Json.toString());
        return Robolectric.buildActivity(AuditActivity.class, intent).setup();
    }

    private void locationOn(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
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
        AnyChatCoreSDK.remoteEnter("room-1", 7);
        AuditActivity audit = open(h5Json()).get();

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
        AuditRun.await(() -> run.server.requests("POST /f2f/sdk/audit/push/location").size() == 2);
        assertEquals("网络一般", text(audit, R.id.network_status));
        assertTrue(AnyChatCoreSDK.sentTexts().contains("{\"data\":{\"ack\":true},\"type\":\"location\"}"));

        AnyChatCoreSDK.remoteLeave("room-1", 7);
        AuditRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rating = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) rating.findViewById(R.id.pa_star_view)).getChildAt(3).performClick();
        rating.findViewById(R.id.text_confirm).performClick();
        AuditRun.await(audit::isFinishing);
        assertTrue(run.server.bodies.get("POST /f2f/audit/feedback").contains("feedBackScore=4"));
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        assertEquals("000", shadowOf(audit).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void mockUiRunsTheInterviewOnItsOwnQuestions() throws Exception {
        run = new AuditRun();
        AuditSdk.get().setMockUI(true);
        AuditActivity audit = open(new JSONObject().put("auditNo", "a-1")).get();
        AuditRun.await(() -> text(audit, R.id.tv_smartqa_tts).length() > 0);
        assertEquals("您有几个手机号码在使用呢？", text(audit, R.id.tv_smartqa_tts));
        assertEquals(View.VISIBLE, audit.findViewById(R.id.rl_quest_answer).getVisibility());
        assertEquals(0, run.server.requests.size());
    }
}
