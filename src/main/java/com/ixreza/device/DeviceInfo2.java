/*
 * Agent module that owns device, network and device-state collection and turns them into report
 * beans. start collects hardware details, binds the shared StateProvider and NetState, and
 * registers battery monitoring, plus GPS monitoring when location permission is granted. stop ends
 * pinging and unregisters receivers. Ping, stop and availability checks pick between a native TCP
 * ping and the NetState path using config flags and the trace manager's hook state. Static helpers
 * attach key/value data to the shared provider, which buildDeviceStateInfoBean later reads back.
 */
package com.ixreza.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixreza.agent.android.comm.data.DeviceInfoBean;
import com.ixreza.agent.android.comm.data.DeviceStateInfoBean;
import com.ixreza.agent.android.comm.data.NetStateInfoBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.NativeTcpPing;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;
import com.ixreza.netcapture.NetCollector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo2 extends BaseModule {
    private DeviceInfo deviceInfo;
    private NetState netState;
    private StateProvider stateProvider;

    public DeviceInfo2(AgentImpl agent) {
        super(agent);
    }

    /**
     * collectHardwareInfo runs here because buildDeviceInfoBean copies the instruction set,
     * hardware and language fields, which the DeviceInfo constructor leaves empty.
     */
    @Override
    public final boolean start() {
        logger.info("DeviceState started...");

        getDeviceInfo().collectHardwareInfo();

        this.netState = getNetState();
        this.stateProvider = resolveStateProvider();

        StateProvider provider = this.stateProvider;

        provider.registerBatteryReceiver();

        // A result of 0 is PackageManager.PERMISSION_GRANTED. Without fine location no GPS monitor
        // is set up, and location updates also require the config flag.
        if (RequestSender.getAppContext().getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", RequestSender.getAppContext().getPackageName()) == 0) {
            provider.initGpsMonitor();
            if (AgentConfig.getInstance().isUseLocationService()) {
                provider.startLocationUpdates();
            }
        }
        return true;
    }

    @Override
    public final boolean stop() {
        logger.info("DeviceState stopped...");
        stopPing();
        if (this.stateProvider != null) {
            this.stateProvider.unregisterReceivers();
        }
        return true;
    }

    /**
     * Does nothing and returns true when collection is disabled. The native pinger runs only when
     * TCP ping is enabled, isNeedLoadSo is set and the trace manager's hook is on. Otherwise
     * network type code 3 starts the WiFi ping and any other code starts signal monitoring.
     * Returns false only when an exception is thrown.
     */
    public final boolean ping(String[] pingList) {
        try {
            if (AgentConfig.getInstance().isCollectEnabled()) {
                boolean mReportUseNativePing = AgentConfig.getInstance().isTcpPingEnabled();
                NetCollector traceService = this.agentConfig.getTraceManager();

                if (mReportUseNativePing && AgentConfig.getInstance().isNeedLoadSo() && (traceService.isHookEnabled())) {
                    NativeTcpPing.getInstance().startPing(pingList, 2000, AgentConfig.getInstance().getPingInterval(), 1, 30);
                } else if (getNetState().getNetworkTypeCode() == 3) {
                    getNetState().startWifiPing();
                } else {
                    getNetState().startSignalMonitoring();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("pingMethod", e);
            return false;
        }
        return true;
    }

    /**
     * Uses the inverse of ping's native condition. If any flag is off, or the config or trace
     * manager is missing or unhooked, the NetState telephony manager and WiFi ping are released;
     * otherwise the native pinger is stopped. Throwables are swallowed so that stop still
     * finishes.
     */
    public final void stopPing() {
        try {
            if ((!AgentConfig.getInstance().isTcpPingEnabled()) || (!AgentConfig.getInstance().isNeedLoadSo()) || (this.agentConfig == null) || (this.agentConfig.getTraceManager() == null) || (!this.agentConfig.getTraceManager().isHookEnabled())) {

                getNetState().releaseTelephonyManager();
                getNetState().stopWifiPing();
            } else {
                if (this.agentConfig != null) {
                    NetCollector traceService = this.agentConfig.getTraceManager();
                    if ((AgentConfig.getInstance().isNeedLoadSo()) && (traceService != null)) {
                        if (traceService.isHookEnabled()) {
                            NativeTcpPing.getInstance().stopPing();
                        }
                    }
                }
            }
        } catch (Throwable localThrowable) {
        }

    }

    /**
     * Binds the process-wide provider once and refreshes its device state on every call, so each
     * state bean and each flush start from updated readings.
     */
    private StateProvider resolveStateProvider() {
        if (this.stateProvider == null) {
            this.stateProvider = StateProviderHolder.instance;
        }

        this.stateProvider.updateDeviceState();

        return this.stateProvider;
    }

    /**
     * Created lazily from the agent config's context and then cached. The static helpers further
     * down call NetState.getInstance rather than reading this field.
     */
    public final NetState getNetState() {
        if (this.netState == null) {
            this.netState = com.ixreza.device.NetState.getInstance(this.agentConfig.getContext());
        }
        return this.netState;
    }

    /**
     * Built on first use. The constructor does the id, CPU, memory and root reads once, and later
     * calls reuse that snapshot.
     */
    public final DeviceInfo getDeviceInfo() {
        if (this.deviceInfo == null) {
            this.deviceInfo = new DeviceInfo(RequestSender.getAppContext());
        }
        return this.deviceInfo;
    }

    public final int getAccessMode() {
        return getNetState().getNetworkTypeCode();
    }


    /**
     * Copies the cached snapshot into a new bean on each call. The app name is the agent context's
     * package name, and the bean is logged only after config has loaded.
     */
    public final DeviceInfoBean buildDeviceInfoBean() {
        DeviceInfo info = getDeviceInfo();
        DeviceInfoBean deviceInfo = new DeviceInfoBean();
        deviceInfo.mOsVersion = info.osVersion;
        deviceInfo.mAppVersion = info.appVersion;
        deviceInfo.mChannelId = info.channelId;
        deviceInfo.mBrandName = info.brand;
        deviceInfo.mDeviceId = info.imeiOrMeid;
        deviceInfo.mModel = info.model;
        deviceInfo.mCpuModel = info.cpuModel;
        deviceInfo.mCpuInstructionSet = info.cpuInstructionSet;
        deviceInfo.mCpuHardware = info.cpuHardware;
        deviceInfo.mIsRoot = info.isRoot;
        deviceInfo.mDisplaySize = info.displaySize;
        deviceInfo.mLanguage = info.language;
        deviceInfo.mTotalMemory = info.totalMemory;
        deviceInfo.mAppName = this.agentConfig.getContext().getPackageName();
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info(deviceInfo.toString());
        }
        return deviceInfo;
    }

    public final DeviceStateInfoBean buildDeviceStateInfoBean() {
        StateProvider sp = resolveStateProvider();
        DeviceStateInfoBean deviceStateInfo = new DeviceStateInfoBean();
        deviceStateInfo.mLatitude = sp.getGpsLatitude();
        deviceStateInfo.mLongitude = sp.getGpsLongitude();
        deviceStateInfo.mOrientation = sp.getOrientation();
        deviceStateInfo.mGpsIsOpen = sp.isGpsOpen();
        deviceStateInfo.mBluetoothOpen = sp.isBluetoothOpen();
        deviceStateInfo.mMemberId = getMemberId();
        deviceStateInfo.mOrientationLockOpen = sp.isOrientationLock();
        deviceStateInfo.mUsableStorage = sp.getAvailableStorage();
        deviceStateInfo.mSystemUsableMemory = sp.getSysAvailableMemory();
        deviceStateInfo.mBattery = sp.getAvailableBattery();
        deviceStateInfo.mAppUsedMemory = sp.getAppMemory();
        deviceStateInfo.mAppUsedCpu = sp.getAppCpuUsage();
        deviceStateInfo.mSystemUsedCpu = sp.getSysCpuUsage();
        // mKeyValue is set only when the provider holds a key value, such as one stored through
        // uploadMap or sendText.
        String keyValue = sp.getKeyValue();

        if ((keyValue != null) && (keyValue != "")) {
            deviceStateInfo.mKeyValue = keyValue;
        }
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.debug(toString());
        }
        return deviceStateInfo;
    }

    public final NetStateInfoBean buildNetStateInfoBean() {
        NetState ns = getNetState();
        NetStateInfoBean netStateInfo = new NetStateInfoBean();
        // NetState is refreshed first; the bean's signal field carries the ping delay value.
        ns.refresh();
        netStateInfo.mNetType = ns.getNetworkSubtype();
        netStateInfo.mAccessMode = ns.getNetworkTypeCode();
        netStateInfo.mSignal = ns.getPingDelay();
        return netStateInfo;
    }

    public static void logEvent(String log) {
        StateProviderHolder.instance.logEvent(log);
    }


    /**
     * Ignored unless both reporting and launch reporting are enabled, and null or empty maps are
     * dropped. Otherwise the map is serialized by mapToJson and stored as the provider's key
     * value, replacing any earlier one.
     */
    public static void uploadMap(Map<String, Object> params) {
        if ((AgentConfig.getInstance().isReportingEnabled()) && (AgentConfig.getInstance().isReportLaunch())) {
            if (params == null || params.size() == 0)
                return;
            String jsonobj = mapToJson(params);
            StateProviderHolder.instance.setKeyValue(jsonobj);
        }
    }

    /**
     * Stores raw text as the key value with no config check, overwriting whatever uploadMap
     * stored.
     */
    public static void sendText(String text) {
        StateProviderHolder.instance.setKeyValue(text);
    }

    /**
     * Strings and Numbers are kept as JSON values, null becomes the string "null", and anything
     * else becomes its toString. For example, {a=1, b=null, c=true} gives a=1, b="null", c="true".
     * Entries that JSONObject.put rejects are skipped, and keys must be Strings for the cast to
     * succeed.
     */
    private static String mapToJson(Map<String, Object> params) {
        StringBuffer jsonstring = new StringBuffer();
        JSONObject jobj = new JSONObject();

        for (Map.Entry entry : params.entrySet()) {
            String name = (String) entry.getKey();
            Object value = entry.getValue();

            if (value == null) {
                value = "null";
            } else if ((!(value instanceof String)) && (!(value instanceof Number))) {
                value = value.toString();
            }
            try {
                jobj.put(name, value);
            } catch (JSONException localJSONException) {
            }
        }

        jsonstring.append(jobj.toString());
        return jsonstring.toString();
    }


    /**
     * Blank keys are ignored. Attributes accumulate in the provider's extra-data map, capped at 50
     * entries; once it is full, every put is dropped, even one to an existing key. Each accepted
     * put stores the map back and re-uploads the whole map through uploadMap, so that method's
     * config checks still apply.
     */
    public static void putAttribute(String key, Object value) {
        if (AgentUtils.isBlank(key)) {
            return;
        }

        Map<String, Object> attr = StateProviderHolder.instance.getExtraData();
        if (attr == null) {
            attr = new HashMap();
        }

        if (attr.size() < 50) {
            attr.put(key, value);
            StateProviderHolder.instance.setExtraData(attr);
            uploadMap(attr);
        }
    }


    /**
     * When TCP ping is enabled, isNeedLoadSo is set and the trace manager's hook is on,
     * NativeTcpPing decides. Otherwise the network counts as available as soon as any NetworkInfo
     * from ConnectivityManager is CONNECTED. It is false when the manager or its list is missing
     * or empty.
     */
    public final boolean isNetAvailable2() {
        boolean netAvailable = false;

        if ((!AgentConfig.getInstance().isNeedLoadSo()) || (!AgentConfig.getInstance().isTcpPingEnabled()) || (this.agentConfig == null) || (this.agentConfig.getTraceManager() == null) || (!this.agentConfig.getTraceManager().isHookEnabled())) {
            StateProvider sp = StateProviderHolder.instance;
            ConnectivityManager connMgr = (ConnectivityManager) RequestSender.getAppContext().getSystemService("connectivity");
            if (connMgr != null) {
                NetworkInfo[] nis = connMgr.getAllNetworkInfo();

                if ((nis != null) && (nis.length > 0)) {
                    for (int i = 0; i < nis.length; i++) {
                        if (nis[i].getState() == NetworkInfo.State.CONNECTED) {
                            netAvailable = true;
                            break;
                        }

                        netAvailable = false;
                    }

                }

            }

        } else {
            netAvailable = NativeTcpPing.getInstance().isNetAvailable();
        }
        return netAvailable;
    }

    /** Refreshes the device state the next beans are built from. */
    public final void flush() {
        resolveStateProvider();
    }

    public final boolean isNetworkUsable() {
        return getNetState().updateNetworkTypeName();
    }

    /**
     * These static accessors read the shared provider or the NetState singleton directly, not this
     * module's cached fields.
     */
    public static float getCpuUsage() {
        return StateProviderHolder.instance.refreshAppCpuUsage(true);
    }

    public static float getMemoryUsage() {
        return StateProviderHolder.instance.refreshAppMemory();
    }

    public static int getSignalStrength() {
        return NetState.getInstance(RequestSender.getAppContext()).getPingDelay();
    }

    public static int getNetType() {
        return NetState.getInstance(RequestSender.getAppContext()).getNetworkSubtype();
    }

    public static int getNetAccessMode() {
        return NetState.getInstance(RequestSender.getAppContext()).getNetworkTypeCode();
    }

    public static String getCarrierName() {
        return NetState.getInstance(RequestSender.getAppContext()).getNetworkTypeName();
    }

    /**
     * Checks substrings in order: "wap" gives 1, then "net" gives 2, and everything else gives 3,
     * including null and "wifi". For example, "cmwap" gives 1 and "cmnet" gives 2.
     */
    public static int getNetTypeFromApn(String netWorkType) {
        NetState.getInstance(RequestSender.getAppContext());
        if (netWorkType != null) {
            if (netWorkType.contains("wap"))
                return 1;
            if (netWorkType.contains("net"))
                return 2;
            if (netWorkType.contains("wifi"));
        }

        return 3;
    }

    /**
     * The member id placed in state beans is the configured user id.
     */
    public static String getMemberId() {
        return AgentConfig.getInstance().getUserId();
    }

    public static String getKeyValue() {
        return StateProviderHolder.instance.getKeyValue();
    }

    /**
     * Builds the DeviceInfo snapshot first if it does not exist yet.
     */
    public final String getImeiOrMeid() {
        return getDeviceInfo().imeiOrMeid;
    }


}
