/*
 * Gathers a snapshot of device facts for reporting. The constructor reads OS and app version,
 * channel, brand and model, screen size, a device id, CPU model, total memory and a root flag.
 * collectHardwareInfo later fills the CPU instruction set, hardware name and language. The id
 * comes from a fallback chain that ends at the literal "NAN", and CPU and memory figures come from
 * parsing /proc files. readCpuAbi stores a reflected SystemProperties getter in a field that
 * getSystemProperty then invokes, so the two must run in that order.
 */
package com.ixreza.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.Logger;
import com.ixreza.log.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Locale;

public final class DeviceInfo {
    /**
     * The fields are package-private so the module in this package can copy them straight into its
     * report bean; a read that is skipped or fails leaves the initial "".
     */
    String osVersion = "";
    String appVersion = "";
    String imeiOrMeid = "";
    String brand = "";
    String model = "";
    String cpuModel = "";
    String cpuInstructionSet = "";
    String cpuHardware = "";
    String displaySize = "";
    String language = "";
    String channelId= "";
    boolean isRoot = false;
    /**
     * Total RAM in megabytes rounded to two decimals, or 0 when /proc/meminfo cannot be read.
     */
    float totalMemory;

    private Context context = null;
    private Logger logger= LogManager.getLogger();
    /**
     * Holds the reflected SystemProperties.get(String, String); readCpuAbi sets it and
     * getSystemProperty relies on it.
     */
    private Method systemPropertyGetter;


