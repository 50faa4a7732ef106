/*
 * Tracks the current network kind, the mobile subtype and an estimated network delay, all held on
 * one shared instance. getInstance stores the context and calls refresh, which at most once every
 * 5 seconds re-reads the subtype, the delay and the type name. networkDelay is shared state:
 * PingHandler writes it from Wi-Fi signal and SignalStrengthListener from cellular signal, each as
 * 1 or 1000, and getPingDelay overwrites it with the native TCP ping average when that is enabled.
 * The start methods use the stored context, so getInstance must have received one first.
 */
package com.ixreza.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.NativeTcpPing;
import com.ixreza.config.AgentApi;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.netcapture.NetCollector;

import java.lang.reflect.Method;

public final class NetState {
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    private PingHandler pingHandler;
    private TelephonyManager telephonyManager;
    private SignalStrengthListener signalListener;
    /**
     * Starts as "wifi", so getNetworkTypeCode yields 3 before any refresh.
     */
    private String networkType = "wifi";
    /**
     * -1 means Wi-Fi or not yet read; for mobile it holds the TelephonyManager subtype, or 20
     * after the NR check.
     */
    private int networkSubtype = -1;
    int networkDelay = 0;
    Context context = null;
    private long lastUpdateTime = 0L;
    Logger logger = LogManager.getLogger();

    NetState() {
    }

    /**
     * A null argument keeps the previously stored context; if no context was ever stored, refresh
     * is skipped and the defaults are returned.
     */
    static NetState getInstance(Context context) {
        if (context != null) {
            NetworkStateInfoHolder.instance.context = context;
        }
        if (NetworkStateInfoHolder.instance.context != null) {
            NetworkStateInfoHolder.instance.refresh();
        }
        return NetworkStateInfoHolder.instance;
    }

    /**
     * "wap" maps to 1, "net" to 2, and "wifi" or any other name to 3.
     */
    public final int getNetworkTypeCode() {
        int typeCode = 3;
        if (networkType.equals("wap")) {
            typeCode = 1;
        } else if (networkType.equals("net")) {
            typeCode = 2;
        } else if (networkType.equals("wifi")) {
            typeCode = 3;
        }
        return typeCode;
    }

    public final String getNetworkTypeName() {
        return networkType;
    }

    /**
     * The field changes only when the agent is an AgentImpl with a trace manager, the native
     * library is to be loaded, hooking is on and TCP ping is enabled; in every case the field is
     * returned.
     */
    public final int getPingDelay() {
        NetCollector netCollector;
        AgentApi agentApi = Agent.getImpl();
        if (agentApi != null && agentApi instanceof AgentImpl && (netCollector = ((AgentImpl) agentApi).getTraceManager()) != null) {
            if (AgentConfig.getInstance().isNeedLoadSo() && netCollector.isHookEnabled()) {
                if (AgentConfig.getInstance().isTcpPingEnabled()) {
                    networkDelay = NativeTcpPing.getInstance().getPingAverage();
                }
            }
        }
        return networkDelay;
    }

    public final void refresh() {
        long now = SystemClock.elapsedRealtime();
        // For example, calls at 10000 ms and 14000 ms refresh only once; the next refresh needs a
        // call after 15000 ms.
        if (now - lastUpdateTime > 5000) {
            detectNetworkSubtype();
            getPingDelay();
            updateNetworkTypeName();
            lastUpdateTime = now;
        }
    }

