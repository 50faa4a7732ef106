/*
 * Collects device and app metrics for the agent's device-state report and holds the session id,
 * app id and extra data sent with it. updateDeviceState refreshes Bluetooth, orientation lock,
 * memory, CPU, screen orientation and free storage at most once every 5 seconds. Battery level,
 * the GPS-enabled state and location arrive asynchronously through BatteryReceiver,
 * GpsSettingObserver and GpsLocationListener, which write the package-visible fields directly. CPU
 * usage is the difference between two readings of /proc counters, so the first reading only
 * records a baseline. The getters replace out-of-range readings with fixed values.
 */
package com.ixreza.device;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class StateProvider {

	double gpsLongitude = 0.0D;
	double gpsLatitude = 0.0D;
	/**
	 * Proportional set size of this process in megabytes, set by updateMemoryState.
	 */
	private float appMemory = 0.0F;
	private float appCpu = 0.0F;
	/**
	 * System available memory in megabytes.
	 */
	private float sysAvailMemory = 0.0F;
	private float sysCpu = 0.0F;
	/**
	 * Free space on external storage in megabytes.
	 */
	private float availableStorage = 0.0F;
	int availableBattery = 0;
	/**
	 * 2 for landscape, and 1 for portrait or any other orientation.
	 */
	private byte orientation = 1;
	boolean gpsOpen = false;
	private boolean bluetoothOpen = false;
	private boolean orientationLock = false;
	Logger logger = LogManager.getLogger();
	/**
	 * Previous /proc counter readings in clock ticks; when both the total and the app counter are
	 * zero, no baseline has been taken yet.
	 */
	private long lastTotalCpuTime = 0L;
	private long lastAppCpuTime = 0L;
	private long lastIdleCpuTime = 0L;
	private ContentResolver contentResolver;
	LocationManager locationManager;
	private BroadcastReceiver batteryReceiver;
	private ContentObserver gpsObserver;
	/**
	 * Lets unregisterReceivers undo a registration at most once, and only after it happened.
	 */
	private boolean batteryReceiverRegistered = false;
	private String sessionId = "";
	private String appId = "";
	private Map<String, Object> extraData = new HashMap<String, Object>();
	private String keyValue;
	/**
	 * elapsedRealtime of the last full update, used for the 5-second throttle.
	 */
	private long lastUpdateTime = 0L;
	/**
	 * Set by startLocationUpdates and cleared by GpsLocationListener when the network provider is
	 * turned off.
	 */
	LocationListener locationListener = null;
	private boolean contentObserverRegistered = false;

	StateProvider() {
	}
	
	/**
	 * The battery-changed action is sticky, so the receiver runs right away with the current
	 * level.
	 */
	public final void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver(this);
        RequestSender.getAppContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryReceiverRegistered = true;
    }

    /**
     * Each half runs only while its flag shows a live registration, and clears that flag
     * afterwards.
     */
    public final void unregisterReceivers() {
        Context appContext = RequestSender.getAppContext();

        if (appContext != null && batteryReceiver != null && batteryReceiverRegistered) {
            appContext.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
        if (appContext != null && gpsObserver != null && contentObserverRegistered) {
            contentResolver.unregisterContentObserver(gpsObserver);
            contentObserverRegistered = false;
        }
    }
	
	public final void updateDeviceState() {
        try {
            long currentTime = SystemClock.elapsedRealtime();
            // A call within 5 seconds of the last full update does nothing.
            if ((currentTime - lastUpdateTime) > 5000) {
                // Without a Bluetooth adapter the orientation lock is not read either
                readSwitches:
                {
                    if (AgentUtils.hasPermission(RequestSender.getAppContext(), "android.permission.BLUETOOTH")) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter == null) {
                            // Logging waits until the agent config has loaded, but the field is
                            // set either way.
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                logger.error("BluetoothAdapter is null while getting Bluetooth switch");
                            }
                            break readSwitches;
                        } else if (bluetoothAdapter.isEnabled()) {
                            bluetoothOpen = true;
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                logger.info("mBluetoothOpen is open");
                            }
                        } else {
                            bluetoothOpen = false;
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                logger.info("mBluetoothOpen is close");
                            }
                        }
                    } else {
                        logger.warn("do not have permission: android.permission.BLUETOOTH");
                    }
                    try {
                        // The cached resolver is also what initGpsMonitor needs to register its
                        // observer.
                        if (contentResolver == null)
                            contentResolver = RequestSender.getAppContext().getContentResolver();
                        if (contentResolver == null)
                            logger.error("ContentResolver is null while getting orientation lock");
                        else {
                            // Any non-zero value of the accelerometer_rotation setting sets
                            // orientationLock to true; a missing setting is logged and keeps the
                            // old value.
                            int intOritation = Settings.System.getInt(contentResolver, "accelerometer_rotation");
                            if (intOritation != 0)
                                orientationLock = true;
                            else
                                orientationLock = false;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        logger.error("WiseAPMSDK-DSI", e);
                    }
                }
                updateMemoryState();
                updateCpuUsage();
                int ori = RequestSender.getAppContext().getResources().getConfiguration().orientation;
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 2;
                } else {
                    orientation = 1;
                }
                String path = AgentUtils.getExternalStoragePath();
                if (path != null) {
                    try {
                        File homeDirectory = new File(path);
                        // getFreeSpace returns bytes, and two divisions by 1024 give megabytes, so
                        // 2147483648 bytes become 2048.
                        availableStorage = (float) ((homeDirectory.getFreeSpace() / 1024.0) / 1024.0);
                    } catch (Exception e) {
                        logger.error("get sdcard free space exception:" + e);
                    }
                }

                lastUpdateTime = currentTime;
            }
        } catch (Throwable throwable) {
            // lastUpdateTime is not stamped on failure, so the next call tries again.
            logger.info("DeviceStateInfo update Exception!:" + throwable.toString());
        }
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /** The app's own key-value text (a JSON map or plain text) sent with the device state. */
    public final String getKeyValue() {
        return keyValue;
    }

    public final void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public final void logEvent(String log) {
        logger.info(log);
    }

    /**
     * Returns the live map, so changes by a caller show up in later reports.
     */
    public final Map<String, Object> getExtraData() {
        return this.extraData;
    }

    public final void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    private void updateMemoryState() {
        try {
        	
            // getProcessMemoryInfo takes an array of pids and returns one entry per pid, so index
            // 0 is this process.
            int thispid = android.os.Process.myPid();
            int[] mypid = new int[]{thispid};
            ActivityManager activityManager = (ActivityManager) RequestSender.getAppContext().getSystemService("activity");
            Debug.MemoryInfo myMemInfo = activityManager.getProcessMemoryInfo(mypid)[0];
            // getTotalPss is in kilobytes, so 51200 becomes 50.0 MB; a negative reading keeps the
            // old value.
            int memUsed = myMemInfo.getTotalPss();
            if (memUsed >= 0) {
                appMemory = (float) (memUsed / 1024.0);
            }
            
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes and is converted to megabytes.
            sysAvailMemory = (float) ((memoryInfo.availMem / 1024.0) / 1024.0);

        } catch (Throwable oom) {

            // Any Throwable, including a null ActivityManager, leaves both values as they were.
            logger.error("getMemState occur NullPointerException");
        }
    }
    
    /**
     * Samples memory immediately, outside updateDeviceState's 5-second throttle.
     */
    public final float refreshAppMemory() {
        updateMemoryState();
        return getAppMemory();
    }

    public final float getAppMemory() {
        // A non-positive reading returns 45.99 without changing the field; NaN passes this test,
        // is reset to 0, and 0 is returned.
        if (appMemory <= 0) {
        	
        	
            return 45.99f;
        } else if (Float.isNaN(appMemory) || Float.isInfinite(appMemory)) {
        	
            appMemory = 0;
        }
        return appMemory;
    }

    /**
     * Samples CPU now; the result covers the time since the previous sample, whichever method took
     * it.
     */
    public final float refreshAppCpuUsage(boolean recordData) {
        updateCpuUsage();
        return getAppCpuUsage();
    }

    public final float getAppCpuUsage() {
        // A negative value triggers one more sample before the checks.
        if (appCpu < 0) {
            updateCpuUsage();
        }
        // Non-positive values return 1.1, values above 100 return 94.99, and NaN returns 99.
        if (appCpu <= 0) {
        	
            return 1.1f;
        } else {
        	
        	if (appCpu > 100.0){
        		
        		return 94.99f;
        	}
            if (Float.isNaN(appCpu) || Float.isInfinite(appCpu)) {
                logger.info("DeviceState APP CPU Infinity OR NaN");
                return 99.00f;
            }
            return appCpu;
        }
    }

    public final double getGpsLatitude() {
        return gpsLatitude;
    }

    public final double getGpsLongitude() {
        return gpsLongitude;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final boolean isGpsOpen() {
        return gpsOpen;
    }

    public final boolean isBluetoothOpen() {
        return bluetoothOpen;
    }

    public final boolean isOrientationLock() {
        return orientationLock;
    }

    public final float getAvailableStorage() {
        return availableStorage;
    }

    public final float getSysAvailableMemory() {
        // A non-positive value, as before the first update, returns 95.99.
        if (sysAvailMemory <= 0) {
            return 95.99f;
        } else {
            return sysAvailMemory;
        }
    }

    /**
     * Negative values return 1 and values above 100 return 100; 0, as before the first broadcast,
     * is returned as is.
     */
    public final int getAvailableBattery() {
        if (availableBattery < 0) {
            logger.info("availableBattery less 0");
            return 1;
        } else if (availableBattery > 100) {
            logger.info("availableBattery over 100");
            return 100;
        }
        return availableBattery;
    }

    /**
     * Applies the same sampling and clamping as getAppCpuUsage to system-wide usage.
     */
    public final float getSysCpuUsage() {
        if (sysCpu < 0) {
            updateCpuUsage();
        }
        if (sysCpu <= 0) {
        	
            return 1.1f;
        } else {
        	
        	if (sysCpu > 100.0){
        		
        		return 94.99f;
        	}
            if (Float.isInfinite(sysCpu) || Float.isNaN(sysCpu)) {
                logger.info("DeviceState APP CPU Infinity OR NaN");
                return 99.00f;
            }
            return sysCpu;
        }
    }

    /**
     * Needs initGpsMonitor first; updates are requested with no minimum time or distance, and when
     * the network provider is off both coordinates become -1.
     */
    public final void startLocationUpdates() {
        if (locationManager == null) {
            logger.error("LocationManager null");
            return;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationListener = new GpsLocationListener(this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } else {
            gpsLatitude = -1;
            gpsLongitude = -1;
        }
    }

    /**
     * Reads the GPS state once, then watches the allowed-providers setting; the observer is
     * registered only if updateDeviceState has already cached contentResolver.
     */
    public final void initGpsMonitor() {
        locationManager = (LocationManager) RequestSender.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            logger.error("Unable to retrieve reference to LocationManager. Disabling location listener.");
        } else {
            gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            gpsObserver = new GpsSettingObserver(this, null);
            if (contentResolver == null) {
                logger.error("Unable to retrieve reference to ContentResolver. Disabling GPS monitor.");
            } else {
                contentResolver.registerContentObserver(
                        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
                contentObserverRegistered = true;
            }
        }
    }

    /**
     * Both percentages come from the deltas between this sample and the previous one.
     */
    private void updateCpuUsage() {
        long[] prevCpuTimes = readCpuTimes();

        if (prevCpuTimes[0] == -1) {
            logger.error("get total cpu time error");
            return;
        }
        // The first successful sample only stores the baseline, and appCpu and sysCpu keep their
        // values.
        if (lastTotalCpuTime == 0 && lastAppCpuTime == 0) {
            long totalTime = prevCpuTimes[0];
            long appTime = readAppCpuTime();
            if (totalTime < 0 || appTime < 0) return;
            lastTotalCpuTime = prevCpuTimes[0];
            lastAppCpuTime = readAppCpuTime();
            lastIdleCpuTime = prevCpuTimes[1];
        } else {
            long curTotalCpuTime = prevCpuTimes[0];
            long curAppCpuTime = readAppCpuTime();
            long curIdleCpuTime = prevCpuTimes[1];
            if (curTotalCpuTime == -1 || curAppCpuTime == -1) {
                logger.error("get total cpu time error");
                return;
            }
            // When a counter has not moved, the sample is skipped without moving the baseline,
            // which also avoids dividing by zero.
            if (curAppCpuTime == lastAppCpuTime || curTotalCpuTime == lastTotalCpuTime) {
                return;
            }
            // If the total grows by 1000 ticks, the app by 50 and idle by 700, appCpu is 5 and
            // sysCpu is (1000 - 700) * 100 / 1000 = 30.
            appCpu = ((curAppCpuTime - lastAppCpuTime) * 100.0F) / (float) (curTotalCpuTime - lastTotalCpuTime);
            sysCpu = ((curTotalCpuTime - lastTotalCpuTime) - (curIdleCpuTime - lastIdleCpuTime)) *
                    100.0F / (float) (curTotalCpuTime - lastTotalCpuTime);
            lastTotalCpuTime = curTotalCpuTime;
            lastAppCpuTime = curAppCpuTime;
            lastIdleCpuTime = curIdleCpuTime;
        }
    }

    private long[] readCpuTimes() {
        // times[0] stays -1 when the line cannot be read or parsed, and updateCpuUsage treats that
        // as failure.
        long[] times = new long[2];
        times[0] = -1;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = br.readLine();
            br.close();

            if (load != null && load.length() > 0) {
                // Aggregate "cpu" line; toks[5] is the idle time
                String[] toks = load.split(" ");
                // The aggregate line starts with "cpu" and two spaces, so toks[1] is empty and
                // user through softirq occupy toks[2] to toks[8].
                if (toks.length > 8) {
                    long idletime = Long.parseLong(toks[5]);
                    long cputime = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                            + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
                    times[0] = cputime;
                    times[1] = idletime;
                }
            }
        } catch (IOException e) {
            logger.error("WiseAPMSDK-DSI", e);
        } catch (NumberFormatException e) {

            logger.error("WiseAPMSDK-DSI", e);
        }
        return times;
    }

    /**
     * Returns the process CPU time in clock ticks; any read or parse failure returns 1, not -1.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private long readAppCpuTime() {
        try {
            int pid = android.os.Process.myPid();
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = br.readLine();
            br.close();
            if (load != null && load.length() > 0) {
                String[] toks = load.split(" ");
                if (toks.length > 16) {
                    // utime + stime + cutime + cstime
                    return Long.parseLong(toks[13])
                            + Long.parseLong(toks[14])
                            + Long.parseLong(toks[15])
                            + Long.parseLong(toks[16]);
                }
            }
            return 1;
        } catch (IOException e) {
            logger.error("WiseAPMSDK-DSI", e);
        } catch (NumberFormatException e) {
            logger.error("WiseAPMSDK-DSI", e);
        }
        return 1;
    }

    @Override
    public final String toString() {
        // The values are raw fields, without the clamping the getters apply.
        return "DeviceStateInfo { " +
                "gpsLongitude='" + gpsLongitude + "', " +
                "gpsLatitude='" + gpsLatitude + "', " +
                "appMem='" + appMemory + "', " +
                "appCpu='" + appCpu + "', " +
                "sysAvaiMem='" + sysAvailMemory + "', " +
                "sysCpu='" + sysCpu + "', " +
                "avaiStorage='" + availableStorage + "', " +
                "avaiBattery='" + availableBattery + "', " +
                "orientation='" + (int)orientation + "', " +
                "isGpsOpen='" + gpsOpen + "', " +
                "isBTOpen='" + bluetoothOpen + "', " +
                "isOrienLock='" + orientationLock + "'" +
                " }";
    }
}