    public DeviceInfo(Context context) {
        // A null context falls back to the application context held by RequestSender.
        if (context == null) {
            context = RequestSender.getAppContext();
        }

        this.context = context;

        this.osVersion = android.os.Build.VERSION.RELEASE;
        this.appVersion = Agent.getImpl().getAppVersion();
        this.channelId = AgentConfig.getInstance().getChannelId(context);
        this.brand = fixEncoding(Build.BRAND);
        this.model = fixEncoding(Build.MODEL);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // From API 17, getRealMetrics gives the full physical display size; older levels only
        // report the app's display area. The result is stored as width*height, e.g. "1080*2340".
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        this.displaySize = dm.widthPixels + "*" + dm.heightPixels;

        // Without READ_PHONE_STATE the telephony id is skipped and imeiOrMeid stays empty, so the
        // fallbacks below take over. An exception from getDeviceId is swallowed with the same
        // effect.
        if (AgentUtils.hasPermission(this.context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                imeiOrMeid = phoneMgr.getDeviceId();
            } catch (Exception e) {
            }
        } else {
            AgentConfig.sink.notice("Not granted READ_PHONE_STATE permission.");
        }


        // Fall back to the serial number, then to the Android id
        if (isInvalidId(imeiOrMeid)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // Reads ro.serialno through the one-argument SystemProperties.get, found by
                // reflection.
                imeiOrMeid = (String) get.invoke(null, "ro.serialno");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        if (isInvalidId(imeiOrMeid)) {
            try {
                imeiOrMeid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
        }
        // No source gave an id that is non-blank and not all zeros, so a fixed marker is stored
        // instead.
        if (isInvalidId(imeiOrMeid)) {
            imeiOrMeid = "NAN";
        }

        // readCpuModel calls readCpuAbi, which also sets systemPropertyGetter as a side effect.
        this.cpuModel = readCpuModel();
        this.totalMemory = readTotalMemory();

        this.isRoot = isDeviceRooted();
    }

    /**
     * Returns null or empty input unchanged. Text that GBK cannot encode is re-encoded as
     * ISO-8859-1 bytes, and those bytes are decoded as UTF-8. If that conversion throws, the input
     * is returned as is.
     */
    private static String fixEncoding(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        if (!Charset.forName("GBK").newEncoder().canEncode(s)) {
            try {
                return new String(s.getBytes("ISO-8859-1"), "utf-8");
            } catch (Exception ignored) {
            }
        }

        return s;
    }

    // An id is invalid when blank or made up only of zeros
    private boolean isInvalidId(String id) {
        boolean result = false;

        if (AgentUtils.isBlank(imeiOrMeid)) {
            result = true;
        } else {
            // Counts zeros so that an id made only of '0' characters is rejected, e.g. "000000" is
            // invalid but "000001" is not.
            int zeroCount = 0;

            for (int i = 0; i < id.length(); i++) {
                if (id.charAt(i) == '0') {
                    zeroCount++;
                }
            }

            if (zeroCount == id.length()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Fills the fields the constructor leaves empty. An exception is logged, and any fields
     * already set before it are kept.
     */
    public final void collectHardwareInfo() {
        try {
            this.cpuInstructionSet = readCpuAbi();
            AgentConfig.sink.notice("WiseAPMSDK check cpuInstructionSet : " + this.cpuInstructionSet);
            this.cpuHardware = Build.HARDWARE;
            this.language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            logger.error("WiseAPMSDK-DI", e);
        }
    }

    /**
     * Looks up SystemProperties.get(String, String), caches it and reads ro.product.cpu.abi. If
     * the class or method is missing or access is denied, "NullInstructionSet" is returned.
     */
    private String readCpuAbi() {

        String defaultVal = "NullInstructionSet";

        try {
            systemPropertyGetter = Class.forName("android.os.SystemProperties")
                    .getMethod("get", new Class[]{String.class, String.class});

            return getSystemProperty("ro.product.cpu.abi", defaultVal);
        } catch (ClassNotFoundException e) {

        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return defaultVal;
    }

    /**
     * Invokes the cached getter and returns defaultValue on any reflection failure. readCpuAbi
     * must have run first so that systemPropertyGetter is set.
     */
    private String getSystemProperty(String name, String defaultValue) {
        String value = null;
        try {
            value = (String) systemPropertyGetter.invoke(null,
                    new Object[]{name, defaultValue});
        } catch (IllegalArgumentException e) {
            value = defaultValue;
        } catch (IllegalAccessException e) {
            value = defaultValue;
        } catch (InvocationTargetException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Takes the second whitespace token of the first /proc/meminfo line as kilobytes and converts
     * it to megabytes. For example, "MemTotal: 3891560 kB" gives 3891560 / 1024, which is stored
     * as 3800.35.
     */
    private float readTotalMemory() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 8192);
            String memLine = br.readLine();
            float res = Float.valueOf(memLine.split("\\s+")[1]);
            // Locale.ENGLISH keeps '.' as the decimal mark so that parseFloat can read the
            // formatted text back.
            totalMemory = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", res / 1024));
            return totalMemory;
        } catch (IOException e) {
            logger.info("read meminfo exception:" + e);
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;

    }

    /**
     * Picks the parsing rule by ABI. For an ABI containing "arm", it joins the tokens after the
     * second one on the first /proc/cpuinfo line, so "Processor : X rev 4" gives "X rev 4".
     */
    private String readCpuModel() {
        String res = "";
        FileReader fr = null;
        BufferedReader br = null;

        String innerRes = readCpuAbi();
        int lineNum = 0;
        try {
            if (innerRes.trim().toLowerCase().contains("arm")) {
                fr = new FileReader("/proc/cpuinfo");
                br = new BufferedReader(fr, 8192);
                String tmpLine = br.readLine();
                if (tmpLine != null) {
                    String[] parts = tmpLine.split("\\s+");
                    for (int i = 2; i < parts.length; i++) {
                        res = res + parts[i] + " ";
                    }
                }
                res = res.trim();
            } else {
                fr = new FileReader("/proc/cpuinfo");
                br = new BufferedReader(fr, 8192);
                String tmpline = "";

                lineNum = 0;
                // Other ABIs scan at most ten lines and stop early at end of file or a blank line.
                // The result is the text after the first ':' of the first value starting with
                // "intel", left untrimmed; with no match it stays empty.
                while ((tmpline = br.readLine()) != null && tmpline.length() > 0) {
                    lineNum++;

                    if (lineNum > 10) {
                        break;
                    }

                    String[] news = tmpline.split(":");

                    if (news[1].trim().toLowerCase().startsWith("intel")) {
                        res = news[1];
                        break;
                    }
                }

            }
        } catch (IOException e) {
            logger.error("read cpuinfo exception:" + e);
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Reports root when an su binary exists under /system/bin or /system/xbin; an exception during
     * the check leaves false.
     */
    private boolean isDeviceRooted() {
        boolean isRoot = false;

        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                isRoot = false;
            } else {
                isRoot = true;
            }
        } catch (Exception e) {
            logger.error("WiseAPMSDK-DI", e);
        }

        return isRoot;
    }

    public final String getImeiOrMeid() {
        return imeiOrMeid;
    }

    /**
     * Labels differ from field names: brand is printed as bandName and cpuHardware as cpuVendor.
     * channelId and totalMemory are not printed.
     */
    @Override
    public final String toString() {
        return "DeviceInfo { osVersion='" + osVersion + "', appVersion='" + appVersion + "', imeiOrMeid='" + imeiOrMeid
                + "', bandName='" + brand + "', model='" + model + "', cpuModel='" + cpuModel + "', cpuIS='"
                + cpuInstructionSet + "', cpuVendor='" + cpuHardware + "', language='" + language
                + "', displaySize='" + displaySize + "', isRoot='" + isRoot + "' }";
    }

    /**
     * Reads the ABI again on every call, which also refreshes systemPropertyGetter.
     */
    public final String getCpuAbi() {
        return readCpuAbi();
    }

}