    /**
     * Returns -1 when there is no manager, no permission or no available active network, and in
     * those cases leaves networkSubtype unchanged.
     */
    public final int detectNetworkSubtype() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            logger.error("connectivityMgr null");
            return -1;
        } else {
            NetworkInfo networkInfo = null;
            try {
                if (AgentUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
            } catch (Exception exception) {
                logger.error("getActiveNetworkInfo exception", exception);
            }
            if (networkInfo != null && networkInfo.isAvailable()) {
                // 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; any other type leaves
                // the old subtype and still returns it.
                if (networkInfo.getType() == 1) {
                    networkSubtype = -1;
                } else if (networkInfo.getType() == 0) {
                    networkSubtype = networkInfo.getSubtype();
                    // 13 is NETWORK_TYPE_LTE, and it is the only subtype that is checked for NR.
                    if (networkSubtype == 13) {
                        networkSubtype = resolveNrSubtype(context, networkSubtype);
                    }
                }
                return networkSubtype;
            } else {
                logger.error("networkdInfo null or not available");
                return -1;
            }
        }
    }

    // An LTE connection whose service state reports an NR state is reported as subtype 20
    private int resolveNrSubtype(Context context, int subtype) {
        if (Build.VERSION.SDK_INT < 28) {
            return subtype;
        }
        boolean hasNetworkStatePermission = AgentUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        try {
            if (hasNetworkStatePermission) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) context.getSystemService("phone");
                }
                if (telephonyManager == null) {
                    logger.error("Unable to retrieve reference to TelephonyManager. Disabling TCPPing listener.");
                } else {
                    int subscriptionId = -1;
                    // The default data subscription id needs API 24; before that, or when the id
                    // is -1, getServiceState for the default subscription is used.
                    if (Build.VERSION.SDK_INT >= 24) {
                        subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                    }
                    ServiceState serviceState = null;
                    if (subscriptionId == -1) {
                        serviceState = telephonyManager.getServiceState();
                    } else {
                        try {
                            // Reaches the hidden per-subscription lookup by reflection; any
                            // failure falls back to getServiceState.
                            Method method = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", Integer.TYPE);
                            method.setAccessible(true);
                            serviceState = (ServiceState) method.invoke(telephonyManager, subscriptionId);
                        } catch (Throwable throwable) {
                            serviceState = telephonyManager.getServiceState();
                        }
                    }
                    if (serviceState != null) {
                        String serviceStateText = serviceState.toString();
                        // NR is detected by searching the ServiceState text, so the subtype
                        // becomes 20 only when that text contains one of the two markers.
                        boolean nrConnected = !AgentUtils.isBlank(serviceStateText) && (serviceStateText.contains("nrState=NOT_RESTRICTED") || serviceStateText.contains("nrState=CONNECTED"));
                        if (nrConnected) {
                            subtype = 20;
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        // Any exception during the lookup returns the subtype as it was passed in.
        return subtype;
    }

    /**
     * Returns true after setting networkType; returns false and keeps the old name when no network
     * is available, the permission is missing or a call throws.
     */
    public final boolean updateNetworkTypeName() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (AgentUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (networkInfo != null && networkInfo.isAvailable()) {
                int networkType = networkInfo.getType();
                if (networkType == 1) {
                    this.networkType = "wifi";
                } else if (networkType == 0) {
                    // Mobile links default to "net" and become "wap" when the lowercased extra
                    // info contains "wap" or equals "#777".
                    String networkExtraInfo = networkInfo.getExtraInfo();
                    this.networkType = "net";
                    if (networkExtraInfo != null) {
                        networkExtraInfo = networkExtraInfo.toLowerCase();
                        if (networkExtraInfo.contains("wap") || "#777".equals(networkExtraInfo)) {
                            this.networkType = "wap";
                        } else if (networkExtraInfo.contains("net") || networkExtraInfo.contains("lte")) {
                            this.networkType = "net";
                        }
                    }
                } else {
                    // A connection type other than 0 or 1 counts as "net".
                    this.networkType = "net";
                }
                return true;
            }
            logger.error("NetworkInfo null or not available");
            return false;
        } catch (Exception exception) {
            logger.error("NetworkInfo Exception", exception);
            return false;
        }
    }

    public final int getNetworkSubtype() {
        return networkSubtype;
    }

    /**
     * Listens for signal strengths (256, LISTEN_SIGNAL_STRENGTHS) so cellular signal keeps
     * updating networkDelay; it is skipped when the SIM state is 1, SIM_STATE_ABSENT.
     */
    public final void startSignalMonitoring() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService("phone");
        }
        if (telephonyManager == null) {
            logger.error("Unable to retrieve reference to TelephonyManager. Disabling TCPPing listener.");
        } else {
            if (telephonyManager.getSimState() == 1) {
                logger.warn("no SIM. Disabling TCPPing listener.");
            } else {
                logger.info("start TCPPing listener.");
                telephonyManager.listen(signalListener = new SignalStrengthListener(this), 256);
            }
        }
    }

    public final void releaseTelephonyManager() {
        // Listening with 0 (LISTEN_NONE) detaches the listener before the reference is dropped;
        // the next start fetches the manager again.
        if (telephonyManager != null && signalListener != null) telephonyManager.listen(signalListener, 0);
        telephonyManager = null;
    }

    /**
     * Schedules only the first check, after the configured ping interval; PingHandler schedules
     * each later one itself.
     */
    public final void startWifiPing() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager == null) {
            logger.error("Unable to retrieve reference to TelephonyManager. Disabling WifiPing listener.");
        } else {
            logger.info("start WifiPing listener.");
            getPingHandler().sendEmptyMessageDelayed(1, AgentConfig.getInstance().getPingInterval());
        }
    }

    public final void stopWifiPing() {
        // Removing the pending message ends the self-rescheduling loop.
        if (wifiManager != null && getPingHandler().hasMessages(1)) {
            getPingHandler().removeMessages(1);
        }
    }

    /**
     * Created lazily on the main looper, so the periodic checks run on the main thread.
     */
    private PingHandler getPingHandler() {
        if (pingHandler == null) {
            pingHandler = new PingHandler(this, Looper.getMainLooper());
        }
        return pingHandler;
    }
}
