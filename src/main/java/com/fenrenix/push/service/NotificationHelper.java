/*
 * Shows push notifications and a floating popup fallback. showNotificationWithSound chooses a
 * PendingIntent, buildNotification assembles the Notification, and the shared NotificationManager
 * posts it. Building adds interactive buttons for the message's category, raises priority for flag
 * bit 0 and applies sound, vibration, screen wake and persistence from a four-character mode
 * string. When the system reports notifications disabled, the same message also goes to a lazily
 * created NoticePopup. A static lock serialises building and saving of the default builder.
 */
package com.fenrenix.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.fenrenix.push.entity.NoticeModel;
import com.fenrenix.push.ui.notice.NoticePopup;
import com.fenrenix.push.util.CommonUtils;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.NotificationUtils;
import com.fenrenix.push.util.PushHelper2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NotificationHelper {

    static final String TAG       = NotificationHelper.class.getName();

    private static NotificationHelper instance;

    /**
     * Fetched from the first context that reaches showNotificationWithSound and reused for every
     * later notification.
     */
    private static NotificationManager notificationManager;

    /**
     * Shared by saveDefaultBuilder and buildNotification, so saving the default builder and
     * building a notification never run at the same time.
     */
    private static Object lock      = new Object();
    private static NoticePopup floatView = null;

    private NotificationHelper() {}

    public static synchronized NotificationHelper getInstance() {
        if (instance == null)
            instance = new NotificationHelper();

        return instance;
    }

    private static NoticePopup getFloatView(Context context) {
        if (floatView == null) {
            // Created once with the application context; the click listener keeps the context from
            // that first call.
            floatView = new NoticePopup(context.getApplicationContext(), new ToastFloatListener(context));
        }
        return floatView;
    }


    /**
     * 设置默认的推送消息
     * 
     */
    public void saveDefaultBuilder(Context context, PushBaseNotificationBuilder builder) {
        synchronized (lock) {
            try {
                // The builder is Java-serialised, Base64-encoded and written synchronously with
                // commit under key "0". A builder that cannot be serialised raises an IOException,
                // which is only logged.
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(bo);

                PushBaseNotificationBuilder defaultBuilder = builder;

                oo.writeObject(defaultBuilder);

                byte bytes[] = bo.toByteArray();
                String str = Base64.encodeToString(bytes, Base64.DEFAULT);

                SharedPreferences sp = context.getSharedPreferences("mpush_notification_builder_storage",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("0", str);
                editor.commit();

                bo.close();
                oo.close();
            }
            catch (StreamCorruptedException e) {
                LogUtils.error(TAG, "setDefaultNotificationBuilder write object error");
            }
            catch (IOException e) {
                LogUtils.error(TAG, "setDefaultNotificationBuilder write object error");
            }
        }
    }


    /**
     * 通知权限关闭时显示悬浮通知
     */
    public void showFloatNotification(Context context, JSONObject msg, int notificationId) {
        try {
            // The popup is only a fallback: it appears while notifications are disabled for the
            // app, and any error is logged, not thrown.
            if (!NotificationUtils.areNotificationsEnabled(context)) {
                getFloatView(context.getApplicationContext()).showNotice(msg, notificationId);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "showFloatNotication error: " + e.getMessage());
        }
    }

    public void cancelFloatNotification(Context context, String id) {
        if (id != null && context != null) {
            NoticeModel model = getFloatView(context).getNotice();
            // Hides the popup only when its current notice has the same id; cancelling any other
            // id leaves it showing.
            if (model != null && id.equals(model.id)) {
                getFloatView(context).hideNotice();
            }
        }
    }

    public void showNotification(Context context, String title, String content, Intent activityIntent, String mode,
            int flags, Intent intent, int notificationId) {
        this.showNotificationWithSound(context, title, content, activityIntent, mode, flags, intent, notificationId, null);
    }

    /**
     * @param context
     * @param title
     * @param content
     * @param activityIntent
     * @param mode
     *            mode: 从左到右 第1位：点击后是否保留 第2位：是否唤醒屏幕 第3位：震动 第4位：声音
     * @param flags
     * @param intent
     * @param notificationId
     * @param soundName
     */
    public void showNotificationWithSound(Context context, String title, String content, Intent activityIntent,
        String mode, int flags, Intent intent, int notificationId, String soundName) {

        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An activity intent wins; otherwise the broadcast intent is used; with neither, nothing
        // is posted. notificationId is the request code, and FLAG_CANCEL_CURRENT replaces an
        // earlier PendingIntent with that code, so a tap carries the newest extras.
        PendingIntent pi = null;
        if (activityIntent == null) {
            if (intent != null) {
                pi = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else {
                LogUtils.error(NotificationHelper.class.getName(), "通知异常");
                return;
            }
        }
        else
            pi = PendingIntent.getActivity(context, notificationId, activityIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_CANCEL_CURRENT); // 默认显示的Activity

        Notification n = buildNotification(context, mode, flags, title, content, pi, intent, notificationId, soundName);

        // Posting again with an id already in use replaces the notification shown under it.
        notificationManager.notify(notificationId, n);
    }

    private Notification buildNotification(Context context, String mode, int flags, String title, String content,
                                           PendingIntent pi, Intent intent, int notificationId, String soundName) {
        synchronized (lock) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(PushHelper2.getPushIcon(context))
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                    .setTicker(content).setContentTitle(title).setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content)).setContentIntent(pi);

            // msg stays null unless the intent carries "message_string". A null intent throws
            // inside this try, so no buttons are added and only an error is logged.
            JSONObject msg = null;
            try {
                String message_string = intent.getStringExtra("message_string");
                if (null != message_string) {
                    msg = new JSONObject(message_string);
                    String category = msg.optString("category");
                    if (category != null && !category.equals("")) {
                        HashMap<String, ArrayList<String>> interactiveInfo =
                                PushHelper2.loadInteractiveConfig(context);
                        if (interactiveInfo != null) {
                            // Each label configured for the message's category becomes one button.
                            // Its broadcast carries the label, the original message and the
                            // notification id.
                            ArrayList<String> actions = interactiveInfo.get(category);
                            if (actions != null && actions.size() > 0) {
                                for (int index = 0; index < actions.size(); index++) {
                                    String action = actions.get(index);
                                    long curTime = System.currentTimeMillis();

                                    Intent interactiveIntent = new Intent();
                                    interactiveIntent
                                            .setAction("android.mpushservice.notification.action.INTERACTIVE")
                                            .setPackage(context.getPackageName())
                                            .putExtra("KEY_PRESSED_ACTION", action)
                                            .putExtra("message_string", message_string)
                                            .putExtra("notification_request_id", notificationId);
                                    // Request codes differ per button so the buttons don't share
                                    // one PendingIntent and overwrite each other's extras: if
                                    // curTime % 100000000 is 5, three buttons get 5, 6 and 7. The
                                    // modulo keeps the value inside int range before the cast.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                            context, (int) ((curTime + index) % 100000000), interactiveIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationCompat.Action interactiveAction =
                                            new NotificationCompat.Action.Builder(
                                                    android.R.drawable.btn_default, action, pendingIntent).
                                                    build();
                                    builder.addAction(interactiveAction);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "getConfigInteractiveText error");
            }

            // Bit 0 of flags, while do-not-disturb is off, asks for high priority with an empty
            // vibration pattern; this is skipped on SDK 16 and below.
            if (PushHelper2.isBitSet(flags, 0) && !PushHelper2.isNoDisturbActive()) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion > 16)
                    builder.setPriority(Notification.PRIORITY_HIGH).setVibrate(new long[0]);
            }

            // notify the notification is shown to outside.
            showFloatNotification(context.getApplicationContext(), msg, notificationId);

            Notification n = builder.build();

            // mode must have at least four characters, read left to right as persist, wake,
            // vibrate and bell. For example, "1011" keeps the notification, no wake, vibrates and
            // plays sound.
            char bell = mode.charAt(3);
            if (bell == '1') {
                // A raw resource named soundName is used when found; id 0 or a lookup error falls
                // back to the default sound. Do-not-disturb or bell '0' clear the default-sound
                // bit.
                if (!PushHelper2.isNoDisturbActive()) {
                    try {
                        int resId = CommonUtils.getResourceId(context, "raw", soundName); // 自定义铃声
                        if (resId != 0)
                            n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
                        else
                            n.defaults |= Notification.DEFAULT_SOUND;
                    }
                    catch (Exception e) {
                        n.defaults |= Notification.DEFAULT_SOUND;
                    }
                }
                else
                    n.defaults &= ~Notification.DEFAULT_SOUND;
            }
            else
                n.defaults &= ~Notification.DEFAULT_SOUND;

            char vibration = mode.charAt(2);
            // Vibration also needs do-not-disturb off; otherwise the default-vibrate bit is
            // cleared.
            if (vibration == '1' && !PushHelper2.isNoDisturbActive()) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
            else
                n.defaults &= ~Notification.DEFAULT_VIBRATE;

            // 屏幕自动亮
            char wake = mode.charAt(1);
            if (wake == '1') {
                // 不能随意点亮屏幕
                if (!PushHelper2.isNoDisturbActive()) {
                    // Waking is requested by broadcast to whatever handles the CMD action, not
                    // done here, and never while do-not-disturb is on.
                    Intent cmdIntent = new Intent("android.intent.action.CMD");
                    cmdIntent.putExtra("service-cmd", "service-wake-up");
                    context.sendBroadcast(cmdIntent);
                }
            }

            // 点击后清除（灭屏）
            char delete = mode.charAt(0);
            // Both branches cancel on tap; '1' also marks it ongoing, so it stays until tapped.
            if (delete == '0')
                n.flags |= Notification.FLAG_AUTO_CANCEL;
            else
                n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL; // 不可被清除
            return n;
        }
    }
}
