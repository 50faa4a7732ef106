package com.fenrenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.util.PushStorage;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushSettingsTest extends PushTestBase {
    /**
     * Callbacks arrive on SDK threads while the test thread polls, hence a concurrent list. Each
     * entry is one answered call, so the count shows when all have replied.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    private CustomerPushSetCallback callback(final String name) {
        return new CustomerPushSetCallback() {
            @Override
            public void customerPushSetSuccess(String msg) {
                results.add(name + " ok");
            }

            @Override
            public void customerPushSetError(int code, String msg) {
                results.add(name + " err " + code + " " + msg);
            }
        };
    }

    private void authSms(String mobile) {
        // The 60 is sent as time=60. The callback gets either an exception or the code, and
        // records one line either way.
        PushManager2.requestAuthSms(app, mobile, 60, (e, code) -> results.add("sms " + (e != null ? "err " + e.getMessage() : code)));
    }

    @Test
    public void settingsCallsReachTheGatewayAndAnswerTheirCallbacks() throws Exception {
        startApp();
        // Answered, not only asked: a default tag still pending is resent with the next setTag.
        await(() -> "mpush_db_tag_success".equals(PushStorage.getString("mpush_db_tag_pAV1.0.0")));
        String d = did();
        PushManager.setAlias("zhang", callback("alias"));
        PushManager.setTag(callback("tag"), "vip", "sh");
        PushManager.removeTag(callback("untag"), "old");
        PushManager.addNoPushMsgStyle(callback("style"), "ad");
        PushManager.setIgnorePush(true, callback("ignore"));
        PushManager.uploadUid("u1", "secret", callback("uid"));
        authSms("13800000000");
        // Six settings callbacks plus the SMS answer.
        await(() -> results.size() == 7);
        assertTrue(requested("GET /api/dv/" + d + "/alias/" + APP_ID + " alias=zhang"));
        assertTrue(requested("GET /api/dv/" + d + "/tag tag=vip&tag=sh&off=0&app=" + APP_ID));
        // removeTag uses the same endpoint as setTag and differs only by off=1 instead of off=0.
        assertTrue(requested("GET /api/dv/" + d + "/tag tag=old&off=1&app=" + APP_ID));
        assertTrue(requested("GET /api/dv/" + d + "/nopush nopush=ad&off=0&app=" + APP_ID));
        assertTrue(requested("GET /api/dv/" + d + "/" + APP_ID + "/ignore ignore=1"));
        // uploadUid's first argument is sent as appdvid, the second as appuid.
        assertTrue(requested("POST /api/statis/" + d + " app=" + APP_ID + "&appdvid=u1&appuid=secret&tdif=1"));
        assertTrue(requested("POST /api/dv/" + d + "/" + APP_ID + "/authsms mobile=13800000000&time=60"));
        assertTrue(results.toString(), results.containsAll(java.util.Arrays.asList(
                "alias ok", "tag ok", "untag ok", "style ok", "ignore ok", "uid ok")));
        assertTrue(results.toString(), results.stream().anyMatch(r -> r.matches("sms \\d{6}")));
        // The tag and the style are stored as successful only after the gateway has answered.
        assertEquals("mpush_db_tag_success", PushStorage.getString("mpush_db_tag_vip"));
        assertEquals("mpush_db_msg_no_push_success", PushStorage.getString("no_push_msg_style_ad"));
    }

    @Test
    public void failedSettingsReportErrorsAndKeepNothing() throws Exception {
        startApp();
        // Waits until the startup default-tag request is out, so stopping the gateway makes only
        // the calls below fail.
        await(() -> requested("/tag tag=pAV"));
        gateway.stop();
        PushManager.setAlias("li", callback("alias"));
        PushManager.setTag(callback("tag"), "vip");
        // An empty uid is refused before any request, with the same message as a null one.
        PushManager.uploadUid("", "p", callback("uid"));
        authSms("");
        // Two local refusals plus two network failures.
        await(() -> results.size() == 4);
        assertTrue(results.toString(), results.contains("uid err -1 dvid or uid is null"));
        assertTrue(results.toString(), results.contains("sms err 参数不合法"));
        assertTrue(results.toString(), results.stream().anyMatch(r -> r.startsWith("alias err -1")));
        assertTrue(results.toString(), results.stream().anyMatch(r -> r.startsWith("tag err -1")));
        // A failed setTag stores no tag, and a failed setAlias leaves the alias preference empty.
        assertEquals(null, PushStorage.getString("mpush_db_tag_vip"));
        assertEquals("", com.fenrenix.push.util.StorageUtil.getPreference("mpush_shared_alias", ""));
    }
}
