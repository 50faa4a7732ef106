package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.activity.ContainerFragment;
import com.fintech.h5container.card.OcrCardActivity;
import com.fintech.h5container.channel.BaseChannelCallback;
import com.fintech.h5container.channel.BaseChannelResult;
import com.fintech.h5container.channel.Callback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** What a host app calls on the container besides opening a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicCallsTest {

    /** A host's channel answering through the page's callback. */
    public static class EchoChannel extends BaseChannelCallback {
        @Override
        public void doAction(Activity activity, String action, String jsonV, Callback callback) {
            try {
                // This echoes the page's JSON with "channel" set to the action. Input that is not
                // valid JSON is answered with fail and an empty object.
                callback.success(new JSONObject(jsonV).put("channel", action));
            } catch (Exception e) {
                callback.fail(new JSONObject());
            }
        }
    }

    /** A host's channel answering with the result of a screen it opens. */
    public static class PickChannel extends BaseChannelResult {
        @Override
        protected Intent doAction(Activity activity, String action, String jsonV) {
            // The container starts this intent for a result. The answer comes back through
            // convertResult.
            return new Intent(Intent.ACTION_PICK);
        }

        @Override
        public JSONObject convertResult(Intent data) {
            return new JSONObject(java.util.Collections.singletonMap("picked", data.getStringExtra("picked")));
        }
    }

    /** A plugin a host (or an SDK such as the audit SDK) adds through its manifest. */
    public static class HostPlugin extends com.fintech.h5container.core.CordovaPlugin {
        @Override
        public boolean execute(String action, com.fintech.h5container.core.CordovaArgs args,
                               com.fintech.h5container.core.CallbackContext callbackContext) {
            // The reply is the string "action arg0", which the page sees as "sgreet page".
            callbackContext.success(action + " " + args.getString(0));
            return true;
        }
    }

    @Test
    public void pluginsNamedInTheManifestAnswerThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The meta-data key is the plugin's class name. The page then calls it by the name after
        // the package, with the nested class's $ kept.
        metaData.putString(HostPlugin.class.getName(), "ContainerPlugin");
        // This must be set before the page opens so the container finds the plugin when it loads
        // its plugins.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Pages.Bridge page = new Pages.Bridge(Pages.open(new InitEntity()).get());
        assertTrue(page.exec("PublicCallsTest$HostPlugin", "greet", "[\"page\"]").contains("S01 " + page.lastId + " sgreet page"));
    }

    @Test
    public void nativeEventsAndHostChannelsReachThePage() throws Exception {
        ContainerActivity activity = Pages.open(new InitEntity()).get();
        Pages.Bridge page = new Pages.Bridge(activity);

        page.exec("YYSCommonPlugin", "nativeCallJs", "[]");
        // nativeCallJs keeps its callback. Each sendNativeEventToJs then arrives on it as S11 with
        // the event JSON.
        String listener = page.lastId;
        YYSH5Container.getInstance().sendNativeEventToJs(new JSONObject("{\"event\":\"login\"}"));
        assertTrue(page.replies().contains("S11 " + listener + " {\"event\":\"login\"}"));

        LoanSdk.getInstance().addChannelCallback("echo", EchoChannel.class.getName())
                .addChannelResult("pick", PickChannel.class.getName());
        assertTrue(page.exec("YYSChannelPlugin", "channelForCallback", "[\"echo\",\"{\\\"a\\\":1}\"]")
                .contains("S01 " + page.lastId + " {\"a\":1,\"channel\":\"echo\"}"));
        page.exec("YYSChannelPlugin", "channelForResult", "[\"pick\",\"{}\"]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Channel screens are started with request code 1000.
        assertEquals(1000, started.requestCode);
        // The result has to carry the "action" extra the container put on the started intent, so
        // the answer reaches the waiting channel.
        Intent result = new Intent().putExtra("action", started.intent.getStringExtra("action")).putExtra("picked", "p1");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(page.replies().contains("S01 " + page.lastId + " {\"picked\":\"p1\"}"));
        // A channel name nobody registered fails with status 9 (ERROR) instead of leaving the page
        // waiting.
        assertTrue(page.exec("YYSChannelPlugin", "channelForCallback", "[\"nobody\",\"{}\"]").contains("F09 " + page.lastId));
    }

    @Test
    public void invokCardCameraOpensTheCardScreenForTheHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YYSH5Container.getInstance().invokCardCamera("2048", "请拍摄身份证正面", "张三", host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(OcrCardActivity.class.getName(), started.intent.getComponent().getClassName());
        // The card screen is started for a result with request code 40.
        assertEquals(40, started.requestCode);
        assertEquals("fetchCard", started.intent.getStringExtra("cardStatus"));
        assertNotNull(YYSH5Container.getInstance().getPlugin(16777216));
    }

    @Test
    public void containerFragmentHostsThePageInTheHostsActivity() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContainerFragment fragment = new ContainerFragment();
        Bundle args = new Bundle();
        args.putString("launchUrl", Pages.URL);
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's views and its first load exist
        // before the checks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(Pages.URL, shadowOf(fragment.mSystemWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(fragment.mSystemWebView).getWebViewClient();
        client.onPageStarted(fragment.mSystemWebView, Pages.URL, null);
        assertEquals(View.VISIBLE, fragment.mLoading.getVisibility());
        // The error comes before onPageFinished. The finished page then shows the error view and
        // hides the web view, not the page.
        client.onReceivedError(fragment.mSystemWebView, WebViewClient.ERROR_CONNECT, "refused", Pages.URL);
        client.onPageFinished(fragment.mSystemWebView, Pages.URL);
        assertEquals(View.VISIBLE, fragment.mError.getVisibility());
        assertEquals(View.GONE, fragment.mSystemWebView.getVisibility());
    }
}
