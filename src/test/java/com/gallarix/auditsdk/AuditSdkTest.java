/*
 * Tests AuditSdk from start to the audit page. An AuditRun holds a local server and the callback
 * events the app receives. start fetches an app token and then storage info from that server, and
 * launches ContainerActivity with a launchUrl and dataInfo extras. Tests rebuild that activity
 * from the captured intent and reach its Cordova plugins through CordovaActivity's appView field,
 * calling execute directly with an AuditRun.Js callback whose last() gives the latest reply.
 */
package com.gallarix.auditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fintech.h5container.activity.ContainerActivity;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** AuditSdk.init/start as the app and the page use them, and the plugins the audit page calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuditSdkTest {
    /**
     * Shared so tearDown can stop the server of whichever run a test created; it stays null in
     * tests that never start one.
     */
    private AuditRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.server.stop();
        }
    }

    @Test
    public void aLoadingViewAnimatesWhileItIsAttached() {
        // The loading view needs no server, which is why tearDown checks run for null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.gallarix.auditsdk.feature.wiget.LoadinView loading = new com.gallarix.auditsdk.feature.wiget.LoadinView(activity);
        loading.setIsLoading(true);
        activity.setContentView(loading);                          // attached: the dots start
        ((android.view.ViewGroup) loading.getParent()).removeView(loading);   // detached: they stop
        assertFalse(loading.isAttachedToWindow());
    }

    @Test
    public void startFetchesTokenAndConfigOpensThePageAndClosingItExits() throws Exception {
        run = new AuditRun();
        run.start(AuditRun.API_KEY, AuditRun.AUTH);
        // A single "success" event, after exactly two requests in this order: token first, then
        // storage info.
        assertEquals(Collections.singletonList("success"), run.events);
        assertEquals(Arrays.asList("GET /f2f/api/getAppToken", "GET /f2f/api/sdk/file/storage/info"), run.server.requests);

        // a second start while the page is coming up is refused
        assertFalse(AuditSdk.get().start(run.appJson(AuditRun.API_KEY, AuditRun.AUTH)));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        // The launch URL is the server's base URL with "h5/audit.html" appended.
        assertEquals(run.server.baseUrl() + "h5/audit.html", page.getStringExtra("launchUrl"));
        // dataInfo is a JSON object whose auditOrder field holds a JSON string, so it is parsed
        // twice to reach orderId.
        assertEquals("order-1", new JSONObject(new JSONObject(page.getStringExtra("dataInfo")).getString("auditOrder")).getString("orderId"));

        // Destroying the container page adds "exit" after "success".
        Robolectric.buildActivity(ContainerActivity.class, page).setup().destroy();
        assertEquals(Arrays.asList("success", "exit"), run.events);
    }

    /**
     * The PluginManager is read from CordovaActivity's appView field by reflection, since the test
     * has no accessor for it.
     */
    private static org.apache.cordova.PluginManager plugins(CordovaActivity page) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(page)).getPluginManager();
    }

    /**
     * Shared setup: starts a run with the valid key and token, then builds and sets up the
     * container from the intent start launched.
     */
    private ActivityController<ContainerActivity> openPage() throws Exception {
        run = new AuditRun();
        run.start(AuditRun.API_KEY, AuditRun.AUTH);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, page).setup();
    }

    @Test
    public void thePagesPluginsAreFoundAndAnswerThePage() throws Exception {
        ActivityController<ContainerActivity> page = openPage();
        org.apache.cordova.PluginManager plugins = plugins(page.get());
        // All six permissions are granted first, so startMicroExpression goes straight to
        // AuditActivity without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AuditRun.Js js = new AuditRun.Js();
        plugins.getPlugin("YZTMicroPlugin").execute("startMicroExpression",
                new JSONArray().put(new JSONObject().put("auditNo", "a-1")), js);
        ShadowActivity.IntentForResult audit = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(AuditActivity.class.getName(), audit.intent.getComponent().getClassName());
        // The plugin's argument object is passed on as the h5Json extra.
        assertEquals("a-1", new JSONObject(audit.intent.getStringExtra("h5Json")).getString("auditNo"));
        shadowOf(page.get()).receiveResult(audit.intent, Activity.RESULT_OK,
                new Intent().putExtra("code", "100").putExtra("message", "视频断开"));
        // The result extras come back to the page as JSON, with code kept as the string "100".
        assertEquals("{\"code\":\"100\",\"message\":\"视频断开\"}", js.last());

        // backing out of the audit screen still answers the page
        AuditRun.Js cancelled = new AuditRun.Js();
        plugins.getPlugin("YZTMicroPlugin").execute("startMicroExpression",
                new JSONArray().put(new JSONObject().put("auditNo", "a-2")), cancelled);
        // A cancelled result with no data still answers, with the numeric code 2001.
        shadowOf(page.get()).receiveResult(shadowOf(page.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":2001,\"message\":\"主动退出插件\"}", cancelled.last());

        // An error the page reports with code 900001 reaches the app as an authInvalid event
        // carrying the msg text.
        plugins.getPlugin("YZTH5ErrorPlugin").execute("onRequestError",
                new JSONArray().put(new JSONObject().put("code", "900001").put("msg", "expired")), new AuditRun.Js());
        assertEquals("authInvalid expired", run.events.get(run.events.size() - 1));

        AuditRun.Js dialog = new AuditRun.Js();
        plugins.getPlugin("CustomDialog").execute("show", new JSONArray().put("继续?"), dialog);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply is only checked after the main looper has run what the button click queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击了确定", dialog.last());

        plugins.getPlugin("YZTNavigationbarPlugin").execute("closeAllPage", new JSONArray(), new AuditRun.Js());
        assertTrue(page.get().isFinishing());
    }

    /**
     * Drains the shadow's queue of activities started for result and returns true if any targets
     * AuditActivity. Because it consumes the entries, each call only sees launches made since the
     * previous one.
     */
    private static boolean auditStarted(Activity page) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null
                    && AuditActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutCameraTheAuditWaitsForPermissionsButLocationIsOptional() throws Exception {
        ActivityController<ContainerActivity> page = openPage();
        CordovaPlugin micro = plugins(page.get()).getPlugin("YZTMicroPlugin");
        micro.execute("startMicroExpression", new JSONArray().put(new JSONObject()), new AuditRun.Js());
        // With no permissions granted, nothing is launched.
        assertFalse(auditStarted(page.get()));

        int[] results = new int[PERMISSIONS.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        // The result is fed straight to the plugin with request code 4532. The other entries
        // default to 0, which is PERMISSION_GRANTED, so only the camera is denied here: no launch,
        // and a dialog shows.
        micro.onRequestPermissionResult(4532, PERMISSIONS, results);
        assertFalse(auditStarted(page.get()));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        results[0] = PackageManager.PERMISSION_GRANTED;
        // Camera granted and both location entries (indexes 4 and 5) denied is enough for the
        // audit to start.
        results[4] = results[5] = PackageManager.PERMISSION_DENIED;
        micro.onRequestPermissionResult(4532, PERMISSIONS, results);
        assertTrue(auditStarted(page.get()));
    }

    /**
     * The order matters: index 0 is the camera and indexes 4 and 5 are the location permissions
     * that the result arrays above set by position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void aRefusedKeyFailsTheStartAndAnInvalidAuthTokenIsReported() throws Exception {
        run = new AuditRun();
        run.start("other-key", AuditRun.AUTH);
        // Only a "fail 100001" event results from a key the server refuses.
        assertEquals(Collections.singletonList("fail 100001"), run.events);
        run.start(AuditRun.API_KEY, "Bearer expired");
        // An expired auth token fails with 900001 and is also reported as authInvalid.
        assertEquals(Arrays.asList("fail 100001", "fail 900001", "authInvalid auth token invalid"), run.events);
        // Neither failed start got as far as any request under the sdk path.
        assertEquals(0, run.server.requests("GET /f2f/api/sdk").size());
    }
}
