/*
 * A transfer record built from start and end times, package count and data size, always passing 5
 * as the last superclass argument.
 */
package com.ixreza.packet;

import com.ixreza.transfer.TransferData;

public final class ControlPacket extends TransferData {

    public ControlPacket(long startTime, long endTime, int packageCount, int dataSize, byte threadId) {
        super(startTime, endTime, packageCount, dataSize, (byte) 5);
    }
}
