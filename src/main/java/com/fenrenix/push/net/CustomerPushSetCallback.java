package com.fenrenix.push.net;

/**
 * Result of a settings call made through PushManager.
 */
public interface CustomerPushSetCallback {
    void customerPushSetSuccess(String msg);

    /**
     * Through SetStylesCallback, code is the HTTP status, or -1 when no status was read.
     */
    void customerPushSetError(int code, String msg);
}
