/*
 * Stand-in for BDLocation of the Baidu location SDK, which no registry here serves: one fix as LocationClient
 * (also a stand-in) reports it. Members are those JsApi and the audit SDK's BaiduLocationHandler call.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final int locType;
    private final Address address;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, float radius, String coorType, int locType, Address address,
               String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.locType = locType;
        this.address = address;
        this.locationDescribe = locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    /** 61: satellite fix, 161: network fix, 62: no fix. */
    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public int describeContents() {
        return 0;
    }
}
