/*
 * Entry used by TcpSession for socket errors and for client and server close events.
 */
package com.ixreza.tcp;

public final class DataChunk {
    public DataChunk(long time, int errorCode, byte[] data, int length) {
    }
}
