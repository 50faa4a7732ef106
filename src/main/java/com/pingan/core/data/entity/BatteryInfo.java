package com.pingan.core.data.entity;

import android.os.BatteryManager;

/**
 * One battery reading: charge in percent and the BatteryManager status.
 */
public class BatteryInfo {

    private final float batteryPower;
    private final int status;

    /**
     * batteryPower is a percent, e.g. 90.0; status is a BatteryManager status constant.
     */
    public BatteryInfo(float batteryPower, int status) {
        this.batteryPower = batteryPower;
        this.status = status;
    }

    public float getBatteryPower() {
        return batteryPower;
    }

    public int getStatus() {
        return status;
    }

    public static String getStatusName(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "充电中";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "放电中";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "未充电";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "已充满";
            // Any other status, BATTERY_STATUS_UNKNOWN included, gets this default name.
            default:
                return "未知";
        }
    }

    @Override
    public String toString() {
        // The cast truncates, so 89.9 prints as 89%.
        return (int) batteryPower + "% " + getStatusName(status);
    }
}
