/*
 * Mutable wrapper around an array of NetRecordBean. The getter and setter hand out and keep the
 * same array reference, and toString prints each element through Arrays.toString, which also
 * prints "null" for a null array.
 */
package com.ixreza.agent.android.net.backup;

import java.util.Arrays;

public class NetResultBackupBean {
    private NetRecordBean[] mRecords;

    public NetResultBackupBean() {
        super();
    }

    public NetResultBackupBean(NetRecordBean[] mRecords) {
        super();
        this.mRecords = mRecords;
    }

    public NetRecordBean[] getmRecords() {
        return mRecords;
    }

    public void setmRecords(NetRecordBean[] mRecords) {
        this.mRecords = mRecords;
    }

    @Override
    public String toString() {
        return "NetResultBackup [records=" + Arrays.toString(mRecords) + "]";
    }

}
