/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served). LocationClient reads the coordinate
 * type and whether the address and the location description are wanted; the other settings are kept for nothing.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    String coorType = "gcj02";
    boolean needAddress;
    boolean needLocationDescribe;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean needAltitude) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }
}
