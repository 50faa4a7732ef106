/*
 * Gathers static helpers for a push client: manifest checks, packet framing, gateway lookup,
 * service start-up, do-not-disturb windows and coordination between apps that share the push
 * service. Outgoing protobuf objects go through encodePacket, which adds one type byte, and then
 * prefixLength, which adds a four-byte length. Incoming frames go through parseMessage, which
 * drops that type byte. Several static fields cache results for the life of the process or hold
 * timestamps for the throttle checks, and nothing here resets them. getNewerPackage and
 * getUninstallReportPackage read a shared file whose name suffix comes from the gateway meta-data
 * and whose content is a package, a code and a gateway joined by &&.
 */
package com.fenrenix.push.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrenix.push.badge.BadgeUtil;
import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.core.PushManager2;
import com.fenrenix.push.device.DeviceInfo;
import com.fenrenix.push.entity.Environment;
import com.fenrenix.push.entity.NoticeModel;
import com.fenrenix.push.service.LocalService;
import com.fenrenix.push.service.NotificationHelper;
import com.fenrenix.push.service.PushService;
import com.fenrenix.push.service.PushServiceReceiver;
import com.fenrenix.push.service.pb.Msg;
import com.fenrenix.push.service.pb.Pb;
import com.fenrenix.push.ui.act.ScreenNoticeAct;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PushHelper2 {
    private static String logTag = PushHelper2.class.getName();
    /**
     * -1 means no check has happened yet, so the first isHalfHourElapsed call always returns true
     * because the current time is far more than 30 minutes past it.
     */
    private static long lastHalfHourCheckMillis = -1;
    /**
     * Same starting value and role as the half-hour timestamp, but for isTenSecondElapsed.
     */
    private static long lastTenSecondCheckMillis = -1;
    /**
     * -1 marks the version code as not yet read, and getAppVersionCode retries the lookup for as
     * long as it stays -1.
     */
    private static int cachedVersionCode = -1;
    private static String cachedVersionName = null;
    /**
     * Built by getEnvironment from the gateway URL and then kept for the life of the process.
     */
    private static Environment environment = null;
    /**
     * Set only after checkConfig passes every check, so a failed check runs again on the next
     * call.
     */
    private static boolean gatewayChecked = false;
    /**
     * Starts at 0, so the first isWithinOneSecond call compares against the epoch and returns
     * false.
     */
    private static long lastCallMillis = 0;
    /**
     * Held only in memory, so the flag is true again after the process restarts.
     */
    private static boolean pushEnabled = true;
    /**
     * Stays null until refreshNotificationPackages runs, and then holds the package names found by
     * getNotificationPackages.
     */
    public static List<String> notificationPackages = null;
    /**
     * Maps each action id from the interactive action XML to its button texts in document order;
     * loadInteractiveConfig fills it and nothing here clears it.
     */
    private static HashMap<String, ArrayList<String>> interactiveActionTexts = new HashMap<String, ArrayList<String>>();
    /**
     * Set by init after the first load; once it is true, loadInteractiveConfig returns the cached
     * map without parsing again.
     */
    private static boolean configLoaded = false;

    /**
     * Scans this app's own requested permissions and fails fast with IllegalStateException when
     * the boot-completed permission is absent. If the package info is missing, the error is only
     * logged and the method returns without throwing.
     */
    static void checkBootPermission(Context context) {
        try {
            boolean permission = false;
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] strings = pi.requestedPermissions;
            for (String s : strings) {
                if ("android.permission.RECEIVE_BOOT_COMPLETED".equals(s)) {
                    permission = true;
                    break;
                }
            }
            if (!permission) {
                throw new IllegalStateException("start service error! please add '" +
                        Manifest.permission.RECEIVE_BOOT_COMPLETED + "' in AndroidManifest uses-permission");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.error(logTag, e.toString());
        }
    }

    /**
     * Looks up PushService in this app's manifest. An undeclared service and a declared but
     * non-exported one both end in IllegalStateException, each with a message naming the manifest
     * change.
     */
    static void checkServiceExported(Context context) {
        ComponentName cn = new ComponentName(context, PushService.class);
        try {
            PackageManager pm = context.getPackageManager();
            ServiceInfo serviceInfo = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
            boolean isEnabled = serviceInfo.exported;
            String isProcess = serviceInfo.processName;
            if (!isEnabled) {
                throw new IllegalStateException("start service error! please add " +
                        "'exported=\"true\"' into AndroidManifest <service android:name=\"com.fenrenix.push.service.PushService\"/> ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("start service error! please add " +
                    "<service android:name=\"com.fenrenix.push.service.PushService\" " +
                    "exported=\"true\" android:process=\":push\"/> into AndroidManifest");
        }
    }

    /**
     * Debug builds back off by retry count: 0 or 1 gives 1000 ms, 2 gives 10000, 3 gives 20000, 4
     * gives 30000, 5 gives 60000, and 6 or more gives 100000. Non-debuggable builds always get
     * 20000 ms whatever retryCount is. For example, retryCount 3 with debuggable true returns 20 *
     * 1000.
     */
    public static int getRetryIntervalMillis(int retryCount, boolean debuggable) {
        int ret = 20 * 1000;
        if (debuggable) {
            if (retryCount <= 1) {// 1s
                ret = 1 * 1000;
            } else if (retryCount <= 2) {// 10s
                ret = 10 * 1000;
            } else if (retryCount <= 3) {// 20s
                ret = 20 * 1000;
            } else if (retryCount <= 4) {// 30s
                ret = 30 * 1000;
            } else if (retryCount <= 5) {// 60s
                ret = 60 * 1000;
            } else {// 100s
                ret = 100 * 1000;
            }
        }
        return ret;
    }

    /**
     * Copies the protobuf message into the plain Msg holder; the type enum becomes its wire number
     * and the payload ByteString is decoded as UTF-8 text.
     */
    public static Msg toMsg(Pb.Msg msg) {
        Msg ret = new Msg();
        ret.id = msg.getId();
        ret.ct = msg.getCt();
        ret.tp = msg.getTp().getNumber();
        ret.d = msg.getD().toStringUtf8();
        return ret;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII text depends on that
     * default. Returns null instead of throwing when the digest fails.
     */
    public static byte[] md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes());
            digest = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Reverses encodePacket: the first byte is the type header and is dropped unread, and the rest
     * is parsed as the class the caller names. Only Pb.Ping and Pb.Msg are handled; any other
     * class, a null or empty array, or a parse failure yields null. The header is not compared
     * with clz, so the caller must pass the matching class. A one-byte array parses an empty
     * payload.
     */
    public static <T> T parseMessage(byte[] data, Class<T> clz) {
        T t = null;
        if (data != null && data.length >= 1) {
            try {
                byte[] d = new byte[data.length - 1];
                System.arraycopy(data, 1, d, 0, data.length - 1);
                if (clz == Pb.Ping.class) {
                    t = (T) Pb.Ping.parseFrom(d);
                } else if (clz == Pb.Msg.class) {
                    t = (T) Pb.Msg.parseFrom(d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Prepends pad once per missing character, so a multi-character pad makes the result longer
     * than length. For example, padLeft(5, "42", "0") gives "00042", and a string already at or
     * above length comes back unchanged.
     */
    public static String padLeft(int length, String str, String pad) {
        String ret = str;
        if (str.length() < length) {
            String padding = "";
            for (int i = 0; i < length - str.length(); i++) {
                padding += pad;
            }
            ret = padding + str;
        }
        return ret;
    }

    /**
     * Pattern and time zone both come from the caller's DateFormat.
     */
    public static String formatDate(long millis, DateFormat df) {
        Date date = new Date(millis);
        return df.format(date);
    }

    /**
     * Below API level 10 the id is kept in a file on external storage. A stored value is reused;
     * otherwise a new one is made as the MD5 hex of the current time followed by 64 random bits in
     * hex, and it is written back. Any failure on that path becomes a RuntimeException. Newer
     * levels take the id from DeviceInfo.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        if (Build.VERSION.SDK_INT < 10) {
            try {
                deviceId = StorageUtil.readSdCardFile("mpush_uuid_preferences_file");
                if (StringUtils.isEmpty(deviceId)) {
                    deviceId = md5Hex(System.currentTimeMillis() + new BigInteger(64, new SecureRandom()).toString(16));
                    StorageUtil.writeSdCardFile("mpush_uuid_preferences_file", deviceId);
                }
            } catch (Exception e) {
                throw new RuntimeException("[deviceId] deviceId error!");
            }
        } else {
            deviceId = DeviceInfo.getDeviceId(context.getApplicationContext());
        }
        return deviceId;
    }

    /**
     * Reads a meta-data string from this app's own manifest; getMetaDataFromPackage decides the
     * null and failure cases.
     */
    public static String getMetaData(Context context, String metaKey) {
        if (context == null || metaKey == null)
            throw new IllegalArgumentException("context & meta Key required");
        return getMetaDataFromPackage(context, context.getPackageName(), metaKey);
    }

    /**
     * Returns null when the package has no meta-data bundle or the key is absent, and wraps an
     * unknown package in a RuntimeException. A null context or key is rejected before any lookup.
     */
    public static String getMetaDataFromPackage(Context context, String pkg, String metaKey) {
        if (context == null || metaKey == null)
            throw new IllegalArgumentException("context & meta Key required");
        ApplicationInfo app = null;
        try {
            app = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("fail to get application info", e);
        }
        if (app.metaData == null)
            return null;
        return app.metaData.getString(metaKey);
    }

    /**
     * Gives the 32-character lower-case hex form of the MD5 digest.
     */
    public static String md5Hex(String str) {
        return bytesToHex(md5(str));
    }

    /**
     * Arms one wake-up alarm that sends the ping command to PushService after delayMillis.
     */
    public static void schedulePing(Context context, long delayMillis) {
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("service-cmd", "service-ping");
        // Request code 0 together with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent. The cancel below therefore drops any earlier ping, and at most one stays
        // armed.
        PendingIntent pingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pingIntent);
        long millis = System.currentTimeMillis() + delayMillis;
        // From KitKat on, the system may defer alarms set with set, so setExact keeps the ping on
        // time; older levels deliver set alarms at the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android 4.4+
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, millis, pingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, millis, pingIntent);
        }
    }

    /**
     * Broadcasts the click on a lock-screen notice to the package that owns it, carrying the
     * message text, this app's package under the action key, and the notification id. Null
     * arguments and send failures end quietly.
     */
    public static void clickScreenNotice(Context context, NoticeModel noticeItem) {
        if (context == null || noticeItem == null)
            return;
        try {
            Intent intent = new Intent("android.mpushservice.action.media.CLICK");
            intent.setPackage(noticeItem.packageName);
            intent.putExtra("message_string", noticeItem.messageString);
            intent.putExtra("action", context.getPackageName());
            intent.putExtra("notifyId", noticeItem.notifyId);
            CommonUtils.sendBroadcastCompat(context, intent);
        } catch (Exception e) {
            LogUtils.logError(logTag, "clickScreenNoticeItem error: ", e);
        }
    }

    /**
     * Enables the component inside this app's package without killing the app; any error is
     * swallowed.
     */
    private static void setComponentEnabled(Context context, Class<?> cls) {
        try {
            ComponentName cn = new ComponentName(context, cls);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a notice over the lock screen only. Nothing happens when the JSON is null, the target
     * package is not installed, or the keyguard is not restricting input.
     */
    public static void showScreenNotice(Context context, String pkg, JSONObject jobj, int notifyId) {
        if (jobj == null)
            return;

        LogUtils.info(logTag, "showScreenNotice : " + jobj.toString());

        if (!CommonUtils.isPackageInstalled(context, pkg)) {
            LogUtils.error(logTag, "Package Not Exist : " + pkg);
            return;
        }
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            try {
                LogUtils.info(logTag, "showScreenNotice : km.inKeyguardRestrictedInputMode()");

                Intent intent = new Intent(context, ScreenNoticeAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required when an activity is started from a context that is not an
                // activity, such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Bundle bundle = new Bundle();
                // The notice travels as a Serializable NoticeModel under
                // SCREEN_NOTICE_BUNDLE_ITEM, with notifyId set so that a later click can name the
                // same notification.
                NoticeModel noticeItem = new NoticeModel(pkg, jobj);
                noticeItem.notifyId = notifyId;
                bundle.putSerializable("SCREEN_NOTICE_BUNDLE_ITEM", noticeItem);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logError(logTag, "showScreenNotice error: ", e);
            }
        }
    }
    /**
     *
     * @param status    免扰时间开还是关 true 开  false 关
     */
    public static void notifyNoDisturbChanged(Context context,boolean status){
        // Saves the switch under the key that isNoDisturbStatus and isNoDisturbActive read, then
        // broadcasts the change; setPackage limits the broadcast to this app's own package.
        LogUtils.debug(logTag, "免打扰开关状态发生变化");
        StorageUtil.putPreference("no_disturb_status",status);
        Intent intent  = new Intent();
        intent.setAction("android.mpushservice.action.NO_DISTURB_STATUS");
        intent.putExtra("package_name",context.getPackageName());
        intent.putExtra("no_disturb_status",status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        LogUtils.debug(logTag,"发送免打扰开关状态变化广播:应用包名--"+context.getPackageName());
    }

    /**
     * Stores the pair through PushHelper.setAppInfo.
     */
    public static void putPreference(String key, String value) {
        PushHelper.setAppInfo(key, value);
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /**
     * Throttle that returns true at most once per 30 minutes and moves the timestamp only when it
     * returns true. Math.abs also treats a clock set back by 30 minutes or more as elapsed. For
     * example, calls at 0, 10 and 31 minutes give true, false, true.
     */
    public static boolean isHalfHourElapsed() {
        boolean ret = false;
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastHalfHourCheckMillis) >= 30 * 60 * 1000) {
            lastHalfHourCheckMillis = now;
            ret = true;
        }
        return ret;
    }

    /**
     * Tests bit number offset of flag, counting from the least significant bit. Flag 5 (binary
     * 101) gives true at offsets 0 and 2 and false at offset 1.
     */
    public static boolean isBitSet(int flag, int offset) {
        int ret = (flag >> offset) & 1;
        return ret == 1;
    }

    /**
     * 免扰判断 ,true:手机处于免扰时间 false:未处于免扰时间
     */
    public static boolean isInNoDisturbTime(int start_hour, int start_minute, int end_hour, int end_minute) {
        Calendar currentCal = Calendar.getInstance();
        double startTime = start_hour + start_minute / 60;
        double endTime = end_hour + end_minute / 60;
        double currentTime = currentCal.get(Calendar.HOUR_OF_DAY) + currentCal.get(Calendar.MINUTE) / 60;

        // Both bounds are first placed on today's date and are moved below only when the window
        // crosses midnight.
        Calendar startCalendar = buildCalendarTime(start_hour, start_minute);

        Calendar endCalendar = buildCalendarTime(end_hour, end_minute);
        // A start later than the end means the window spans midnight: before the start time the
        // window began yesterday, otherwise it ends tomorrow. For example, 22:00 to 07:00 checked
        // at 06:00 moves the start to yesterday 22:00, and 06:00 lies before today's 07:00, so the
        // result is true.
        if (startTime > endTime) {
            if (currentTime < startTime) {
                startCalendar.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        boolean ret = true;
        // Equal start and end give an empty window, so the all-zero defaults that isNoDisturbNow
        // reads never match.
        if (!currentCal.after(startCalendar) || !currentCal.before(endCalendar)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Negative counts become 0. A failure inside BadgeUtil is logged and reported as false.
     */
    public static boolean setBadgeCount2(Context context, int iconBadgeNum) {
        boolean ret = false;
        int num = iconBadgeNum < 0 ? 0 : iconBadgeNum;
        try {
            ret = BadgeUtil.setCount(context, num);
        } catch (Exception e) {
            LogUtils.error(logTag, "setBadgeCount() error = " + e.getMessage());
        }
        return ret;
    }

    /**
     * key 记录首次检查时间的存储键
     * context 用于判断是否是wifi
     */
    public static boolean isCheckDue(String key, Context context) {
        long now = System.currentTimeMillis();
        //第一次检查时，将首次检查时间存起来
        long lastCheckMills = StorageUtil.getPreference(key, now);

        //检查时间间隔阈值，wifi下1h，非wifi下6h
        int diffThreshold = NetworkUtils.isWifiConnected(context) ? (60 * 60 * 1000) : (6 * 60 * 60 * 1000);

        // When nothing is stored under key, the default of now makes diff 0, which counts as due.
        // Otherwise the check is due once 1 hour has passed on Wi-Fi, or 6 hours on other
        // networks.
        long diff = now - lastCheckMills;
        return (diff >= diffThreshold || diff == 0) ? true : false;
    }

    /**
     * 判断广告数据是否是原样推送，adrType为0，认为是原样推送
     *
     * @return true：是原样推送，false：非原样推送
     */
    public static boolean isAdrTypeZero(Map<String, String> data) {
        // Only a value that parses as the integer 0 counts, so "0" and "00" give true. A missing,
        // empty or non-numeric adrType gives false.
        boolean isAdrTypeZero = false;
        if (data == null || data.isEmpty()) {
            return false;
        }
        String adrType = data.get("adrType");
        if (!TextUtils.isEmpty(adrType)) {
            int adrTypeInt;
            try {
                adrTypeInt = Integer.parseInt(adrType);
            } catch (NumberFormatException e) {
                adrTypeInt = -1;
            }
            isAdrTypeZero = adrTypeInt == 0 ? true : false;
        }
        return isAdrTypeZero;
    }

    /**
     * 判断广告数据是否是原样推送，ex参数中adrType为0，认为是原样推送（"ex":{"adrType":0}）
     *
     * @return true：是原样推送，false：非原样推送
     */
    public static boolean isAdrTypeZeroJson(JSONObject data) {
        // Reads adrType from the nested ex object, with -1 as the default, so a missing ex or a
        // missing adrType gives false.
        boolean isAdrTypeZero = false;
        if (data == null) {
            return false;
        }
        JSONObject jsonObj = data.optJSONObject("ex");
        if (jsonObj != null) {
            int adrTypeInt = jsonObj.optInt("adrType", -1);
            isAdrTypeZero = adrTypeInt == 0 ? true : false;
        }
        return isAdrTypeZero;
    }

    /**
     * Frames a protobuf object as one type byte followed by its serialized bytes: 0 for Msg, 1 for
     * Ping, 2 for Ack. Any other object, including null, is logged and yields null. For example, a
     * Ping that serializes to 3 bytes becomes a 4-byte array starting with 1.
     */
    public static byte[] encodePacket(Object obj) {
        int head = -1;
        byte[] payload = null;
        if (obj instanceof Pb.Ping) {
            head = 1;
            payload = ((Pb.Ping) obj).toByteArray();
        } else if (obj instanceof Pb.Msg) {
            head = 0;
            payload = ((Pb.Msg) obj).toByteArray();
        } else if (obj instanceof Pb.Ack) {
            head = 2;
            payload = ((Pb.Ack) obj).toByteArray();
        }

        byte[] ret = null;
        if (payload == null) {
            LogUtils.error(logTag, "bad obj");
        } else {
            ByteBuffer buf = ByteBuffer.allocate(payload.length + 1);
            buf.put((byte) head);
            buf.put(payload);
            ret = buf.array();
        }
        return ret;
    }

    /**
     * Prepends the array length as a four-byte big-endian int, which is ByteBuffer's default
     * order. For example, 3 data bytes become 00 00 00 03 followed by the data, 7 bytes in all.
     */
    public static byte[] prefixLength(byte[] data) {
        ByteBuffer buf = ByteBuffer.allocate(4 + data.length);
        buf.putInt(data.length);
        buf.put(data);
        return buf.array();
    }

    public static String getPushChannel(Context context) {
        return DeviceInfo.getPushChannel(context);
    }

    /**
     * Masks each byte to 0..255 and writes it as two lower-case hex digits, adding a leading 0 to
     * single digits. Byte 0x0A gives "0a" and byte -1 gives "ff". A null array throws
     * NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            int digital = bytes[i] & 0xFF;
            String hex = Integer.toHexString(digital);
            md5str.append(hex.length() == 1 ? "0" + hex : hex);
            hex = null;
        }
        bytes = null;
        return md5str.toString();
    }

    /**
     * Returns today's date with hour and minute replaced; seconds and milliseconds stay those of
     * the moment of the call.
     */
    private static Calendar buildCalendarTime(int date_hour, int date_minute) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, date_hour);
        calendar.set(Calendar.MINUTE, date_minute);
        return calendar;
    }

    /**
     * Starts PushService in the given package only when it is not already running in that
     * package's :push process. A start request for LocalService is sent every time.
     */
    public static void startPushService(Context context, String packageName) {
        boolean serviceRunning = isServiceRunningIn(context, packageName, PushService.class.getName());
        LogUtils.info(logTag, "startPushService: pkg = " + packageName + " == " + serviceRunning);
        if (!serviceRunning) {
            restartPushService(context, packageName);
        }
        restartLocalService(context, packageName);
    }

    /**
     * Stored as "1" or "0"; isIgnoreAllPush treats only "1" as true.
     */
    public static void setIgnoreAllPush(boolean isIgnore) {
        PushStorage.put("ignoreAllPush", isIgnore ? "1" : "0");
    }

    /**
     * Same throttle as isHalfHourElapsed, with a 10-second window and its own timestamp.
     */
    public static boolean isTenSecondElapsed() {
        boolean ret = false;
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastTenSecondCheckMillis) >= 10 * 1000) {
            lastTenSecondCheckMillis = now;
            ret = true;
        }
        return ret;
    }

    /**
     * Builds a context for the other package so that isServiceRunning matches that package's :push
     * process name. An unknown package gives false.
     */
    public static boolean isServiceRunningIn(Context context, String packageName, String serviceName) {
        boolean ret = false;
        try {
            Context pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            boolean isRunning = isServiceRunning(pkgContext, serviceName);
            ret = isRunning;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getSdkChannel(Context context) {
        return DeviceInfo.getSdkChannel(context);
    }

    /**
     * Flattens the top level of a JSON object into strings: nested objects and arrays become their
     * JSON text, and numbers become their decimal text. Malformed input is printed and returns
     * null, not an empty map.
     */
    public static HashMap<String, String> parseJsonToMap(String jsonStr) {
        HashMap<String, String> ret = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Iterator<String> iterator = obj.keys();
            ret = new HashMap<String, String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ret.put(key, obj.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts LocalService by explicit class name in the target package; any Throwable is logged,
     * not thrown.
     */
    public static void restartLocalService(Context context, String packagName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packagName, LocalService.class.getName());
            context.startService(intent);
        }catch (Throwable e) {
            LogUtils.logError(logTag, "restart service error: ", e);
        }
    }

    /**
     * Shows the message both as a long toast and as a notification whose intent is limited to this
     * app's package; the title appears only in the notification.
     */
    public static void showToastNotice(Context context, String title, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        Intent intent = new Intent("android.mpushservice.action.media.null");
        intent.setPackage(context.getPackageName());
        NotificationHelper.getInstance().showNotification(context, title, msg, null, "1111", 0, intent, getRequestId());
    }

    /**
     * Records the time of every call and reports whether the previous call was at most 1000 ms
     * earlier. For example, calls at t, t+800 and t+2000 give false, true, false.
     */
    public static boolean isWithinOneSecond() {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        long diff = now - lastCallMillis;
        lastCallMillis = now;
        return diff <= 1000;
    }

    public static String getDeviceToken(Context context) {
        return DeviceInfo.getDeviceToken(context);
    }

    /**
     * Starts PushService by explicit class name in the target package.
     * FLAG_INCLUDE_STOPPED_PACKAGES exists only from API level 12, hence the version check. Any
     * Throwable is logged, not thrown.
     */
    public static void restartPushService(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            intent.setClassName(packageName, PushService.class.getName());
            context.startService(intent);
        }catch (Throwable e) {
            LogUtils.logError(logTag, "restart service error: ", e);
        }
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Maps the gateway meta-data name to a fixed URL, and a missing or unknown name falls through
     * to the final default. LOCAL_GATEWAY takes its port from the mpush.local.port system
     * property, defaulting to 3000. getSharedFileSuffix reads the same meta-data and getPushKey
     * hashes the resulting URL, so adding a gateway name affects both.
     */
    public static String getGatewayUrl(Context context) {
        String gatewayApp = getMetaData(context, "MPUSH_GATEWAY");
        String gatewayUrl;
        if ("PRODUCTION_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "https://push-gw.vendor.example:443";
        } else if ("PRODUCTION_F_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "https://f-gw.vendor.example:443";
        } else if ("PRODUCTION_GATEWAY_STAT".equals(gatewayApp)) {
            gatewayUrl = "https://push-stat.vendor.example:443";
        } else if ("TEST_STG_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "https://push-gw-stg1.vendor.example:3001";
        } else if ("TEST_STG2_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "http://203.0.113.10:3000";
        } else if ("TEST_STG3_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "http://203.0.113.11:3000";
        } else if ("TEST_F_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "https://f-gw-stg1.vendor.example:13843";
        } else if ("TEST_STG_GATEWAY_HTTP".equals(gatewayApp)) {
            gatewayUrl = "http://203.0.113.12:3000";
        } else if ("PRODUCTION_GATEWAY_HTTP".equals(gatewayApp)) {
            gatewayUrl = "http://push-gw.vendor.example:3000";
        } else if ("TEST_F_GATEWAY_HTTP".equals(gatewayApp)) {
            gatewayUrl = "http://203.0.113.13:3000";
        } else if ("PRODUCTION_F_GATEWAY_HTTP".equals(gatewayApp)) {
            gatewayUrl = "http://f-gw.vendor.example:3000";
        } else if ("PRODUCTION_GATEWAY_STAT_HTTP".equals(gatewayApp)) {
            gatewayUrl = "http://push-stat.vendor.example:3000";
        } else if ("LOCAL_GATEWAY".equals(gatewayApp)) {
            gatewayUrl = "http://127.0.0.1:" + System.getProperty("mpush.local.port", "3000");
        } else {
            gatewayUrl = "http://203.0.113.14";
        }
        return gatewayUrl;
    }

    /**
     * Reads the window from preferences, each part defaulting to 0. With nothing stored the window
     * is 00:00 to 00:00 and the result is false.
     */
    public static boolean isNoDisturbNow() {
        int start_hour = StorageUtil.getPreference("no_disturb_start_hour", 0);
        int start_minute = StorageUtil.getPreference("no_disturb_start_minute", 0);
        int end_hour = StorageUtil.getPreference("no_disturb_end_hour", 0);
        int end_minute = StorageUtil.getPreference("no_disturb_end_minute", 0);

        return isInNoDisturbTime(start_hour, start_minute, end_hour, end_minute);
    }

    /**
     * Matches both the class name and the process named after the package with ":push" appended,
     * so the same service running in another process does not count. An empty or null list of
     * running services gives false.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        String process_push = context.getPackageName() + ":push";
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) &&
                    serviceList.get(i).process.equals(process_push)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * A missing or empty app id aborts with RuntimeException; checkConfig also requires the id to
     * be 24 lower-case hex characters.
     */
    public static String getAppId(Context context) {
        String applicationId = getMetaData(context, "MPUSH_APPID");
        if (StringUtils.isEmpty(applicationId)) {
            throw new RuntimeException("[mpush] start service error, app id is required");
        }
        return applicationId;
    }

    /**
     * Reads only the switch; isNoDisturbActive also checks the time window.
     */
    public static boolean isNoDisturbStatus() {
        return StorageUtil.getPreference("no_disturb_status", false);
    }

    /**
     * Looks for an exact process-name match among the running processes; errors are logged and
     * give false.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            if (StringUtils.isEmpty(apps)) return false;
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, "isProcessRunning err " + processName, e);
        }
        return false;
    }

    /**
     * Returns the MD5 hex of PushService's Java package name followed by the gateway URL, so the
     * key changes with the configured gateway but not with the host app.
     */
    public static String getPushKey(Context context) {
        String pkgName = PushService.class.getPackage().getName();
        return md5Hex(pkgName + getGatewayUrl(context.getApplicationContext()));
    }

    /**
     * Returns the four stored window parts keyed by their preference names, each 0 when unset. A
     * failure part-way leaves only the entries put before it.
     */
    public static HashMap<String,Integer> getNoDisturbTimeMap(){
        HashMap<String,Integer> ret = new HashMap<String, Integer>();
        try {
            ret.put("no_disturb_start_hour", StorageUtil.getPreference("no_disturb_start_hour", 0));
            ret.put("no_disturb_start_minute", StorageUtil.getPreference("no_disturb_start_minute", 0));
            ret.put("no_disturb_end_hour",StorageUtil.getPreference("no_disturb_end_hour",0));
            ret.put("no_disturb_end_minute",StorageUtil.getPreference("no_disturb_end_minute",0));
        }catch (Exception e){
            LogUtils.debug(logTag, "getNoDisturbTime() error");
        }
        return ret;
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task so that a context which is not an activity can
     * call it. A null url is ignored, and a missing handler or an unparsable URI is logged.
     */
    public static void openBrowser2(Context context, String url) {
        if (url == null) {
            return;
        }
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri u = Uri.parse(url);
            i.setData(u);
            context.startActivity(i);
        } catch (Exception e) {
            LogUtils.error(logTag, "openBrowser() error = " + e.getMessage());
        }
    }

    /**
     * The name is read once and cached in a static field; a lookup failure leaves it null, so the
     * next call tries again.
     */
    public static String getAppVersionName(Context context) {
        if (cachedVersionName == null) {
            try {
                cachedVersionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error(logTag, e.getMessage());
            }
        }
        return cachedVersionName;
    }

    /**
     * Passes a non-empty registration value to PushManager2.setDeviceToken; a null context or an
     * empty reg does nothing.
     */
    public static void checkUploadA3id(Context context, String reg) {
        if (context != null && !TextUtils.isEmpty(reg)) {
            LogUtils.info(logTag, "checkUploadA3id begin ");

            //上报应用的a3id
            PushManager2.setDeviceToken(context, reg);
        }
    }

    /**
     * 免打扰时间是否有效并且当前时间段在免打扰的时间段内
     *
     * @return ture:当前有效（已经设置并且当前时间在免打扰时间段内） false:当前无效（未设置时间段或当前时间不在免打扰时间段内）
     */
    public static boolean isNoDisturbActive() {
        // The switch is checked first, so the window preferences are read only when it is on.
        return StorageUtil.getPreference("no_disturb_status", false)
                && PushHelper2.isNoDisturbNow();
    }

    /**
     * Current milliseconds modulo 100,000,000, so the value lies in 0..99,999,999, fits an int and
     * repeats about every 27.8 hours. For example, 1,700,000,123,456 ms gives 123,456.
     */
    public static int getRequestId() {
        return (int) (System.currentTimeMillis() % 100000000);
    }

    /**
     * Cached the same way as the version name, with -1 as the unread marker instead of null.
     */
    public static int getAppVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            try {
                cachedVersionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error(logTag, e.getMessage());
            }
        }
        return cachedVersionCode;
    }

    /**
     * Delegates to PushHelper.getPushChannel, which takes no context, unlike getPushChannel in
     * this class.
     */
    public static String getLocalKey() {

        return PushHelper.getPushChannel();
    }

    public static void initPush(Context context) {
        // getAppId runs first so that a missing app id throws on the caller's thread before
        // InitTask is queued on PushExecutor.
        getAppId(context);
        PushExecutor.execute(new InitTask(context));
    }

    /**
     * Only the stored value "1" means true; a missing value or any other value gives false.
     */
    public static boolean isIgnoreAllPush() {
        String isIg = PushStorage.get("ignoreAllPush");
        if (TextUtils.isEmpty(isIg)) {
            return false;
        }
        return "1".equals(isIg);
    }

    /**
     * Finds this process by pid among the running processes. Returns null when the process is not
     * listed or the lookup fails.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            if (StringUtils.isEmpty(apps)) return null;
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, "getCurProcessName err", e);
        }
        return null;
    }

    /**
     * The main process carries the package name itself, while extra processes such as :push add a
     * suffix. A null process name gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        String packageName = context.getPackageName();
        return packageName.equals(processName);
    }

    /**
     * Asks the package manager for every receiver of the notification SHOW action and keeps each
     * package only once, since one package may declare several receivers. The order of the list is
     * not defined.
     */
    public static List<String> getNotificationPackages(Context context){
        PackageManager pm = context.getPackageManager();
        Intent notificationIntent = new Intent("android.mpushservice.action.notification.SHOW");
        Set<String> packagesSet = new HashSet<String>();
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(notificationIntent, 0);
        for (Iterator<ResolveInfo> ite = resolveInfos.iterator();ite.hasNext();){
            packagesSet.add(ite.next().activityInfo.packageName) ;
        }
        List<String> ret = new ArrayList<String>();
        ret.addAll(packagesSet);
        return ret;
    }

    /**
     * Validates the gateway and the app id until they pass once. Null means every check passed;
     * otherwise a message is returned and the next call checks again. The app id must be exactly
     * 24 characters of 0-9 and a-f, so upper-case hex fails, and a missing app id throws from
     * getAppId instead of returning a message. Passing also enables PushServiceReceiver.
     */
    public static String checkConfig(Context context){
        String errMsg = null;
        if (!gatewayChecked){
            Environment env = PushHelper2.getEnvironment(context);
            if (env == null){
                errMsg = "GATEWAY地址不正确";
                return errMsg;
            }

            String appId = PushHelper2.getAppId(context);
            if (!appId.matches("^[a-f0-9]{24}$")){
                errMsg = "APPID错误，APPID为24位的字符";
                return errMsg;
            }

            // 启用PushServiceReceiver组件
            PushHelper2.setComponentEnabled(context, PushServiceReceiver.class);
            gatewayChecked = true;
        }
        return errMsg;
    }

    /**
     * Synchronized lazy setup: the first call maps the gateway URL through Environment.of, and
     * later calls return that result. A null result is computed again on the next call.
     */
    public synchronized static Environment getEnvironment(Context context) {
        if (environment == null) {
            String gatewayUrl = PushHelper2.getGatewayUrl(context);
            environment = Environment.of(gatewayUrl);
        }
        return environment;
    }

    /**
     * Loads the interactive action texts once; a null context or an earlier load makes it return
     * early. configLoaded is set even when the XML resource is missing, so the load is not
     * retried.
     */
    public static void init(Context context) {
        if (context == null) {
            LogUtils.error(logTag,"context不能为null");
            return;
        }
        if (configLoaded){
            LogUtils.warn(logTag,"初始化config已经初始化完毕，无需再次初始化");
            return;
        }
        loadInteractiveConfig(context);
        configLoaded = true;
    }

    /**
     * Parses the XML resource interactive_action_text_config into interactiveActionTexts and
     * returns that shared map. A null context or a missing resource gives null. A parse or read
     * error stops the loop and returns what was stored so far.
     */
    public static HashMap<String, ArrayList<String>> loadInteractiveConfig(Context context){
        if(context == null){
            LogUtils.error(logTag, "读取交互式通知文本配置文件,context不能为null");
            return null;
        }

        if (configLoaded){
            LogUtils.warn(logTag,"初始化config文件已经完成，直接返回初始化结果");
            return interactiveActionTexts;
        }
        int resourceId = context.getResources().getIdentifier("interactive_action_text_config", "xml", context.getPackageName());
        if (resourceId == 0) {
            LogUtils.error(logTag,"未在项目中找到interactive_action_text_config.xml 文件");
            return null;
        }

        XmlResourceParser parser = context.getResources().getXml(resourceId);
        String key = "";
        ArrayList<String> actionTexts = null;
        try {
            int eventType = parser.getEventType();
            // Each <action> starts a fresh list, <id> sets the key, each <action_text> is
            // appended, and </action> stores the key with its list. For example,
            // <action><id>reply</id><action_text>Yes</action_text><action_text>No</action_text></action>
            // maps reply to [Yes, No]. The key is not reset between actions, so an action without
            // an id replaces the entry of the previous id.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("id".equalsIgnoreCase(name)) {
                            // nextText leaves the parser on the element's end tag, which the
                            // next() call at the bottom of the loop then steps past.
                            key = parser.nextText();
                        } else if ("action_text".equalsIgnoreCase(name)) {
                            String text = parser.nextText();
                            if (actionTexts != null) {
                                actionTexts.add(text);
                            }
                        } else if ("action".equalsIgnoreCase(name)) {
                            actionTexts = new ArrayList<String>();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("action".equalsIgnoreCase(name)) {
                            interactiveActionTexts.put(key, actionTexts);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return interactiveActionTexts;
    }

    /**
     * Replaces the public list with a fresh query, so callers still holding the old list keep its
     * old contents.
     */
    public static void refreshNotificationPackages(Context context){
        if (notificationPackages == null){
            notificationPackages = new ArrayList<String>();
        }
        notificationPackages = getNotificationPackages(context);
    }

    /*
     * 根据共享文件中记录的包名决定由哪个应用进行卸载上报
     */
    public static String getUninstallReportPackage(Context cx) {
        // The shared file content is split on && into package, code and gateway. Only three-field
        // content whose package is installed and has PushService running in its :push process
        // replaces this app's own package. Any other content, or an empty file, keeps the caller's
        // package.
        String uninstallPkg = cx.getPackageName();
        String saveSdkInfo = StorageUtil.readShareFile(cx ,getSharedFileSuffix(cx));
        LogUtils.debug(logTag,"卸载上报逻辑中获取到的共享文件内容:"+saveSdkInfo);
        if (!StringUtils.isEmpty(saveSdkInfo)) {
            String[] tmp = saveSdkInfo.split("&&");
            if (tmp.length == 3) {
                //如果判断出存储的包名不存在或者没有启动，就用当前包名来上报
                if (CommonUtils.isPackageInstalled(cx, tmp[0]) && PushHelper2.isServiceRunningIn(cx, tmp[0], PushService.class.getName())) {
                    uninstallPkg = tmp[0];
                    LogUtils.debug(logTag,"上报者使用的是共享文件中的应用:"+uninstallPkg);
                }
            }
        }
        LogUtils.debug(logTag,"卸载上报者包名是:"+uninstallPkg);
        return uninstallPkg;
    }

    /**
     * Each mapped gateway gets its own shared-file suffix, and HTTP and HTTPS variants of a
     * gateway share one. The stat gateways, the local gateway and unknown gateways fall back to
     * the production suffix.
     */
    public static String getSharedFileSuffix(Context cx){
        String gateway = PushHelper2.getMetaData(cx, "MPUSH_GATEWAY");
        String ret = "";
                if("PRODUCTION_GATEWAY".equals(gateway)||"PRODUCTION_GATEWAY_HTTP".equals(gateway)){
            ret = ".mpush_code_p";
        } else if ("PRODUCTION_F_GATEWAY".equals(gateway)||"PRODUCTION_F_GATEWAY_HTTP".equals(gateway)){
            ret = ".mpush_code_fp";
        } else if ("TEST_STG_GATEWAY".equals(gateway)||"TEST_STG_GATEWAY_HTTP".equals(gateway)){
            ret = ".mpush_code_s1";
        } else if ("TEST_STG2_GATEWAY".equals(gateway)){
            ret = ".mpush_code_s2";
        } else if ("TEST_STG3_GATEWAY".equals(gateway)){
            ret = ".mpush_code_s3";
        } else if ("TEST_F_GATEWAY".equals(gateway)||"TEST_F_GATEWAY_HTTP".equals(gateway)){
            ret = ".mpush_code_ft";
        }else{
            ret =  ".mpush_code_p";
        }
        return ret;
    }

    // 根据共享文件中记录的版本号和网关，返回应使用的较新版本的包名，否则返回null
    public static String getNewerPackage(Context cx) {
        // Compares the stored code with this build's constant 45. A stored code below 45, a
        // gateway mismatch, a field count other than three, an uninstalled stored package, or a
        // stored package equal to this one rewrites the file through writeShareFileAsync and
        // returns null. Equal codes and unreadable content return null without rewriting. For
        // example, "pkgA&&46&&PRODUCTION_GATEWAY" with matching meta-data and pkgA installed
        // returns pkgA.
        String newer = null;
        try {
            String saveSdkInfo = StorageUtil.readShareFile(cx,getSharedFileSuffix(cx));
            if (saveSdkInfo != null){
                String[] tmp = saveSdkInfo.split("&&");
                if (tmp.length == 3) {
                    int oldCode = Integer.valueOf(tmp[1]);
                    if (PushHelper2.getMetaData(cx, "MPUSH_GATEWAY").equals(tmp[2])){//判断网关属性是否一致
                        if (45 > oldCode) {
                            LogUtils.info(logTag,"checkAndGetNewPkg my code bigger");
                            StorageUtil.writeShareFileAsync(cx);
                        } else if (45 == oldCode) {
                            LogUtils.info(logTag,"checkAndGetNewPkg two codes are the same");
                        }else {
                            //检测是否有效，有可能之前那个已经卸载了
                            if (!CommonUtils.isPackageInstalled(cx, tmp[0])){
                                LogUtils.info(logTag,"checkAndGetNewPkg the package is not exist");
                                StorageUtil.writeShareFileAsync(cx);
                            } else {
                                String curPkg = cx.getPackageName();
                                if (tmp[0].equals(curPkg)){
                                    LogUtils.info(logTag,"checkAndGetNewPkg return the current pkg");
                                    StorageUtil.writeShareFileAsync(cx);
                                }else{
                                    LogUtils.info(logTag,"checkAndGetNewPkg return the saved pkg");
                                    newer = tmp[0];
                                }
                            }
                        }
                    }else {
                        LogUtils.info(logTag,"checkAndGetNewPkg gateway is not the same");
                        StorageUtil.writeShareFileAsync(cx);
                    }
                }else{
                    LogUtils.info(logTag,"checkAndGetNewPkg length != 3");
                    StorageUtil.writeShareFileAsync(cx);
                }
            }else {
                LogUtils.warn(logTag,"读取共享文件出错");
            }
        } catch (Exception e) {
            // A non-numeric code, or missing gateway meta-data whose null has equals called on it,
            // lands here and yields null.
            LogUtils.error(logTag,"start service err"+e.toString());
        }
        return newer;
    }

    /**
     * Prefers a drawable named push_icon and falls back to the application icon when that lookup
     * returns 0.
     */
    public static int getPushIcon(Context cx) {
        int i = CommonUtils.getImageResId(cx, "push_icon");
        return i == 0 ? cx.getApplicationInfo().icon : i;
    }


    /**
     * Compares the name of the process with this pid against the package name, which is true only
     * in the main process.
     */
    public static boolean isInMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String process = null;
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                process = appProcess.processName;
                break;
            }
        }
        return process.equals(context.getPackageName());
    }

    /**
     * Hands a ContextTokenSaver for this context to PushHelper.startHwPush.
     */
    public static void registerListener(Context context) {
        PushHelper.startHwPush(context, new ContextTokenSaver(context));
    }

    /**
     * Hands a ContextTokenSaverAlt for this context to PushHelper.startMiPush.
     */
    public static void unregisterListener(Context context){
        PushHelper.startMiPush(context, new ContextTokenSaverAlt(context));
    }

    public static String getStoredValue(Context context) {
        return PushHelper.getPushRegId(context);
    }

}
