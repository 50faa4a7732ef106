package com.evvino.factoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.adobe.phonegap.push.PushReceiver;
import com.evvino.factoring.application.FactoringApplication;
import com.evvino.factoring.dwebview.DwebviewActivity;
import com.fenrenix.push.stub.LocalPushGateway;
import com.pingan.cordova.palink.PALinkPlugin;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import xu.li.cordova.wechat.Wechat;

/** The app as the manifest starts it: FactoringApplication, then MainActivity with Cordova and the app's plugins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HEADER = "{\"host\":\"http://127.0.0.1:9/h5\",\"hash\":\"/home\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    private static LocalPushGateway pushGateway;

    /** Before the application is created: its onCreate starts the push service against this gateway. */
    @BeforeClass
    public static void startPushGateway() throws IOException {
        pushGateway = new LocalPushGateway().start();
        System.setProperty("mpush.local.port", String.valueOf(pushGateway.httpPort()));
    }

    @AfterClass
    public static void stopPushGateway() {
        pushGateway.stop();
    }

    @After
    public void forgetThePage() {
        FactoringApplication.paLinkPlugin = null;
        FactoringApplication.palinkUrl = "";
        PALinkPlugin.mCallbackContext = null;
        PushReceiver.mCallbackContext = null;
    }

    private static PluginManager plugins(MainActivity main) throws Exception {
        return Js.appView(main).getPluginManager();
    }

    @Test
    public void appStartsAndMainActivityLoadsTheLaunchPageWithThePlugins() throws Exception {
        assertTrue(app instanceof FactoringApplication);
        assertEquals("YOUR_WECHAT_APP_ID", Wechat.getSavedAppId(app));
        for (int i = 0; i < 50 && pushGateway.requests.isEmpty(); i++) {
            Thread.sleep(100); // real time: the push start runs on its own threads
        }
        assertTrue(pushGateway.requests.toString(), pushGateway.requests.get(0).startsWith("GET /api/q/a/"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost/index.html",
                shadowOf((WebView) Js.appView(main).getView()).getLastLoadedUrl());
        assertEquals("local", FactoringApplication.wzlChannel);
        for (String service : new String[]{"SydaVel", "PaPlugin", "PALinkPlugin", "PushPlugin", "Wechat"}) {
            assertNotNull(service, plugins(main).getPlugin(service));
        }
    }

    @Test
    public void deepLinksReachThePageThroughPALinkPlugin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("factoring://open?id=1"))).setup();
        Js.Callback js = new Js.Callback();
        plugins(controller.get()).getPlugin("PALinkPlugin").execute("initCallback", new JSONArray(), js);
        assertEquals("factoring://open?id=1", js.last());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("factoring://open?id=2")));
        assertEquals("factoring://open?id=2", js.last());
        assertTrue(js.results.get(1).getKeepCallback());
    }

    @Test
    public void aPushThatLaunchedTheAppReachesThePageOnceItRegisters() throws Exception {
        Bundle push = new Bundle();
        push.putString("msg", "{\"id\":7}");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("pushMsg", push);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Js.Callback js = new Js.Callback();
        plugins(main).getPlugin("PushPlugin").execute("initCallback", new JSONArray(), js);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("{\"id\":7}", js.last());
    }

    @Test
    public void sydaVelOpensThePageAndHandsItsCloseTypeBackToJs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaPlugin sydaVel = Js.appView(main).getPluginManager().getPlugin("SydaVel");
        Js.Callback js = new Js.Callback();
        sydaVel.execute("toNativeActivity", new JSONArray().put(""), js);
        assertEquals("Expected one non-empty string argument.", js.last());

        for (String type : new String[]{"success", "error", "shared"}) {
            sydaVel.execute("toNativeActivity", new JSONArray().put(HEADER), js);
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(97, opened.requestCode);
            DwebviewActivity page = Robolectric.buildActivity(DwebviewActivity.class, opened.intent).setup().get();
            WebView web = page.findViewById(R.id.dwebview);
            assertEquals("http://127.0.0.1:9/h5?header=" + HEADER + "#/home", shadowOf(web).getLastLoadedUrl());

            Js.call(web, "base.closeDWebview", "{\"data\":{\"type\":\"" + type + "\"}}");
            assertTrue(page.isFinishing());
            shadowOf(main).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertEquals(type, js.last());
        }
    }

    @Test
    public void paPluginOpensTheFaceScreenAndReturnsItsImage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaPlugin paPlugin = plugins(main).getPlugin("PaPlugin");
        Js.Callback js = new Js.Callback();
        paPlugin.execute("detectFace", new JSONArray(), js);
        ShadowActivity.IntentForResult face = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, face.requestCode);
        assertEquals("com.telravo.intelligentcertify.FaceDetectActivity", face.intent.getComponent().getClassName());
        assertEquals(Collections.singletonList(2000), face.intent.getIntegerArrayListExtra("userMotions"));
        shadowOf(main).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("Image", "/9j/4AAQ"));
        assertEquals("{\"Image\":\"\\/9j\\/4AAQ\"}", js.results.get(0).getMessage());

        paPlugin.execute("detectFace", new JSONArray(), js);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), js.results.get(1).getStatus());
    }
}
