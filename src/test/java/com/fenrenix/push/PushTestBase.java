package com.fenrenix.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenrenix.push.service.PushService;
import com.fenrenix.push.stub.LocalPushGateway;
import com.fenrenix.push.util.PushHelper2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the SDK as FactoringApplication.onCreate does, against the local gateway stand-in. Each test
 * is a fresh app process, so the SDK's process-wide statics are reset first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PushTestBase {
    protected LocalPushGateway gateway;
    protected Application app;
    protected final List<String> messages = new CopyOnWriteArrayList<String>();

    @Before
    public void startGateway() throws Exception {
        gateway = new LocalPushGateway().start();
        // Set before the SDK starts, so that it reaches this gateway's port.
        System.setProperty("mpush.local.port", String.valueOf(gateway.httpPort()));
        app = RuntimeEnvironment.getApplication();
        // The arguments are name/value pairs, and an odd count throws. The values return the SDK
        // to its never-started state: no cached db, preferences or singletons, and no started
        // service.
        reset("com.fenrenix.push.util.PushHelper2", "environment", null, "gatewayChecked", false,
                "lastCallMillis", 0L, "notificationPackages", null);
        reset("com.fenrenix.push.util.PushStorage", "db", null);
        reset("com.fenrenix.push.util.StorageUtil", "preferences", null);
        reset("com.fenrenix.push.service.NotificationHelper", "notificationManager", null, "floatView", null);
        reset("com.fenrenix.push.service.LocalPushManager", "instance", null);
        reset("com.fenrenix.push.service.ServiceCore", "instance", null);
        reset("com.fenrenix.push.service.PushService", "started", false);
        reset("com.fenrenix.push.core.PushManager2", "lastStatisTime", -1L);
        PushManager.clearReceiverListener();
    }

    @After
    public void stopGateway() throws Exception {
        // Shutdown order matters: running SDK tasks drain first (up to 250 × 20 ms = 5 s), then
        // the service core, then the gateway, then the db. This way no task still running touches
        // a stopped gateway, a closed db or the next test's state.
        java.util.concurrent.ThreadPoolExecutor tasks = ReflectionHelpers.getStaticField(
                com.fenrenix.push.core.PushExecutor.class, "executor");
        for (int i = 0; i < 250 && tasks.getActiveCount() > 0; i++) Thread.sleep(20);
        Object core = ReflectionHelpers.getStaticField(com.fenrenix.push.service.ServiceCore.class, "instance");
        if (core != null) ReflectionHelpers.callInstanceMethod(core, "stop");
        gateway.stop();
        android.database.sqlite.SQLiteDatabase db = ReflectionHelpers.getStaticField(
                com.fenrenix.push.util.PushStorage.class, "db");
        if (db != null) db.close();
    }

    private static void reset(String cls, Object... fieldValues) throws Exception {
        for (int i = 0; i < fieldValues.length; i += 2) {
            ReflectionHelpers.setStaticField(Class.forName(cls), (String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    /** FactoringApplication.onCreate's two calls, with a listener that records each message. */
    protected void startApp() {
        PushManager.setDebugMode(false);
        PushManager.startPushService(app, new com.fenrenix.push.service.PushReceiverListener() {
            @Override
            public boolean onMessage(android.content.Context c, String title, String content,
                    java.util.Map<String, String> extras) {
                messages.add(title + "|" + content + "|" + extras);
                return false;
            }
        });
    }

    /** Runs the PushService starts that were asked for, as Android would; returns how many. */
    protected int runStartedServices() {
        int n = 0;
        // Drains every queued start and drops those not meant for PushService. Start ids count
        // from 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && PushService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(PushService.class, i).create().startCommand(0, ++n);
            }
        }
        return n;
    }

    /** Lets the main looper and the SDK's threads run until the condition holds (10 s at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms real sleep make the 10 s. Each round also moves the main looper's
        // clock on by 100 ms, so posts delayed by up to 50 s still fire.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected boolean requested(String part) {
        // A substring match against recorded lines of the form "METHOD path params".
        for (String r : gateway.requests) {
            if (r.contains(part)) return true;
        }
        return false;
    }

    protected String did() {
        return PushHelper2.getDeviceId(app);
    }

    protected static final String APP_ID = "5e8f3a2b9c1d4e6f7a8b9c0d";

    /** A pushed message of this app, signed as the gateway signs it. */
    protected static String message(String id, String title, String content, String more) {
        // For example, title "T" and content "C" sign md5Hex("TC" + APP_ID). Title and content are
        // not escaped, so they must hold no quote or backslash. more is pasted inside the object
        // and must start with a comma.
        String dna = PushHelper2.md5Hex(title + content + APP_ID);
        return "{\"id\":\"" + id + "\",\"app\":\"" + APP_ID + "\",\"title\":\"" + title + "\",\"content\":\""
                + content + "\",\"dna\":\"" + dna + "\"" + more + "}";
    }
}
