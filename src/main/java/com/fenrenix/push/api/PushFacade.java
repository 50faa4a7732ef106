/*
 * Static entry points of the push SDK. Most methods hand straight off to PushManager2,
 * LocalPushManager, PushMessageHandler, NotificationHelper or LogUtils. Initialization is split:
 * initPush checks the context and queues PushAppStarter on the shared pool. It then works on the
 * calling thread to restore local pushes and run the optional reflective init. setNoDisturbTime is
 * the only method with real logic of its own: it validates the times, stores them as preferences
 * and broadcasts them to the app's own package.
 */
package com.fenrenix.push.api;

import android.content.Context;
import android.content.Intent;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.entity.LocalPushAction;
import com.fenrenix.push.entity.NoDisturbEntity;
import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.service.LocalPushManager;
import com.fenrenix.push.service.NotificationHelper;
import com.fenrenix.push.service.PushBaseNotificationBuilder;
import com.fenrenix.push.service.PushMessageHandler;
import com.fenrenix.push.service.PushNotificationListener;
import com.fenrenix.push.service.PushReceiverListener;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.StorageUtil;

import java.util.HashMap;
import java.util.Map;

public class PushFacade {

    /**
     * This is the log tag shared with PushAppStarter, which is why it is package-visible.
     */
    static final String  tag = PushFacade.class.getName();

    /**
     * Turns a relative delay into an absolute trigger time, so afterMillis 60000 schedules the
     * local push one minute from now. The return value is whatever addLocalPush returns.
     */
    @SuppressWarnings("unused")
    public static String executeAction(Context context, String title, String content, LocalPushAction action, Map<String, String> extras, long afterMillis){
        return LocalPushManager.getInstance(context).addLocalPush(title, content, action, extras,
                System.currentTimeMillis() + afterMillis);
    }

    @SuppressWarnings("unused")
    public static void startPush() {
        PushMessageHandler.clearReceiverListeners();
    }

    /**
     * 在后台线程中初始化推送
     *
     * @param  context
     */
    @SuppressWarnings("unused")
    public static void startInBackground(Context context) {
        // Returns at once, because the setup runs on a pool thread. Device state may not be ready
        // yet when the caller continues.
        PushExecutor.execute(new PushAppStarter(context));
    }

    /**
     * 设置免打扰时间，24小时制 [0,23]
     * @param  start_hour 免打扰时间开始的小时
     * @param  start_minute 免打扰时间开始的分钟
     * @param  end_hour  免打扰时间结束的小时
     * @param  end_minute 免打扰时间结束的分钟
     */
    @SuppressWarnings("unused")
    public static void setNoDisturbTime(Context context,int start_hour, int start_minute, int end_hour, int end_minute) {
        // Out-of-range values are ignored silently, with no exception. For example, 22:30 to 07:00
        // passes, but an hour of 24 or a minute of 60 changes nothing.
        if (start_hour > 23 || end_hour > 23 || start_minute > 59 || end_minute > 59
            || start_hour < 0 || start_minute < 0|| end_hour < 0 || end_minute < 0)
            return;
        // The four values are stored first, so the preferences hold them even if the broadcast is
        // never handled.
        StorageUtil.putPreference("no_disturb_start_hour", start_hour);
        StorageUtil.putPreference("no_disturb_start_minute", start_minute);
        StorageUtil.putPreference("no_disturb_end_hour", end_hour);
        StorageUtil.putPreference("no_disturb_end_minute", end_minute);
        System.out.println("写入配置文件的免打扰时间:"+start_hour+":"+start_minute+"----"+end_hour+":"+end_minute);
        Map<String,Integer> noDisturb = new HashMap<String,Integer>();
        try {
            noDisturb.put("no_disturb_start_hour", start_hour);
            noDisturb.put("no_disturb_start_minute", start_minute);
            noDisturb.put("no_disturb_end_hour", end_hour);
            noDisturb.put("no_disturb_end_minute", end_minute);
        }catch(Exception e) {
            LogUtils.debug(tag, "getNoDisturbTime() error");
        }
        // The broadcast carries the current on/off switch along with the four times. setPackage
        // limits delivery to this app's own receivers.
        Intent intent = new Intent("android.mpushservice.action.NO_DISTURB_TIME");
        String packageName = context.getPackageName(); //获取应用包名
        boolean status = PushHelper2.isNoDisturbStatus(); //获取配置文件里面的免打扰开关的值
        NoDisturbEntity noDisturbEntity = new NoDisturbEntity(status, noDisturb);
        intent.putExtra("package_name", packageName);
        intent.putExtra("no_disturb_value", noDisturbEntity);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 设置标签
     *
     * @param context
     * @param callback
     * @param tags     格式如：world；wwwwe；ssd
     */
    @SuppressWarnings("unused")
    public static void setCustomerTags(Context context, CustomerPushSetCallback callback, String... tags) {

        PushManager2.setTags(context, callback, tags);

    }

    /**
     * 设置通知样式
     *
     * @param context
     * @param builder 通知样式
     */
    @SuppressWarnings("unused")
    public static void setNotificationBuilder(Context context, PushBaseNotificationBuilder builder) {
        // A null builder is rejected here, before anything reaches NotificationHelper.
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be null");
        }
        NotificationHelper.getInstance().saveDefaultBuilder(context, builder);
    }

