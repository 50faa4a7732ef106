/*
 * Holds the single shared DefinedLogQueue, created when this class is first initialized.
 */
package com.ixreza.eventstore;

final class DefinedLogQueueHolder {

    static final DefinedLogQueue INSTANCE = new DefinedLogQueue((byte)0);

}
