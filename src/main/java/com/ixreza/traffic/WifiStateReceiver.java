/*
 * Turns Wi-Fi state broadcasts into period marks on the shared TrafficCounter: enabled opens a
 * Wi-Fi period with pause, and disabled closes it with resume.
 */
package com.ixreza.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiStateReceiver extends BroadcastReceiver {

	WifiStateReceiver(NetMonitor owner) {
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		try {
			if (ctx == null || intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
				// A missing extra defaults to 1, so it closes any open period; other states change
				// nothing.
				int state = intent.getIntExtra("wifi_state", 1);
				switch (state) {
				// WIFI_STATE_DISABLED
				case 1:
					TrafficCounterHolder.instance.resume();
					break;
				// WIFI_STATE_ENABLED
				case 3:
					TrafficCounterHolder.instance.pause();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
