/*
 * Creates the one shared IxreZa instance when this holder class first initialises.
 */
package com.ixreza.agent.android;

final class IxreZaHolder {
    static final IxreZa instance = new IxreZa((byte) 0);
}
