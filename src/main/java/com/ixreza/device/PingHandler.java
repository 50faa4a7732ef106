/*
 * Runs the periodic Wi-Fi check for NetState on the given looper. Each message reads the current
 * connection info, turns its signal strength into networkDelay and schedules the next message
 * after the configured ping interval. The loop continues until NetState.stopWifiPing removes the
 * pending message.
 */
package com.ixreza.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;

public final class PingHandler
        extends Handler {
    private static final int MSG_PING_WIFI = 1;
    private NetState networkState;

    PingHandler(NetState networkState, Looper looper) {
        super(looper);
        this.networkState = networkState;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case MSG_PING_WIFI: {
                // Dropping any queued duplicate keeps a single pending check even if startWifiPing
                // is called again while the loop runs.
                removeMessages(MSG_PING_WIFI);
                // A failed wifi lookup still reschedules the next check
                checkWifi:
                if (networkState.wifiManager == null) {
                    networkState.logger.error("Wifi has changed disconnected now.");
                } else {
                    try {
                        if (AgentUtils.hasPermission(networkState.context, "android.permission.ACCESS_WIFI_STATE")) {
                            networkState.wifiInfo = networkState.wifiManager.getConnectionInfo();
                        }
                    } catch (Throwable e) {
                        networkState.logger.error("java.lang.SecurityException,This Crash Caused By ANR , PLS To Fix ANR , This Trace May Be Not Useful!", e);
                        // Keeps the old wifiInfo and delay and jumps straight to the rescheduling
                        // step.
                        break checkWifi;
                    }
                    if (networkState.wifiInfo == null) {
                        networkState.logger.error("Wifi has changed disconnected now.");
                    } else {
                        int rssi = networkState.wifiInfo.getRssi();
                        // RSSI is in dBm: -60 is below -50 and marks the link slow with 1000,
                        // while -45 gives 1.
                        if (rssi < -50) {
                            networkState.networkDelay = 1000;
                        } else {
                            networkState.networkDelay = 1;
                        }
                    }
                }
                sendEmptyMessageDelayed(MSG_PING_WIFI, AgentConfig.getInstance().getPingInterval());
            }
            break;
            default: {
                super.handleMessage(message);
            }
            break;
        }
    }
}
