package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * Device state at the time of a record: location, orientation, switches, storage, memory, battery and CPU.
 */
public class DeviceStateInfoBean {
    /**
     * Both coordinates default to 0.0. An unset location therefore reads as 0,0, which is a real
     * point on the globe, not an absent value.
     */
    @SerializedName("la")
    public double mLatitude;
    @SerializedName("lo")
    public double mLongitude;
    @SerializedName("o")
    public int mOrientation;
    @SerializedName("go")
    public boolean mGpsIsOpen;
    @SerializedName("bo")
    public boolean mBluetoothOpen;
    /**
     * "mi" and "kv" are String keys with the same names as in NetResultBean. In
     * InteractResultBean, "mi" is a list.
     */
    @SerializedName("mi")
    public String mMemberId;
    @SerializedName("ol")
    public boolean mOrientationLockOpen;
    @SerializedName("us")
    public float mUsableStorage;
    @SerializedName("sum")
    public float mSystemUsableMemory;
    /**
     * An int that stays 0 when unset, so 0 is also what a missing reading looks like.
     */
    @SerializedName("b")
    public int mBattery;
    @SerializedName("aum")
    public float mAppUsedMemory;
    @SerializedName("auc")
    public float mAppUsedCpu;
    @SerializedName("suc")
    public float mSystemUsedCpu;
    @SerializedName("kv")
    public String mKeyValue;

    @Override
    public String toString() {
        return "DeviceStateInfoBean{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mOrientation=" + mOrientation +
                ", mGpsIsOpen=" + mGpsIsOpen +
                ", mBluetoothOpen=" + mBluetoothOpen +
                ", mMemberId=" + mMemberId +
                ", mOrientationLockOpen=" + mOrientationLockOpen +
                ", mUsableStorage=" + mUsableStorage +
                ", mSystemUsableMemory=" + mSystemUsableMemory +
                ", mBattery=" + mBattery +
                ", mAppUsedMemory=" + mAppUsedMemory +
                ", mAppUsedCpu=" + mAppUsedCpu +
                ", mSystemUsedCpu=" + mSystemUsedCpu +
                ", mKeyValue=" + mKeyValue +
                "}";
    }
}