    /**
     * 取消定时push
     * @param context
     * @param userId
     */
    @SuppressWarnings("unused")
    public static void setUserId(Context context, String userId) {
        // Cancels the scheduled local push that matches the given userId. clearUserId makes the
        // same call with null.
        LocalPushManager.getInstance(context).cancelLocalPush(userId);
    }

    /**
     * 绑定一个Uid,这里的的uid 不能超过100个字符
     *
     * @param context
     * @param dvid
     * @param uid      uid最大长度限制：100字符
     * @param callback
     */
    @SuppressWarnings("unused")
    public static void bindUid(Context context, String dvid, String uid, CustomerPushSetCallback callback) {
        // Forwards dvid, uid and callback unchanged. No length check on uid happens at this level.
        PushManager2.sendCustomEvent(context, dvid, uid, callback);
    }

    /**
     * 设置是否开启日志功能
     *
     * @param isDebug
     */
    @SuppressWarnings("unused")
    public static void setDebugMode(Context context, boolean isDebug) {
        // Only toggles LogUtils output and does not touch the context.
        LogUtils.setEnabled(isDebug);
    }

    /**
     * 设置是否启动通知
     *
     * @param context
     * @param enable
     * @param callback
     */
    @SuppressWarnings("unused")
    public static void setNotifyEnabled(Context context, boolean enable, CustomerPushSetCallback callback) {
        // The enable value is passed through unchanged as the argument to setIgnorePush.
        PushManager2.setIgnorePush(context, enable, callback);
    }

    /**
     * 设置标签
     *
     * @param context
     * @param tags   格式如：world；wwwwe；ssd
     */
    @SuppressWarnings("unused")
    public static void setCustomerTagsOnly(Context context, String... tags) {
        PushManager2.setTags(context, tags);
    }

    /**
     * 通知监听的取消接口
     */
    @SuppressWarnings("unused")
    public static void setNotificationListener(PushNotificationListener listener) {
        // Removes the given listener rather than adding one.
        PushMessageHandler.removeNotificationListener(listener);
    }

    /**
     * 通知监听的接口
     */
    @SuppressWarnings("unused")
    public static void setNotificationListenerWithLimit(PushNotificationListener listener, int limit) {
        // Null is rejected before registration. The limit is passed on to PushMessageHandler
        // without any check.
        if (listener == null) {
            throw new IllegalArgumentException("PushNotificationListener can't be null");
        }
        PushMessageHandler.addNotificationListener(listener, limit);
    }

    /**
     * 接收监听的取消接口
     */
    @SuppressWarnings("unused")
    public static void setReceiverListener(PushReceiverListener pushReceiverListener) {
        // Removes the given receiver listener rather than adding one.
        PushMessageHandler.removeReceiverListener(pushReceiverListener);
    }

    /**
     * 设置接口监听
     */
    @SuppressWarnings("unused")
    public static void setReceiverListenerWithLimit(PushReceiverListener pushReceiverListener, int limit) {
        if (pushReceiverListener == null) {
            throw new IllegalArgumentException("pushReceiverListener can't be null");
        }
        PushMessageHandler.addReceiverListener(pushReceiverListener, limit);
    }

    /**
     * 清除通知监听
     */
    @SuppressWarnings("unused")
    public static void stopPush() {
        // Clears only the notification listeners. Receiver listeners are cleared by startPush.
        PushMessageHandler.clearNotificationListeners();
    }

    @SuppressWarnings("unused")
    public static void initPush(Context context) {
        // The null check happens before anything is queued, so a missing context fails on the
        // caller's thread.
        if (context == null) {
            throw new RuntimeException("[mpush] start service error, context is required");
        }

        // The background start is queued first. The steps below run on the calling thread and can
        // overlap with it.
        startInBackground(context);

        //非主进程时恢复本地推送
        if (!PushHelper2.isMainProcess(context)) {
            LocalPushManager.getInstance(context).restorePushes();
        }

        //talkingdata api
        try {
            // Loads an optional analytics class by name, builds it with its no-arg constructor and
            // calls init(Context). Any Throwable, including the class being absent, is swallowed
            // so that initPush still completes.
            Class<?> clazz = Class.forName("com.talkingdata.sdk.TalkingDataSDK");
            clazz.getMethod("init", Context.class).invoke(clazz.newInstance(), context);
        } catch (Throwable e) {
        }
    }

    @SuppressWarnings("unused")
    public static void removeCustomerTags(Context context, CustomerPushSetCallback callback, String[] tags) {
        // Delegates to setMsgStyles with the callback and the tag array.
        PushManager2.setMsgStyles(context, callback, tags);
    }

    /**
     * @param   context
     * @param   logEnable
     */
    @SuppressWarnings("unused")
    public static void setLogEnabled(Context context, boolean logEnable) {
        // Passes logEnable as the flag to the two-argument setIgnorePush. It does not change
        // LogUtils.
        PushManager2.setIgnorePush(context, logEnable);
    }

    /**
     * 取消所有定时push
     *
     * @param   context
     */
    @SuppressWarnings("unused")
    public static void clearUserId(Context context) {
        // Same cancel call as setUserId but with null; LocalPushManager decides what a null id
        // selects.
        LocalPushManager.getInstance(context).cancelLocalPush(null);
    }

    /**
     * @param   context
     * @param   callback
     */
    @SuppressWarnings("unused")
    public static void setCustomerTagsForce(Context context, CustomerPushSetCallback callback, String[] tags) {
        // Delegates to asyncSetStyles with a fixed false as the flag.
        PushManager2.asyncSetStyles(context, false, callback, tags);
    }
}
