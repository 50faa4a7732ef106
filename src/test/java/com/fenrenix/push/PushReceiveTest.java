package com.fenrenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.List;

public class PushReceiveTest extends PushTestBase {
    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushesOverTheLongConnectionAreShownHandedOnAndClicked() throws Exception {
        startApp();
        await(() -> requested("GET /api/q/a/"));
        runStartedServices();
        await(() -> gateway.clientCount() == 1 && gateway.pings.size() == 1);
        assertEquals(did() + " " + APP_ID, gateway.pings.get(0));

        String id = gateway.push(0, message("n1", "Hi", "Your loan is ready", ",\"badge\":2,\"action\":{\"tp\":2}"));
        await(() -> shadowOf(nm()).size() == 1);
        assertTrue(gateway.acks.contains(id));
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("Hi", shadowOf(n).getContentTitle().toString());
        await(() -> requested("POST /api/s/status/" + did() + " msgid=n1&status=1"));

        gateway.push(1, message("p1", "T", "C", ",\"ex\":{\"k\":\"v\"}"));
        await(() -> messages.size() == 1);
        assertEquals("T|C|{k=v}", messages.get(0));

        n.contentIntent.send();
        await(() -> requested("POST /api/s/read/" + did() + " msgid=n1"));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        assertEquals("Your loan is ready", launched.getStringExtra("content"));

        PushManager.clearReceiverListener();
        app.startService(new Intent(app, com.fenrenix.push.service.PushService.class).putExtra("service-cmd", "service-ping"));
        runStartedServices();
        await(() -> gateway.pings.size() == 2);

        app.sendBroadcast(new Intent("android.intent.action.CMD").putExtra("service-cmd", "service-relive"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent relive = shadowOf(app).getNextStartedService();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("service-start service-ping", relive.getStringExtra("service-cmd") + " "
                + shadowOf(app).getNextStartedService().getStringExtra("service-cmd"));
    }

    @Test
    public void messagesThatFailTheChecksAreDropped() throws Exception {
        startApp();
        await(() -> requested("/tag tag=pAV"));
        String forged = message("f1", "Win", "Prize", "").replaceAll("\"dna\":\"\\w+\"", "\"dna\":\"0\"");
        String otherApp = message("o1", "A", "B", "").replace(APP_ID, "0123456789abcdef01234567");
        for (String json : new String[] { forged, otherApp }) {
            app.sendBroadcast(new Intent("android.mpushservice.action.notification.SHOW")
                    .setPackage(app.getPackageName()).putExtra("push_show_msg", json));
            app.sendBroadcast(new Intent("android.mpushservice.action.media.MESSAGE")
                    .setPackage(app.getPackageName()).putExtra("message_string", json));
        }
        app.sendBroadcast(new Intent("android.mpushservice.action.media.MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message_string", message("g1", "Ok", "Fine", "")));
        await(() -> messages.size() == 1);
        assertEquals("Ok|Fine|{}", messages.get(0));
        assertEquals(0, shadowOf(nm()).size());
    }

    @Test
    public void withNotificationsOffAFloatingNoticeIsShownAndReportedNotShown() throws Exception {
        startApp();
        await(() -> requested("/tag tag=pAV"));
        shadowOf(nm()).setNotificationsEnabled(false);
        app.sendBroadcast(new Intent("android.mpushservice.action.notification.SHOW").setPackage(app.getPackageName())
                .putExtra("push_show_msg", message("q1", "Float", "Over", ",\"action\":{\"tp\":2}")));
        await(() -> requested("POST /api/s/status/" + did() + " msgid=q1&status=2"));
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        assertEquals("Float\nOver", ((android.widget.TextView) views.get(views.size() - 1)).getText().toString());
        views.get(views.size() - 1).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Over", shadowOf(app).getNextStartedActivity().getStringExtra("content"));
    }
}
