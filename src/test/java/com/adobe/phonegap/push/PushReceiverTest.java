package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The push relay: the page registers through config.xml's PushPlugin, the manifest's PushReceiver hands it pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app object's start is MainActivityTest's; here only the relay
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PluginResult> sent = new ArrayList<>();

    /**
     * Registers through whatever class config.xml maps to PushPlugin. Without such an entry
     * nothing is registered and sent stays empty.
     */
    @Before
    public void pageRegistersItsPushCallback() throws Exception {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(app);
        for (PluginEntry entry : config.getPluginEntries()) {
            if (entry.service.equals("PushPlugin")) {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
                // The context has no web view, and sendPluginResult is overridden to record
                // results instead of delivering them to a page.
                assertTrue(plugin.execute("initCallback", new JSONArray(), new CallbackContext("Push1", null) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        sent.add(result);
                    }
                }));
            }
        }
    }

    @After
    public void forgetThePage() {
        // The callback is static, so clearing it keeps one test's page from receiving the next
        // test's broadcasts.
        PushReceiver.mCallbackContext = null;
    }

    private void broadcast(String action, String message) {
        // setPackage makes the broadcast explicit to this app. Idling the main looper lets the
        // receiver finish before the assertions.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("message_string", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyPassThroughMessageReachesThePage() {
        broadcast("android.mpushservice.action.media.MESSAGE", "{\"id\":1}");
        broadcast("android.mpushservice.action.media.MESSAGE", "{\"id\":2}");
        assertEquals(2, sent.size());
        assertEquals("{\"id\":2}", sent.get(1).getStrMessage());
        // The callback must stay open so later pushes reach the same page.
        assertTrue(sent.get(1).getKeepCallback());
    }

    @Test
    public void aClickLaunchesTheAppWithTheMessageWhenItIsNotRunning() {
        broadcast("android.mpushservice.action.media.CLICK", "{\"id\":3}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evvino.factoring.MainActivity", started.getComponent().getClassName());
        assertEquals("{\"id\":3}", started.getBundleExtra("pushMsg").getString("msg"));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void aClickOnTheRunningAppHandsTheMessageToThePage() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, "com.evvino.factoring.MainActivity");
        // The task list shows the main activity on top, so the receiver treats the app as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        broadcast("android.mpushservice.action.media.CLICK", "{\"id\":4}");
        // With the app running, no activity is started and the message goes to the page instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("{\"id\":4}", sent.get(0).getStrMessage());
    }
}
