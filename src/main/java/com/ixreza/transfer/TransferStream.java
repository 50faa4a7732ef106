/*
 * Stream contract: package count, writes, state, start and end times, and closed and ready flags.
 */
package com.ixreza.transfer;

/**
 * 数据流接口
 *
 */
public interface TransferStream {
    int getPackageCount();

    int write(int count, byte[] bytes);

    void setState(int state);

    void setTime(long endTime);

    long getStartTime();

    long getEndTime();

    boolean isClosed();

    boolean isReady();

    int getState();
}
