package com.pingan.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.pingan.core.data.db.DataCacheDBController;
import com.pingan.core.data.engine.GPSLocation;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Readings cached in the database and sent as events, per reading type and in batches by row
 * count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PADataAgentTest {

    private static List<TCAgent.Event> sent(String label) {
        List<TCAgent.Event> out = new ArrayList<>();
        // Held while iterating, so an add made under the same lock can't interleave with the loop.
        synchronized (TCAgent.events) {
            for (TCAgent.Event e : TCAgent.events) {
                if (e.label.equals(label)) out.add(e);
            }
        }
        return out;
    }

    @Test
    public void readingsAreCachedAndSentInBatchesAtTheRowThreshold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so the reading is there when init registers for it: level 80 of scale 100 gives
        // "80%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Set before init, since battery collection is read as init runs.
        DataCollectorConfig.mCollectBatteryEnable = true;
        PADataAgent.init(app);
        // The battery row is written asynchronously; wait up to 200 × 10 ms = 2 s for it.
        for (int i = 0; i < 200 && DataCacheDBController.getInstance().getBatteryDao().queryBattery().isEmpty(); i++) {
            Thread.sleep(10);
        }
        PADataAgent.onUserId(app, "u1");
        for (int i = 1; i <= 5; i++) {
            // i / 10.0 is a double division, giving 121.1 to 121.5; i / 10 would give 121 for all
            // five.
            PADataAgent.onGPSLocation(new GPSLocation(i, 121 + i / 10.0, 31, 4));
        }
        // Sends the cache: all five fixes go as one event, joined with '|', and both tables are
        // emptied.
        PADataAgent.submitDataCache();

        assertEquals("u1", sent("userID").get(0).params.get("ID"));
        assertEquals("80%", sent("BatteryInfo").get(0).params.get("powner"));
        assertEquals("充电中", sent("BatteryInfo").get(0).params.get("status"));
        List<TCAgent.Event> gps = sent("GPSInfo");
        assertEquals(1, gps.size());
        assertEquals("121.1|121.2|121.3|121.4|121.5", gps.get(0).params.get("longitude"));
        assertTrue(DataCacheDBController.getInstance().getGPSDao().queryGPS().isEmpty());
        assertTrue(DataCacheDBController.getInstance().getBatteryDao().queryBattery().isEmpty());

        // 29 rows of 5 fixes stay cached; the fix that opens row 30 sends all 30.
        for (int i = 0; i < 29 * 5; i++) {
            PADataAgent.onGPSLocation(new GPSLocation(i, 120, 30, 0));
        }
        // 29 × 5 = 145 fixes make 29 rows of 5. Still one event, from the earlier submit.
        assertEquals(1, sent("GPSInfo").size());
        assertEquals(29, DataCacheDBController.getInstance().getGPSDao().queryGPS().size());
        PADataAgent.onGPSLocation(new GPSLocation(0, 120, 30, 0));
        // The 146th fix opens row 30 and sends one event per row: 1 + 30 = 31.
        assertEquals(31, sent("GPSInfo").size());
        assertTrue(DataCacheDBController.getInstance().getGPSDao().queryGPS().isEmpty());
    }
}
