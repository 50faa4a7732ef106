package com.ixreza.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;

import com.ixreza.agent.android.util.BroadcastManager;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.ApmRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device facts and state, the battery receiver, and the traffic split into Wi-Fi and mobile bytes. The battery
 * and Wi-Fi state broadcasts only the system sends: the test sends them where the agent's receivers listen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceJobsTest.UidCounters.class)
public class DeviceJobsTest {
    /** The kernel's byte counters for the app's uid. */
    @Implements(TrafficStats.class)
    public static class UidCounters {
        static long received;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 100;
        }
    }

    private AgentImpl agent;

    @After
    public void stopAgent() {
        ApmRun.stop(agent);
    }

    private void wifi(int state) {
        BroadcastManager.getInstance(agent.getContext())
                .sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceFactsBatteryAndStateReachTheRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        agent = ApmRun.start(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90, agent.getPersistence().buildDeviceStateInfoBean().mBattery);
        assertEquals(app.getPackageName(), agent.getPersistence().buildDeviceInfoBean().mAppName);
        String upload = ApmRun.upload(agent);
        assertTrue(upload, upload.contains("\"an\":\"" + app.getPackageName() + "\""));
    }

    @Test
    public void trafficIsSplitIntoWifiAndMobileBytes() throws Exception {
        UidCounters.received = 1000;
        agent = ApmRun.start(RuntimeEnvironment.getApplication());
        UidCounters.received += 300; // on the mobile network
        wifi(3);
        UidCounters.received += 500; // a Wi-Fi period, closed
        wifi(1);
        UidCounters.received += 200;
        wifi(3);
        UidCounters.received += 40; // an open Wi-Fi period

        String upload = ApmRun.upload(agent);
        assertTrue(upload, upload.contains("\"tu\":{\"mu\":500,\"wu\":540}"));
    }
}
