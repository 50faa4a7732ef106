/*
 * A Handler bound to a Looper the caller supplies, adding nothing to the base class.
 */
package com.ixreza.agent.android.util;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
