/*
 * Records audit events by turning each call into an integer event code plus a message string, and
 * fills a set of static device and app fields. Every public log method formats its arguments and
 * hands them to writeEvent. writeEvent only writes a line to Logger under the tag "AER", so
 * nothing is queued or sent from here. initCommonArgs fills the static fields from the AuditSdk
 * singleton, so that singleton must already exist with a data helper before it runs. All state is
 * static and shared by every caller in the process.
 */
package com.gallarix.auditsdk.core.events;

import android.content.Context;
import android.os.Build;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.common.BoundedQueue;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.upload.UploadStatus;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.NetworkUtils;

import java.util.Iterator;
import java.util.Queue;

/**
 * Static entry points for audit events.
 * <p>
 * Each method maps to a fixed event code; events are written to the
 * debug log.
 */
public class EventLogger {

    private static String channel;
    private static String appKey;
    private static String dataKey;
    private static String osName;
    private static String sdkVersion;
    private static String deviceId;
    private static String deviceModel;

    /**
     * Fixed-capacity queue of 2000 entries, created once when the class loads.
     */
    private static final BoundedQueue<Object> cache = new BoundedQueue<Object>(2000);

    // ------------------------------------------------------------------
    //  Public log methods — each maps to a specific event code
    // ------------------------------------------------------------------

    public static void logInfo(String msg) {
        writeEvent(1000, msg);
    }

    /**
     * Builds "host:port,p=storage"; for example, host "h", port 80 and storage type "s" give
     * "h:80,p=s".
     */
    public static void logDataFlow(AppDataHelper dataHelper) {
        StringBuilder sb = new StringBuilder();
        sb.append(dataHelper.getAnychatHost()).append(":");
        sb.append(String.valueOf(dataHelper.getAnychatPort()));
        sb.append(",p=").append(dataHelper.getStorageType());
        writeEvent(2000, sb.toString());
    }

    public static void logWarn(String msg) {
        writeEvent(2100, msg);
    }

    public static void logError(String msg) {
        writeEvent(2200, msg);
    }

    public static void logNetwork(String msg) {
        writeEvent(4000, msg);
    }

    public static void logLocation(String msg) {
        writeEvent(4100, msg);
    }

    public static void logStorage(String msg) {
        writeEvent(5100, msg);
    }

    public static void logCache(String msg) {
        writeEvent(5200, msg);
    }

    public static void logDevice(String msg) {
        writeEvent(6100, msg);
    }

    public static void logSession(String msg) {
        writeEvent(6200, msg);
    }

    public static void logPayload(String msg) {
        writeEvent(6300, msg);
    }

    public static void logPermission(String msg) {
        writeEvent(7100, msg);
    }

    public static void logServer(String msg) {
        writeEvent(7200, msg);
    }

    public static void logUploadError(String msg) {
        writeEvent(7500, msg);
    }

    public static void logKeyValue(String key, String value) {
        // Joins key and value with a colon, so ("a", "b") becomes "a:b"; a null part prints as
        // "null".
        writeEvent(7501, key + ":" + value);
    }

    public static void logKeyIntValue(String key, int value, String msg) {
        // Formats as "key:value,msg"; for example, ("n", 3, "x") becomes "n:3,x".
        writeEvent(7502, key + ":" + value + "," + msg);
    }

    /**
     * Uses code 7500, the same code as logUploadError, so the two are told apart only by the
     * "upPicFail:" prefix.
     */
    public static void logUploadFailures(Queue<UploadStatus> statusQueue) {
        StringBuilder sb = new StringBuilder();
        Iterator<UploadStatus> iterator = statusQueue.iterator();
        while (iterator.hasNext()) {
            // Each path is followed by ';' in iteration order, so paths a and b give
            // "upPicFail:a;b;" and an empty queue gives "upPicFail:".
            sb.append(iterator.next().getDisplayPath()).append(";");
        }
        writeEvent(7500, "upPicFail:" + sb.toString());
    }

    public static void logRetry(String msg) {
        writeEvent(7600, msg);
    }

    public static void logFlush(String msg) {
        writeEvent(7700, msg);
    }

    public static void logSync(String msg) {
        writeEvent(7800, msg);
    }

    public static void logFlag(String key, boolean value) {
        // The boolean prints as "true" or "false", for example "wifi:true".
        writeEvent(9100, key + ":" + value);
    }

    public static void logClose(String msg) {
        writeEvent(9200, msg);
    }

    // ------------------------------------------------------------------
    //  Internal writer
    // ------------------------------------------------------------------

    private static void writeEvent(int code, String content) {
        // The only sink for every event; the line reads "addEvent() code = 2100, msg = …" for a
        // warning.
        Logger.info("AER", "addEvent() code = " + code + ", msg = " + content);
    }

    // ------------------------------------------------------------------
    //  Initialisation
    // ------------------------------------------------------------------

    public static void initCommonArgs() {
        Logger.info("AER", "setCommonArgs()");
        AuditSdk client = AuditSdk.get();
        AppDataHelper helper = client.getDataHelper();
        // Values are copied once, so later changes in the helper are seen only after calling this
        // again.
        appKey = helper.getCurrentAppId();
        dataKey = helper.getOrderId();
        osName = "android";
        // Holds the device's Android API level as a decimal string, for example "28".
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Filled with whatever NetworkUtils.getNetworkType returns for the SDK context.
        deviceId = readDeviceId();
        deviceModel = Build.MODEL;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    private static String readDeviceId() {
        Context ctx = AuditSdk.get().getContext();
        return NetworkUtils.getNetworkType(ctx);
    }
}
