package com.pingan.core.data.db;

import com.pingan.core.data.AppGlobal;

/**
 * Holds the one GPS and one battery table of the data cache, opened on the application context.
 */
public class DataCacheDBController {

    private static DataCacheDBController instance;

    private final GPSDao gpsDao;
    private final BatteryDao batteryDao;

    private DataCacheDBController() {
        gpsDao = new GPSDao(AppGlobal.getApplicationContext(), null);
        batteryDao = new BatteryDao(AppGlobal.getApplicationContext(), null);
    }

    /**
     * Lazy single instance. It is synchronized so that two threads calling first at the same time
     * share one pair of DAOs.
     */
    public static synchronized DataCacheDBController getInstance() {
        if (instance == null) {
            instance = new DataCacheDBController();
        }
        return instance;
    }

    public GPSDao getGPSDao() {
        return gpsDao;
    }

    public BatteryDao getBatteryDao() {
        return batteryDao;
    }
}
