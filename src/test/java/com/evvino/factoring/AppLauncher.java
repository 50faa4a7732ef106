package com.evvino.factoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * README's start command, not a test (surefire leaves it out of the normal run):
 * {@code mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the local stand-ins, lets Robolectric create the manifest's application (FactoringApplication.onCreate runs),
 * launches the launcher activity from the launcher intent the way Android does, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /** Local stand-in servers the app's start talks to: classes under stubs/ with a static start(). */
    private static final String[] STAND_INS = {};

    @Test
    public void launch() throws Exception {
        for (String standIn : STAND_INS) {
            Class.forName(standIn).getMethod("start").invoke(null);
            System.out.println("stand-in started: " + standIn);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CordovaWebView appView = Js.appView(activity);
        PluginManager pluginManager = appView.getPluginManager();
        Field entryMap = PluginManager.class.getDeclaredField("entryMap");
        entryMap.setAccessible(true);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen:      " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("loaded URL:  " + shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        System.out.println("plugins:");
        for (Object entry : ((Map<?, ?>) entryMap.get(pluginManager)).values()) {
            PluginEntry plugin = (PluginEntry) entry;
            System.out.println("  " + plugin.service + " -> " + plugin.pluginClass);
        }
    }
}
