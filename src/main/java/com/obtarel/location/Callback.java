package com.obtarel.location;

import com.baidu.location.BDLocation;

/**
 * Receives the one fix that LocationPlugin.startLocation asked for.
 */
public interface Callback {
    /**
     * Called once per started fix; not called when startLocation only asked for permission.
     */
    void callback(BDLocation location);
}
