package com.fintech.h5container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.utils.CordovaPluginHelper;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Opens the container as a host app does, and talks to it as its page does (Cordova's JS bridge). */
final class Pages {
    /** A plain local page: Cordova serves src/main/assets/www at https://localhost/. */
    static final String URL = "https://localhost/index.html";

    /** YYSH5Container.init(url).startPage(entity), then the activity that startPage asked for. */
    static ActivityController<ContainerActivity> open(InitEntity entity) {
        Application app = RuntimeEnvironment.getApplication();
        // each test is a fresh app process: drop the builder the singleton kept from the last one
        try {
            // YYSH5Container is a singleton that outlives each Robolectric test. Its builder is
            // cleared by reflection so init() builds a new one for this application.
            Field builder = YYSH5Container.class.getDeclaredField("mBuilder");
            builder.setAccessible(true);
            builder.set(YYSH5Container.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // and the plugins that waited for a screen's result which never came back
        CordovaPluginHelper.getInstance().clear();
        YYSH5Container.getInstance().initContainer(app, true);
        YYSH5Container.getInstance().init(URL, app).startPage(entity);
        // startPage only records the intent. The activity is built from that intent and taken
        // through setup.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    static WebView webView(ContainerActivity activity) {
        return (WebView) activity.getmSystemWebView();
    }

    /** The page's side of the bridge: gap_init, exec, then the queued replies. */
    static final class Bridge {
        private final CordovaBridge bridge;
        private final int secret;
        private int nextId;

        Bridge(ContainerActivity activity) throws Exception {
            SystemWebView view = (SystemWebView) webView(activity);
            Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
            field.setAccessible(true);
            bridge = (CordovaBridge) field.get(view.getCordovaWebView().getEngine());
            // gap_init selects bridge mode 0 and returns the secret that every later jsExec and
            // jsRetrieveJsMessages call must pass.
            secret = Integer.parseInt(bridge.promptOnJsPrompt(URL, "", "gap_init:0"));
        }

        String lastId;

        /** Calls service.action(args); returns the replies sent back at once (lastId is the callback's id). */
        String exec(String service, String action, String args) throws Exception {
            // The service name plus a counter gives each call its own callback id, so a test can
            // look for "S01 " + lastId.
            lastId = service + (++nextId);
            // jsExec may return queued messages itself, or null.
            String r = bridge.jsExec(secret, service, action, lastId, args);
            return (r == null ? "" : r) + replies();
        }

        /** The replies queued for the page since the last call. */
        String replies() throws Exception {
            // Idle the main looper first so work posted there has queued its replies.
            shadowOf(Looper.getMainLooper()).idle();
            String r = bridge.jsRetrieveJsMessages(secret, false);
            return r == null ? "" : r;
        }
    }
}
