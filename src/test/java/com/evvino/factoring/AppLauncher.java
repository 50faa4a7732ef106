package com.evvino.factoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evvino.factoring.application.FactoringApplication;
import com.fenrenix.push.stub.LocalPushGateway;
import com.ixreza.activity.ActivityHandler;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import localserver.ApmCollectorServer;

/**
 * README's start command, not a test (surefire leaves it out of the normal run):
 * {@code mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the local stand-ins, lets Robolectric create the manifest's application (FactoringApplication.onCreate runs),
 * launches the launcher activity from the launcher intent the way Android does, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.InstalledLastWeek.class)
public class AppLauncher {
    private static LocalPushGateway pushGateway;
    private static ApmCollectorServer collector;

    /** FactoringApplication on a device that has had the app for more than the monitoring agent's first-run week. */
    public static class InstalledLastWeek extends FactoringApplication {
        @Override
        public void onCreate() {
            ActivityHandler.putLongPreference(this, "DefaultVersion", "TimeStamp", System.currentTimeMillis() - 8 * 86400000L);
            super.onCreate();
        }
    }

    /** Before the application is created: its onCreate starts the push service against this gateway. */
    @BeforeClass
    public static void startLocalStandIns() throws IOException {
        pushGateway = new LocalPushGateway().start();
        System.setProperty("mpush.local.port", String.valueOf(pushGateway.httpPort()));
        collector = ApmCollectorServer.start();
    }

    @AfterClass
    public static void stopLocalStandIns() {
        pushGateway.stop();
        collector.stop();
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
        System.out.println("application: " + app.getClass().getSuperclass().getName());
        System.out.println("screen:      " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("loaded URL:  " + shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        System.out.println("plugins:");
        for (Object entry : ((Map<?, ?>) entryMap.get(appView.getPluginManager())).values()) {
            PluginEntry plugin = (PluginEntry) entry;
            System.out.println("  " + plugin.service + " -> " + plugin.pluginClass);
        }
        for (int i = 0; i < 50 && pushGateway.requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("push gateway calls: " + pushGateway.requests);
        // the agent's timer uploads 5 s after its config: let that time pass with the main thread running, and real
        // time for the agent's own threads (SystemClock.sleep would only move Robolectric's clock)
        boolean advanced = false;
        for (int i = 0; i < 500 && collector.received("/upload").isEmpty(); i++) {
            if (!advanced && ActivityHandler.getLongPreference(app, "SdkConfig", "TimeStamp") != -1) {
                advanced = true; // the config reply is applied
                ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("monitoring collector calls:");
        for (ApmCollectorServer.Received r : collector.received("/")) {
            System.out.println("  " + r.method + " " + r.path + " (" + r.body.length() + " chars)");
        }
    }
}
