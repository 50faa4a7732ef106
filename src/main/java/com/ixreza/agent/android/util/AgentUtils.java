/*
 * Static helpers for the agent: DNS lookup from the active network or from system properties,
 * toast-message posting, Gson-based JSON conversion and a character-level JSON pretty printer,
 * typed reads from Properties, header filtering, private file writes, relative URL resolution,
 * dotted version comparison and lenient number parsing. Few methods depend on each other:
 * getDnsAddress falls back to getSystemDns, which uses getSystemProperty, and isBlank guards
 * inputs throughout. Many methods swallow or log failures and return a fallback value instead of
 * throwing, and parse failures are recorded through EventStore.saveCrash.
 */
package com.ixreza.agent.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.ixreza.eventstore.EventStore;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

public final class AgentUtils {
    public static String placeholder = "####";
    private static String logTag = "Utils";
    /**
     * One nesting level in prettyPrintJson's output; indentation repeats it once per depth, and a
     * depth of zero or below gives an empty string.
     */
    private static String indentUnit = "   ";

    /**
     * Returns the first DNS server of the first connected network that reports one, checked only
     * on API 21 and later, where getAllNetworks and getLinkProperties exist; without
     * ACCESS_NETWORK_STATE a fixed fallback string is returned before any network query.
     */
    public static String getDnsAddress(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
        if (Build.VERSION.SDK_INT >= 21) {
            if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return "0.0.0.0.";
            }

            // A network that is not connected, or whose link properties or DNS list are missing or
            // empty, is skipped so that a later network can supply the address.
            for (Network network : manager.getAllNetworks()) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    LinkProperties properties = manager.getLinkProperties(network);
                    if (properties != null) {
                        List<InetAddress> dnsList = properties.getDnsServers();
                        if (dnsList != null && dnsList.size() > 0) {
                            InetAddress dns = dnsList.get(0);
                            if (dns != null) {
                                return dns.toString().replace("/", "");
                            }
                        }
                    }
                }
            }
        }

        // Reached below API 21, or when no connected network listed a DNS server.
        return getSystemDns();
    }

    public static String getSystemDns() {
        String net1 = getSystemProperty("net.dns1", "0.0.0.0");
        if ("0.0.0.0".equals(net1)) {
            net1 = getSystemProperty("net.dns2", "0.0.0.0");
        }

        return net1;
    }

    /**
     * Looks the key up through the hidden android.os.SystemProperties class by reflection; a blank
     * key skips the lookup, and any reflection failure is logged, so in both cases defaultVale is
     * returned.
     */
    public static String getSystemProperty(String key, String defaultVale) {
        String value = defaultVale;
        if (!isBlank(key)) {
            try {
                Class<?> systemClass = Class.forName("android.os.SystemProperties");
                Method get = systemClass.getMethod("get", String.class, String.class);
                // get is static, so the Class passed as the receiver is ignored; defaultVale is
                // also passed through as the lookup's own default.
                value = (String)get.invoke(systemClass, key, defaultVale);
            } catch (Exception e) {
                LogManager.getLogger().error("get system property exception", e);
            }
        }

        return value;
    }

    /**
     * Runs a LogcatCollector on a ResultThread through startAndWait and returns the thread's
     * result cast to String; a null result, or any Throwable (which is logged under logTag), gives
     * an empty string.
     */
    public static String fetchString(int timeout) {
        try {
            ResultThread resultThread = new ResultThread(1000, new LogcatCollector());
            resultThread.startAndWait();
            if (resultThread.result != null) {
                return (String)resultThread.result;
            }
        } catch (Throwable e) {
            LogManager.getLogger().error(logTag, e);
        }

        return "";
    }

    public static void queueMessage(String message) {
        postMessage(message);
    }

    /**
     * Posts only when toasts are enabled in AgentConfig and msg is non-null, as a message with
     * what 1 and msg as its obj on RequestSender's handler; every Throwable is swallowed, so
     * callers never fail here.
     */
    public static void postMessage(String msg) {
        try {
            if (AgentConfig.getInstance().isToastEnabled() && msg != null) {
                RequestSender.getHandler().sendMessage(RequestSender.getHandler().obtainMessage(1, msg));
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Returns the canonical external storage path only when the storage state is mounted;
     * otherwise, or if resolving the path throws, it returns null.
     */
    public static String getExternalStoragePath() {
        String path = null;

        try {
            String state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                path = Environment.getExternalStorageDirectory().getCanonicalPath();
            }
        } catch (Exception e) {
        }

        return path;
    }

    public static Object fromJson(String json, Class<?> type) {
        GsonHelper.getInstance();
        return GsonHelper.fromJson(json, type);
    }

    /**
     * Bytes are decoded with the platform default charset before parsing.
     */
    public static Object fromJsonBytes(byte[] json, Class<?> type) {
        return fromJson(new String(json), type);
    }

    public static byte[] toJsonBytes(Object object) {
        GsonHelper.getInstance();
        String json = GsonHelper.toJson(object);
        return json.getBytes();
    }

    public static byte[] mapToJsonBytes(Map<String, Object> map) {
        GsonHelper.getInstance();
        return GsonHelper.toJsonTree(map).getAsJsonObject().toString().getBytes();
    }

    /**
     * Reformats compact JSON one character at a time without parsing it. A comma ends the line. An
     * opening bracket ends the line and indents one level deeper. A closing bracket goes on its
     * own line one level shallower. Example: {"a":1,"b":[2]} prints { alone, then "a":1, and "b":
     * at depth one, [ on its own line at depth one, 2 at depth two, ] at depth one and } at depth
     * zero.
     */
    public static String prettyPrintJson(String json) {
        StringBuffer message = new StringBuffer();
        int deep = 0;
        int length = json.length();

        for(int i = 0; i < length; ++i) {
            char c = json.charAt(i);
            switch(c) {
                case ',':
                    message.append(c);
                    message.append('\n');
                    message.append(indentation(deep));
                    break;
                case '[':
                case '{':
                    // An object or array that is a member's value starts on a new line at the
                    // current depth instead of directly after the colon.
                    if (i - 1 > 0 && json.charAt(i - 1) == ':') {
                        message.append('\n');
                        message.append(indentation(deep));
                    }

                    message.append(c);
                    message.append('\n');
                    ++deep;
                    message.append(indentation(deep));
                    break;
                case ']':
                case '}':
                    message.append('\n');
                    --deep;
                    message.append(indentation(deep));
                    message.append(c);
                    // No newline is added after a closing bracket when a comma follows, so the
                    // comma stays on the bracket's line and then breaks the line itself; the last
                    // character gets none.
                    if (i + 1 < length && json.charAt(i + 1) != ',') {
                        message.append('\n');
                    }
                    break;
                default:
                    message.append(c);
            }
        }

        return message.toString();
    }

    private static String indentation(int deep) {
        StringBuffer indentation = new StringBuffer();

        for(int i = 0; i < deep; ++i) {
            indentation.append(indentUnit);
        }

        return indentation.toString();
    }

    /**
     * Whitespace-only text counts as blank, because trim removes every character up to and
     * including the space.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /**
     * Only an IOException from close is swallowed; runtime exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Closes in argument order; null entries are skipped, and an IOException from one does not
     * stop the rest.
     */
    public static void closeAll(Closeable... closeables) {
        for (Closeable c : closeables) {
            closeQuietly(c);
        }
    }

    /**
     * The runtime class of defaultVale picks the target type: String, Boolean, Integer, Float,
     * Long or Double. Any other type, a missing key, a blank value or a null default returns
     * defaultVale unchanged. Example: default 5 with the property " 12 " is trimmed and gives
     * Integer 12, while non-numeric text for a numeric default throws NumberFormatException to the
     * caller.
     */
    public static <T> T getProperty(Properties properties, String key, T defaultVale) {
        if (properties.containsKey(key)) {
            String value = properties.getProperty(key);
            if (!isBlank(value) && defaultVale != null) {
                value = value.trim();
                Class<?> type = defaultVale.getClass();
                if (type == String.class) {
                    defaultVale = (T) value;
                } else if (type == Boolean.class) {
                    // new Boolean gives true only for "true" in any letter case; any other text
                    // gives false rather than the default.
                    defaultVale = (T) new Boolean(value);
                } else if (type == Integer.class) {
                    defaultVale = (T) new Integer(value);
                } else if (type == Float.class) {
                    defaultVale = (T) new Float(value);
                } else if (type == Long.class) {
                    defaultVale = (T) new Long(value);
                } else if (type == Double.class) {
                    defaultVale = (T) new Double(value);
                }
            }
        }

        return defaultVale;
    }

    /**
     * Exact, case-sensitive membership test; a blank value, or a null or empty filter list, never
     * matches.
     */
    private static boolean containsString(String value, String[] filters) {
        if (!isBlank(value) && filters != null && filters.length != 0) {
            for (String item : filters) {
                if (value.equals(item)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * True when at least one non-blank header is listed in only and not listed in except. A null
     * or empty only always gives false, while a null or empty except excludes nothing. Example:
     * headers {a, b}, only {a, b} and except {a} give true through b.
     */
    public static boolean matchesFilter(String[] includedHeaders, String[] only, String[] except) {
        if (includedHeaders != null && includedHeaders.length != 0 && only != null && only.length != 0) {
            for (String item : includedHeaders) {
                if (!isBlank(item) && !containsString(item, except) && containsString(item, only)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static void writeFile(Context context, String fileName, String json) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;

        try {
            try {
                // 32768 is Context.MODE_APPEND, so repeated calls append to the app-private file
                // instead of replacing it; any failure while opening or writing is swallowed.
                fos = context.openFileOutput(fileName, 32768);
                writer = new OutputStreamWriter(fos, "UTF-8");
                writer.write(json);
                writer.flush();
            } catch (Exception e) {
            }
        } finally {
            // Runs on success and on failure, so whichever streams were opened get closed.
            closeAll(fos, writer);
        }
    }

    /**
     * Removes the named file from the app's files directory if it exists; the result of delete is
     * ignored.
     */
    public static void deleteFile(Context context, String fileName) {
        String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gives false for a null context or a blank permission without asking the package manager; 0
     * is PackageManager.PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && !isBlank(permission) && context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
    }

    public static String resolveUrl(String baseUrl, String relUrl) {
        return resolveUrlInternal(baseUrl, relUrl, null);
    }

    // Resolves a relative link against the base URL
    private static String resolveUrlInternal(String baseUrl, String relUrl, String backPath) {
        String absUrl = null;
        if (relUrl == null) {
            return "null";
        } else if (!relUrl.startsWith("http:") && !relUrl.startsWith("https:")) {
            if (baseUrl == null) {
                return null;
            } else {
                URL url = null;

                try {
                    url = new URL(baseUrl);
                } catch (MalformedURLException e) {
                    return "null";
                }

                // Scheme, host and explicit port of the base. getPort is -1 when the base names no
                // port, and the base's user info, query and fragment are dropped.
                String hpq = url.getProtocol() + "://" + url.getHost();
                int port = url.getPort();
                if (port != -1) {
                    hpq = hpq + ":" + port;
                }

                if (relUrl.startsWith("/")) {
                    if (relUrl.startsWith("//")) {
                        String relReplaceFirst;
                        // Drops every leading slash, so a protocol-relative link takes the base's
                        // scheme.
                        for(relReplaceFirst = relUrl; relReplaceFirst.startsWith("/"); relReplaceFirst = relReplaceFirst.replaceFirst("/", "")) {
                        }

                        absUrl = url.getProtocol() + "://" + relReplaceFirst;
                    } else {
                        absUrl = hpq + relUrl;
                    }

                    return absUrl;
                } else {
                    String basePath = url.getPath();
                    baseUrl = basePath.replaceFirst("/", "");
                    if (baseUrl.endsWith("/")) {
                        baseUrl = baseUrl + "*";
                    }

                    LinkedList<String> linkedList = new LinkedList();
                    String[] parentAllDirs = baseUrl.split("/");
                    int parentLength;
                    if (parentAllDirs.length > 0) {
                        for(parentLength = 0; parentLength < parentAllDirs.length - 1; ++parentLength) {
                            linkedList.add(parentAllDirs[parentLength]);
                        }
                    }

                    // Each leading ../ removes one parent directory; pollLast returns null on an
                    // empty list, so climbing above the root stops at the host.
                    while(relUrl.startsWith("../")) {
                        try {
                            relUrl = relUrl.replaceFirst("../", "");
                            linkedList.pollLast();
                        } catch (Exception e) {
                        }
                    }

                    // A single leading "./" refers to the current directory and is removed.
                    if (relUrl.startsWith("./")) relUrl = relUrl.substring(2);
                    // Joins the host, the remaining directories and the rest of relUrl with
                    // slashes.
                    absUrl = hpq + "/";

                    for(parentLength = 0; parentLength < linkedList.size(); ++parentLength) {
                        absUrl = absUrl + (String)linkedList.get(parentLength) + "/";
                    }

                    absUrl = absUrl + relUrl;
                    return absUrl;
                }
            }
        } else {
            return relUrl;
        }
    }

    /**
     * Compares dot-separated numeric versions segment by segment and returns -1, 0 or 1. Equal
     * strings return 0 without parsing. Otherwise the first differing segment decides, and it
     * compares numerically, so 1.10 is greater than 1.9. When one version is a prefix of the
     * other, any non-zero extra segment makes the longer one greater: 1.2 equals 1.2.0, but 1.2.1
     * is greater than 1.2. A non-numeric segment that the comparison reaches throws
     * NumberFormatException.
     */
    public static int compareVersions(String ver1, String ver2) {
        if (ver1.equals(ver2)) {
            return 0;
        } else {
            String[] ver1Array = ver1.split("\\.");
            String[] ver2Array = ver2.split("\\.");
            int minLen = Math.min(ver1Array.length, ver2Array.length);
            int diff = 0;

            int i;
            for(i = 0; i < minLen && (diff = Integer.parseInt(ver1Array[i]) - Integer.parseInt(ver2Array[i])) == 0; ++i) {
            }

            if (diff == 0) {
                // i already sits past the common prefix, so only the longer array's tail is
                // scanned.
                for(i = i; i < ver1Array.length; ++i) {
                    if (Integer.parseInt(ver1Array[i]) > 0) {
                        return 1;
                    }
                }

                for(i = i; i < ver2Array.length; ++i) {
                    if (Integer.parseInt(ver2Array[i]) > 0) {
                        return -1;
                    }
                }

                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        }
    }

    /**
     * Returns an empty string for a null or empty array; otherwise it returns each frame's
     * toString followed by a newline.
     */
    public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
        String result = "";
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            StringBuilder traceMesg = new StringBuilder();

            for (StackTraceElement element : stackTraceElements) {
                traceMesg.append(element.toString() + "\n");
            }

            result = traceMesg.toString();
        }

        return result;
    }

    /**
     * Never returns null: a null or empty map, a blank key, a missing key or a blank value all
     * give an empty string.
     */
    public static String getMapValue(Map<String, String> map, String key) {
        String value = "";
        if (map != null && !map.isEmpty() && !isBlank(key)) {
            value = map.get(key);
            if (isBlank(value)) {
                value = "";
            }
        }

        return value;
    }

    /**
     * Blank input returns 0 without a record. Unparsable input, including a number with
     * surrounding spaces, records a crash event and also returns 0, so callers cannot tell it from
     * a real zero.
     */
    public static int parseInt(String value) {
        int result = 0;
        if (!isBlank(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                EventStore.saveCrash("KYError", "ParseIntError", "value : " + value);
            }
        }

        return result;
    }

    private static long parseLong(String value) {
        long result = 0L;
        if (!isBlank(value)) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                EventStore.saveCrash("KYError", "ParseLongError", "value : " + value);
            }
        }

        return result;
    }

    /**
     * NaN and infinities make BigDecimal throw, and a value beyond the long range fails inside
     * parseLong; both end in 0 with a crash event recorded. Example: -2.7 gives -2.
     */
    public static long doubleToLong(double value) {
        long result = 0L;

        try {
            // The fractional part is truncated before parsing, so the result is the truncated value.
            result = parseLong((new BigDecimal(value)).toBigInteger().toString());
        } catch (Exception e) {
            EventStore.saveCrash("KYError", "ParseLongError", "value : " + value);
        }

        return result;
    }

    /**
     * With remove, polls until the queue is empty and returns the elements in polling order;
     * otherwise it copies them and leaves the queue unchanged.
     */
    public static <T> List<T> drainQueue(Queue<T> queue, boolean remove) {
        List<T> result = new ArrayList();
        if (remove) {
            while(!queue.isEmpty()) {
                result.add(queue.poll());
            }
        } else {
            result.addAll(queue);
        }

        return result;
    }

    // Wall-clock microseconds, with the sub-millisecond part taken from nanoTime
    public static Long currentTimeMicros() {
        Long micros = System.currentTimeMillis() * 1000L;
        Long nanos = System.nanoTime();
        // nanos modulo one million is the nanoseconds within the current millisecond, divided down
        // to 0 to 999 microseconds. Example: millis 1000 and nanoTime 5,123,456,789 give 1,000,000
        // plus 456, which is 1,000,456.
        return micros + (nanos - nanos / 1000L / 1000L * 1000L * 1000L) / 1000L;
    }
}
