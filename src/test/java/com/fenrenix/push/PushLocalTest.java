package com.fenrenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.api.PushFacade;
import com.fenrenix.push.entity.LocalPushAction;
import com.fenrenix.push.richmedia.MPushWebView;
import com.fenrenix.push.util.PushStorage;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushLocalTest extends PushTestBase {
    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(String json) {
        app.sendBroadcast(new Intent("android.mpushservice.action.notification.SHOW")
                .setPackage(app.getPackageName()).putExtra("push_show_msg", json));
    }

    private static LocalPushAction action(int tp) {
        LocalPushAction a = new LocalPushAction();
        a.tp = tp;
        return a;
    }

    @Test
    public void scheduledLocalPushesFireAndCancelByTheirIds() throws Exception {
        startApp();
        await(() -> requested("/tag tag=pAV"));
        String bill = PushFacade.executeAction(app, "Bill", "Due today", action(2), null, 3000);
        String other = PushFacade.executeAction(app, "Other", "x", action(2), null, 3000);
        PushFacade.executeAction(app, "Pass", "through", action(0), Collections.singletonMap("k", "v"), 3000);
        await(() -> PushStorage.queryKeys("local-push%").size() == 3);
        PushFacade.setUserId(app, other);
        await(() -> shadowOf(nm()).size() == 1 && messages.size() == 1);
        assertEquals("Bill", shadowOf(shadowOf(nm()).getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals("Pass|through|{k=v}", messages.get(0));
        assertTrue(bill != null && PushStorage.queryKeys("local-push%").isEmpty());

        PushFacade.executeAction(app, "Later", "y", action(2), null, 60000);
        await(() -> PushStorage.queryKeys("local-push%").size() == 1);
        PushFacade.clearUserId(app);
        assertTrue(PushStorage.queryKeys("local-push%").isEmpty());
    }

    @Test
    public void localSettingsDecideWhatIsShownHowAndWhatAClickOpens() throws Exception {
        startApp();
        await(() -> requested("/tag tag=pAV"));
        PushManager.setIgnoreAllPush(true);
        show(message("i1", "Ignored", "x", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm()).size());
        PushManager.setIgnoreAllPush(false);
        show(message("s1", "Loud", "x", ",\"badge\":3,\"action\":{\"mode\":1}"));
        await(() -> shadowOf(nm()).size() == 1);
        Notification loud = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("Loud", shadowOf(loud).getContentTitle().toString());
        assertTrue((loud.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(3, badge.getIntExtra("badge_count", -1));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        PushManager.setNoDisturbTime((hour + 23) % 24, minute, (hour + 1) % 24, minute);
        PushManager.setNoDisturbStatus(true);
        show(message("s2", "Quiet", "x", ",\"action\":{\"mode\":1}"));
        await(() -> shadowOf(nm()).size() == 2);
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            if ("Quiet".equals(shadowOf(n).getContentTitle().toString())) {
                assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
            }
        }

        Map<String, Class> views = new HashMap<String, Class>();
        views.put("detail", MPushWebView.class);
        PushManager.setCustomViews(views);
        await(() -> PushStorage.getString("mpush_act") != null);
        app.sendBroadcast(new Intent("android.mpushservice.action.media.CLICK").setPackage(app.getPackageName())
                .putExtra("message_string", message("c1", "T", "C", ",\"action\":{\"tp\":1,\"val\":\"detail\"}")));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MPushWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
