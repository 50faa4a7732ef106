package com.fenrenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;
import com.pingan.papush.mipush.MiPushManager;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushVendorTest extends PushTestBase {
    /**
     * The newest click broadcast wins; the result is null until the SDK has sent one.
     */
    private JSONObject lastClick() throws Exception {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.mpushservice.action.media.CLICK".equals(sent.get(i).getAction())) {
                return new JSONObject(sent.get(i).getStringExtra("message_string"));
            }
        }
        return null;
    }

    @Test
    public void huaweiTokenIsUploadedAndItsClickBecomesTheSdkClick() throws Exception {
        // An EMUI version makes the SDK take the Huawei route, which it reports as rom=hw.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        startApp();
        // Waits for the upload with any token, then checks that it carries the exact token from
        // the agent's preferences.
        await(() -> requested("POST /api/statis/" + did() + " app=" + APP_ID + "&rom=hw&a3id="));
        String token = app.getSharedPreferences("hw_push_agent_stub", 0).getString("token", null);
        assertTrue(requested("&a3id=" + token));
        assertEquals(token, PushManager.getA3id(app));

        // The first array element gives the id, and the second gives the action and extras as JSON
        // strings. The SDK merges them into one click with from "hw".
        app.sendBroadcast(new Intent(PushReceiver.ACTION_EVENT).setPackage(app.getPackageName())
                .putExtra("event", "NOTIFICATION_OPENED")
                .putExtra("pushMsg", "[{\"id\":\"h1\"},{\"action\":\"{\\\"tp\\\":2}\",\"ex\":\"{\\\"k\\\":\\\"v\\\"}\"}]"));
        await(() -> lastClick() != null);
        JSONObject click = lastClick();
        assertEquals("hw h1 2 v", click.getString("from") + " " + click.getString("id") + " "
                + click.getJSONObject("action").getInt("tp") + " " + click.getJSONObject("ex").getString("k"));
        // The open is also reported as read under the same message id.
        await(() -> requested("POST /api/s/read/" + did() + " msgid=h1"));
    }

    @Test
    public void xiaomiRegIdReachesTheCallbackAndItsClickBecomesTheSdkClick() throws Exception {
        final List<String> regIds = new CopyOnWriteArrayList<String>();
        // The first argument is also the preference key under which the client's reg id is stored.
        MiPushManager.startService(app, "2882303761517", "5601751", new MiPushManager.MiCallback() {
            @Override
            public void refreshRegId(String regId) {
                regIds.add(regId);
            }

            @Override
            public void showFloatView(JSONObject msg, int notifyId) {
            }
        });
        await(() -> regIds.size() == 1);
        assertEquals(app.getSharedPreferences("mi_push_client_stub", 0).getString("2882303761517", null), regIds.get(0));

        // title and description become the click's title and content. id and action come from the
        // content JSON, and from is "xm".
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("kind", "clicked").putExtra("title", "T").putExtra("description", "D")
                .putExtra("content", "{\"id\":\"x1\",\"action\":\"{\\\"tp\\\":3}\"}"));
        await(() -> lastClick() != null);
        JSONObject click = lastClick();
        assertEquals("xm x1 3 T D", click.getString("from") + " " + click.getString("id") + " "
                + click.getJSONObject("action").getInt("tp") + " " + click.getString("title") + " " + click.getString("content"));
    }
}
