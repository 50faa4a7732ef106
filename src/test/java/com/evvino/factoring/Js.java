/*
 * Lets tests act as the page in a Robolectric WebView: they call the object the native side
 * registered as "_dsbridge", read back the last script it evaluated, and reach a CordovaActivity's
 * private web view. Callback records Cordova plugin results instead of sending them.
 */
package com.evvino.factoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The page side in tests: DSBridge calls as the page makes them, and a Cordova callback that keeps what it gets. */
final class Js {
    private Js() {
    }

    /** window._dsbridge.call(method, arg) */
    static String call(WebView view, String method, String arg) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // getMethod only finds public methods; setAccessible still lets invoke work if the
        // bridge's class itself is not public.
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, arg);
    }

    /** The last script the native side ran in the page. */
    static String lastScript(WebView view) {
        // Queued main-looper tasks run first, so a script posted to the main thread is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    static CordovaWebView appView(Activity main) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(main);
    }

    static class Callback extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Callback() {
            // The Callback is never tied to a web view, because sendPluginResult is overridden to
            // only store each result.
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        String last() {
            // Throws IndexOutOfBoundsException if no result has arrived yet.
            return results.get(results.size() - 1).getStrMessage();
        }
    }
}
