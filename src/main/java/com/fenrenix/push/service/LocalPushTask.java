/*
 * Runs on the executor to turn addLocalPush's arguments into the stored JSON record (id, app,
 * title, content, dna, action, ex, time). It saves the record under "local-push" plus the id, then
 * asks the manager to schedule its send after the time left until the target. Anything thrown is
 * printed and the steps after it are skipped.
 */
package com.fenrenix.push.service;

import com.fenrenix.push.entity.LocalPushAction;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

class LocalPushTask implements Runnable {
    final String       title;

    final String       content;

    final LocalPushAction action;

    final Map          ex;

    final String       pushId;

    final LocalPushManager pushExecutor;

    final long         time;

    LocalPushTask(LocalPushManager pushExecutor, String title, String content, LocalPushAction action, Map ex,
            long time, String pushId) {
        this.pushExecutor = pushExecutor;

        this.title = title;
        this.content = content;
        this.action = action;
        this.ex = ex;
        this.time = time;

        this.pushId = pushId;
    }

    @Override
    public void run() {
        try {
            JSONObject localPush = new JSONObject();
            localPush.put("id", "");
            localPush.put("app", PushHelper2.getAppId(pushExecutor.context));
            localPush.put("title", StringUtils.isEmpty(title) ? "" : title);
            localPush.put("content", StringUtils.isEmpty(content) ? "" : content);
            // dna hashes title, content and app id, so two pushes with the same text for the same
            // app get the same value.
            localPush.put("dna", PushHelper2.md5Hex(localPush.getString("title") + localPush.getString("content")
                    + PushHelper2.getAppId(pushExecutor.context)));

            JSONObject action = new JSONObject();
            action.put("val", StringUtils.isEmpty(this.action) ? "" : StringUtils.isEmpty(this.action.val) ? ""
                    : this.action.val);
            // With no action, tp becomes 2, which broadcastPush treats as a notification.
            action.put("tp", StringUtils.isEmpty(this.action) ? 2 : this.action.tp);
            // The four mode flags are read as binary digits with noDelete highest: noDelete and
            // bell set give "1001", parsed base 2 as 9.
            action.put(
                    "mode",
                    StringUtils.isEmpty(this.action) ? 0 : StringUtils.isEmpty(this.action.mode) ? 0 : Integer
                            .parseInt((this.action.mode.isNoDelete ? "1" : "0") + (this.action.mode.isWakeUp ? "1" : "0")
                                    + (this.action.mode.isVibration ? "1" : "0")
                                    + (this.action.mode.isBell ? "1" : "0"), 2));
            localPush.put("action", action);

            JSONObject ex = new JSONObject();
            // Keys are cast to String; a non-String key throws, and the catch below drops the
            // whole push.
            if (!StringUtils.isEmpty(this.ex))
                for (Object key : this.ex.keySet())
                    ex.put((String) key, this.ex.get((String) key));
            localPush.put("ex", ex);

            // The absolute target time is stored so restorePushes can work out the remaining delay
            // later.
            localPush.put("time", this.time);

            String localPushStr = localPush.toString();

            PushStorage.save("local-push" + pushId, localPushStr);

            // The delay is negative if this task runs after the target time; it is not clamped
            // here.
            pushExecutor.schedule(time - System.currentTimeMillis(), "local-push" + pushId);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
