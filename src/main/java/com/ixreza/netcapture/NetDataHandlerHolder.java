/*
 * Holds one NetDataHandler, created when this class is initialized and shared through its static
 * field.
 */
package com.ixreza.netcapture;

final class NetDataHandlerHolder {
    static final NetDataHandler instance = new NetDataHandler();
}
