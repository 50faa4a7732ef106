package com.evvino.factoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.fenrenix.push.stub.LocalPushGateway;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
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
    private static LocalPushGateway pushGateway;

    /** Before the application is created: its onCreate starts the push service against this gateway. */
    @BeforeClass
    public static void startLocalStandIns() throws IOException {
        pushGateway = new LocalPushGateway().start();
        System.setProperty("mpush.local.port", String.valueOf(pushGateway.httpPort()));
    }

    @AfterClass
    public static void stopLocalStandIns() {
        pushGateway.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CordovaWebView appView = Js.appView(activity);
        Field entryMap = PluginManager.class.getDeclaredField("entryMap");
        entryMap.setAccessible(true);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen:      " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("loaded URL:  " + shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        System.out.println("plugins:");
        for (Object entry : ((Map<?, ?>) entryMap.get(appView.getPluginManager())).values()) {
            PluginEntry plugin = (PluginEntry) entry;
            System.out.println("  " + plugin.service + " -> " + plugin.pluginClass);
        }
        for (int i = 0; i < 50 && pushGateway.requests.isEmpty(); i++) {
            SystemClock.sleep(100);
        }
        System.out.println("push gateway calls: " + pushGateway.requests);
    }
}
