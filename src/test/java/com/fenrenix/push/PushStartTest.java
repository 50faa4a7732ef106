package com.fenrenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenrenix.push.util.PushStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushStartTest extends PushTestBase {
    @Test
    public void startRegistersDeviceStartsServiceAndSendsDefaultTag() throws Exception {
        startApp();
        // The device is registered for this app first; the default tag and the query follow.
        await(() -> requested("GET /api/statis/" + did() + "/" + APP_ID + " app=" + APP_ID + "&os=android"));
        await(() -> requested("/api/dv/" + did() + "/tag tag=pAV1.0.0&off=0"));
        await(() -> requested("GET /api/q/a/" + did()));
        assertEquals("true", PushStorage.getString("mpush_statis_only"));
        // Exactly one PushService start was asked for.
        assertEquals(1, runStartedServices());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new android.content.ComponentName(app,
                        com.fenrenix.push.service.PushServiceReceiver.class)));
    }

    @Test
    public void badAppIdIsRefusedWithToastAndNotification() throws Exception {
        // These are the same 24 characters as APP_ID, upper-cased. The length is right, yet the
        // SDK refuses the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MPUSH_APPID", "5E8F3A2B9C1D4E6F7A8B9C0D");
        startApp();
        // The check runs off the main thread; the pause lets it post the toast before the main
        // looper is drained.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("APPID错误，APPID为24位的字符", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The refused start sends no request and starts no service.
        assertTrue(gateway.requests.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
