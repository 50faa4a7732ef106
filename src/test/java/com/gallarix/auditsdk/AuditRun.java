package com.gallarix.auditsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fintech.h5container.YYSH5Container;
import com.fintech.h5container.core.CallbackContext;
import com.gallarix.auditsdk.core.lbs.LocProviderType;

import localserver.AuditServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's side in the audit tests: init as FactoringApplication does it, the app JSON, a page callback. */
final class AuditRun implements AuditSdk.Callback {
    static final String API_KEY = "key-1";
    static final String AUTH = "Bearer user-1";
    final List<String> events = new ArrayList<>();
    final AuditServer server;

    AuditRun() throws Exception {
        this(LocProviderType.BAIDU);
    }

    AuditRun(LocProviderType locProvider) throws Exception {
        // The server checks requests against this key and authorization. start() with other values
        // lets a test exercise rejection.
        server = new AuditServer(API_KEY, AUTH);
        // a new process: the singletons forget the previous test's application
        forget(YYSH5Container.getInstance(), "mBuilder");
        // locationHandler is cleared as well, so init() builds it for this application.
        forget(AuditSdk.get(), "locationHandler");
        AnyChatCoreSDK.reset();
        AuditSdk.get().setMockUI(false);
        AuditSdk.get().init(RuntimeEnvironment.getApplication(), locProvider, this);
        // a page left open by an earlier run has finished: start() may run at once
        AuditSdk.get().setStarH5Time(System.currentTimeMillis(), true);
    }

    private static void forget(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    String appJson(String apiKey, String auth) throws Exception {
        // auditOrder is a JSON string nested in the JSON, not an object.
        return new JSONObject().put("auditBaseUrl", server.baseUrl()).put("auditApiKey", apiKey)
                .put("auditOrgCode", "org-1").put("auditOrder", "{\"orderId\":\"order-1\"}")
                .put("authData", new JSONObject().put("Authorization", auth)).toString();
    }

    /** start() with the app JSON, then wait for the SDK's answer. */
    void start(String apiKey, String auth) throws Exception {
        // Counting from the current size means an event recorded by an earlier start() does not
        // end the wait.
        int before = events.size();
        AuditSdk.get().start(appJson(apiKey, auth));
        await(() -> events.size() > before);
    }

    /** Runs the main looper until done holds (at most 15 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout this returns quietly. The caller's next assertion is what fails.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock 100 ms so delayed posts run. The sleep lets
            // background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Override public void onStartSuccess() { events.add("success"); }
    @Override public void onStartFail(String code, String msg) { events.add("fail " + code); }
    @Override public void onAuthTokenInvalid(String msg) { events.add("authInvalid " + msg); }
    @Override public void onAuditSdkExit() { events.add("exit"); }

    /** A page callback: what a plugin answers the page. */
    static final class Js extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Js() {
            // The callback id is "cb", with no web view behind it.
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        String last() {
            if (results.isEmpty()) return null;
            PluginResult last = results.get(results.size() - 1);
            // String results come back as the plain string. Others come back as their encoded
            // message.
            return last.getStrMessage() != null ? last.getStrMessage() : last.getMessage();
        }
    }
}
