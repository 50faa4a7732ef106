/*
 * LooperThread whose name gets a "KY_" prefix and whose Process priority is 5.
 */
package com.ixreza.agent.android.util;

public final class NamedLooperThread extends LooperThread {
    private NamedLooperThread(String name, int type) {
        super("KY_" + name, 5);
    }

    public NamedLooperThread(String name) {
        this(name, 5);
    }
}
