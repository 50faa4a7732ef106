/*
 * Connects the app to the Xiaomi push client. startService registers with the given app id and
 * key, but only from the app's main process, and stores a single static callback. MyMiReceiver
 * then passes the registration id back through saveRegId. It also turns arriving notifications
 * into JSON with getMsgJSON and hands them to showFloatView, and turns clicks into a broadcast
 * through sendClickBroad. All of these paths share the one callback field, so until startService
 * has run in the main process they only log or do nothing.
 */
package com.pingan.papush.mipush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import org.json.JSONObject;

public class MiPushManager {
    private final static String TAG = "MiPushManager";
    static MiCallback mCallback = null;
    /**
     * These are the same action and extra key that HwPushManager uses, so a receiver for this
     * action gets clicks from both sources, which the from field tells apart.
     */
    public final static String ACTION_PUSH_CLICK = "android.mpushservice.action.media.CLICK";
    public final static String EXTRA_PUSH_MESSAGE_STRING = "message_string";

    public final static String EXTRA_PUSH_EXTENTION = "ex";
    public final static String EXTRA_PUSH_ID = "id";
    public final static String EXTRA_PUSH_ACTION = "action";

    public static final String EXTRA_PUSH_TITLE = "title";
    public static final String EXTRA_PUSH_CONTENT = "content";
    public static final String EXTRA_PUSH_FROM = "from";
    public static final String EXTRA_PUSH_FROM_XM = "xm";


    public static void saveRegId(String regId) {
        try {
            SimpleLog.i(TAG, "saveRegId=" + regId);
            if (mCallback != null) {
                mCallback.refreshRegId(regId);
            }
        } catch (Exception e) {
            SimpleLog.e(TAG, "saveRegId error=" + e.getMessage());
        }
    }

    public static void sendClickBroad(Context context, String str) {
        Intent intent = new Intent(ACTION_PUSH_CLICK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PUSH_MESSAGE_STRING, str);
        context.sendBroadcast(intent);
    }

    public static void setDebug(boolean debug) {
        SimpleLog.setIsShow(debug);
    }

    /**
     * Returns true only when the running-process list has an entry with this process's pid whose
     * name equals the package name, which is the main process's default name; any other process of
     * the app gets false.
     */
    private static boolean shouldInit(Context mContext) {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void showFloatView(final JSONObject msgJSON, final int notifyId) {
        if (msgJSON != null) {
            // Posting to the main looper means the callback runs on the UI thread whatever thread
            // calls this; the callback is read when the task runs, not when it is posted.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.showFloatView(msgJSON, notifyId);
                    }
                }
            });
        }

    }

    /**
     * Builds the message object from three sources: the payload's JSON text gives ex, id and
     * action, the title stays title and the description becomes content, and from is always xm.
     * For example, payload {"id":"9"}, title Hi and description Body give id 9, title Hi, content
     * Body and from xm.
     */
    public static JSONObject getMsgJSON(MiPushMessage message) {
        JSONObject msgJSON = null;
        try {
            msgJSON = new JSONObject();
            String title = message.getTitle();
            String content = message.getDescription();
            String payload = message.getContent();
            // A malformed payload only loses ex, id and action; title, content and from are still
            // added below.
            if (!TextUtils.isEmpty(payload)) {
                try {
                    JSONObject payloadJson = new JSONObject(payload);
                    String id = payloadJson.optString("id");
                    String ex = payloadJson.optString("ex");
                    String action = payloadJson.optString("action");
                    SimpleLog.i(TAG, "ex=" + ex);
                    SimpleLog.i(TAG, "id=" + id);
                    SimpleLog.i(TAG, "action=" + action);
                    if (!TextUtils.isEmpty(ex)) {
                        try {
                            JSONObject exJSON = new JSONObject(ex);
                            msgJSON.putOpt(EXTRA_PUSH_EXTENTION, exJSON);
                        } catch (Exception e) {
                            SimpleLog.e(TAG, "ex error=" + e.getMessage());
                        }
                    }
                    if (!TextUtils.isEmpty(id)) {
                        msgJSON.putOpt(EXTRA_PUSH_ID, id);
                    }
                    if (!TextUtils.isEmpty(action)) {
                        try {
                            JSONObject actionJSON = new JSONObject(action);
                            msgJSON.putOpt(EXTRA_PUSH_ACTION, actionJSON);
                        } catch (Exception e) {
                            SimpleLog.e(TAG, "action error=" + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    SimpleLog.e(TAG, "payloadJson error=" + e.getMessage());
                }
            }
            // putOpt skips null values, so a message without a title or a description simply lacks
            // that key.
            msgJSON.putOpt(EXTRA_PUSH_TITLE, title);
            msgJSON.putOpt(EXTRA_PUSH_CONTENT, content);
            msgJSON.putOpt(EXTRA_PUSH_FROM,EXTRA_PUSH_FROM_XM);
            SimpleLog.i(TAG, "result=" + msgJSON.toString());
        } catch (Exception e) {
            SimpleLog.e(TAG, "getMsgJSON error=" + e.getMessage());
            msgJSON = null;
        }
        return msgJSON;
    }

    public static void startService(Context context, String appId, String appKey, MiCallback callback) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            SimpleLog.i(TAG, "startService.");
            // The callback is set and registration made only in the main process. An empty appId
            // or appKey skips everything and leaves any earlier callback in place.
            if (shouldInit(context)) {
                mCallback = callback;
                MiPushClient.registerPush(context, appId, appKey);
            }
        }
    }

    public interface MiCallback {
        void refreshRegId(String regId);

        void showFloatView(JSONObject msg, int notifyId);
    }
}
