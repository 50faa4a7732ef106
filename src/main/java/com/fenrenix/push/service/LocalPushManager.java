/*
 * Schedules pushes that the app raises for itself at a later time. addLocalPush rejects past times
 * and hands a LocalPushTask to PushExecutor, which saves the push as JSON under a
 * "local-push"-prefixed key and calls schedule to post a delayed callback on the main-thread
 * handler. sendLocalPushes broadcasts what is stored under a key and then deletes it.
 * restorePushes re-posts every stored key with its remaining delay, and cancelLocalPush removes
 * entries from storage. One singleton holds the context and handler for all callers.
 */
package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.entity.LocalPushAction;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushManager {

    static final String TAG = LocalPushManager.class.getSimpleName();

    Context           context;

    /**
     * Bound to the main looper, so every delayed callback runs on the UI thread whichever thread
     * called schedule.
     */
    final Handler     handler = new Handler(Looper.getMainLooper());

    private static LocalPushManager instance;

    private LocalPushManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized LocalPushManager getInstance(Context context) {
        if (instance == null)
            instance = new LocalPushManager(context);

        return instance;
    }

    final void schedule(long delayMillis, final String pushId) {
        handler.postDelayed(new LocalPushSendTask(this, pushId), delayMillis);
    }

    private synchronized void broadcastPush(JSONObject localPush) {
        // A missing "tp" reads as 0, so such a push goes out as a message; any non-zero value
        // shows a notification instead.
        JSONObject action = localPush.optJSONObject("action");
        int tp = action.optInt("tp"); // 0 message, otherwise notification

        Intent intent = new Intent();
        if (tp == 0) {
            intent.setAction("android.mpushservice.action.media.MESSAGE");
            intent.putExtra("message_string", localPush.toString());
        }
        else {
            intent.setAction("android.mpushservice.action.notification.SHOW");
            intent.putExtra("push_show_msg", localPush.toString());
        }
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    final synchronized void sendLocalPushes(String pushId) {
        List<String> pushInfos = PushStorage.query(pushId);
        // A parse error ends the loop, so the failing entry and any after it are logged and not
        // broadcast; the key is deleted only after a successful broadcast.
        if (!StringUtils.isEmpty(pushInfos)) {
            try {
                for (String pushInfo : pushInfos) {
                    JSONObject localPush = new JSONObject(pushInfo);
                    broadcastPush(localPush);

                    PushStorage.delete(pushId);
                }
            }
            catch (JSONException e) {
                LogUtils.logError(TAG, "send local push err", e);
            }
            catch (Exception e) {
                LogUtils.logError(TAG, "local Exception", e);
            }
        }
    }

    private static int counter = 0;

    private String generateId() {
        // counter and time are added as numbers before the app id is appended
        String content = ++counter + System.currentTimeMillis() + PushHelper2.getAppId(context);
        String id = PushHelper2.md5Hex(content);
        return id;
    }

    public String addLocalPush(String title, String content, LocalPushAction action, Map<String, String> ex,
        long time) {

        // A past time returns null and nothing is stored or scheduled.
        if (time < System.currentTimeMillis()) {
            LogUtils.error(TAG, "Time cannot be less than the current time");
            return null;
        }

        String id = generateId();

        // Saving and scheduling run later on the executor, so the id is returned before its entry
        // exists in storage.
        PushExecutor.execute(new LocalPushTask(this, title, content, action, ex, time, id));

        return id;
    }

    public void restorePushes() {
        try {
            // Returned keys already carry the "local-push" prefix, the same form LocalPushTask
            // saves and schedules.
            List<String> pushIds = PushStorage.queryKeys("local-push%");
            if (!StringUtils.isEmpty(pushIds)) {
                for (String pushId : pushIds) {
                    List<String> pushInfos = PushStorage.query(pushId);
                    if (!StringUtils.isEmpty(pushInfos)) {
                        JSONObject localPush = new JSONObject(pushInfos.get(0));

                        long time = localPush.getLong("time");
                        // The remaining delay is clamped at zero: a push due 5000 ms from now
                        // waits 5000 ms, one 2000 ms overdue gives -2000, which becomes 0 and
                        // fires at once.
                        time = time - System.currentTimeMillis();
                        time = time < 0 ? 0 : time;

                        schedule(time, pushId);
                    }
                }
            }
        }
        catch (JSONException e) {
            LogUtils.logError(TAG, "add local push err", e);
        }
        catch (Exception e) {
            LogUtils.logError(TAG, "local Exception", e);
        }
    }

    public void cancelLocalPush(String id) {
        // An empty id clears every stored local push; otherwise only the prefixed id is deleted.
        // Callbacks already posted to the handler are not removed here.
        if (StringUtils.isEmpty(id))
            for (String pushId : PushStorage.queryKeys("local-push%"))
                PushStorage.delete(pushId);
        else
            PushStorage.delete("local-push" + id);
    }

}
