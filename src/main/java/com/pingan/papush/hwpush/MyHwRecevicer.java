/*
 * Handles events from the Huawei push agent. When a notification is opened or one of its buttons
 * is tapped, it clears that notification. It then folds the JSON array from the pushMsg extra into
 * one object and broadcasts it through HwPushManager.sendClickBroad. New tokens are forwarded to
 * HwPushManager.saveToken, and pushed message bodies are only logged.
 */
package com.pingan.papush.hwpush;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHwRecevicer extends PushEventReceiver {
    private final static String TAG = "MyHw";

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) ||
                PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as 0, so a notification is cancelled only when a non-zero id is
            // present.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            SimpleLog.i(TAG, "onEvent content： " + content);
            try {
                // A malformed pushMsg makes this throw and lands in the outer catch, so no
                // broadcast is sent; an empty array also sends nothing.
                JSONArray jsonArray = new JSONArray(content);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject result = new JSONObject();
                    result.putOpt("from",HwPushManager.EXTRA_PUSH_FROM_HW);
                    // Every item writes into the same result, so a later item's ex, id or action
                    // replaces an earlier one's; for example [{"id":"1"},{"id":"2"}] gives
                    // {"from":"hw","id":"2"}.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJSON = jsonArray.optJSONObject(i);
                        if (itemJSON != null) {
                            String ex = itemJSON.optString(HwPushManager.EXTRA_PUSH_EXTENTION);
                            String id = itemJSON.optString(HwPushManager.EXTRA_PUSH_ID);
                            String action = itemJSON.optString(HwPushManager.EXTRA_PUSH_ACTION);
                            SimpleLog.i(TAG, "ex=" + ex);
                            SimpleLog.i(TAG, "id=" + id);
                            SimpleLog.i(TAG, "action=" + action);
                            // ex and action arrive as JSON text and are stored as nested objects.
                            // Text that is not a JSON object is logged and left out, but the
                            // item's other keys are still added.
                            if (!TextUtils.isEmpty(ex)) {
                                try {
                                    JSONObject exJSON = new JSONObject(ex);
                                    result.putOpt(HwPushManager.EXTRA_PUSH_EXTENTION, exJSON);
                                } catch (Exception e) {
                                    SimpleLog.e(TAG, "ex error=" + e.getMessage());
                                }
                            }
                            if (!TextUtils.isEmpty(id)) {
                                result.putOpt(HwPushManager.EXTRA_PUSH_ID, id);
                            }
                            if (!TextUtils.isEmpty(action)) {
                                try {
                                    JSONObject actionJSON = new JSONObject(action);
                                    result.putOpt(HwPushManager.EXTRA_PUSH_ACTION, actionJSON);
                                } catch (Exception e) {
                                    SimpleLog.e(TAG, "action error=" + e.getMessage());
                                }
                            }
                        }
                    }
                    SimpleLog.i(TAG, "result=" + result.toString());
                    HwPushManager.sendClickBroad(context, result.toString());
                }
            } catch (Exception e) {
                SimpleLog.e(TAG, "onEvent error=" + e.getMessage());
            }
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The bytes are decoded as UTF-8 only so they can be logged, and false is returned
            // whether or not decoding succeeds.
            String content = new String(msg, "UTF-8");
            SimpleLog.i(TAG, "onPushMsg content： " + content);
        } catch (Exception e) {
            SimpleLog.e(TAG, "onPushMsg error=" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // belongId is only logged; just the token reaches the callback registered in
        // HwPushManager.startService.
        String belongId = extras.getString("belongId");
        SimpleLog.i(TAG, "onToken success，token = " + token + ",belongId = " + belongId);
        HwPushManager.saveToken(token);
    }
}
