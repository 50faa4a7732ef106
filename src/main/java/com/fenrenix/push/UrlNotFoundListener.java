package com.fenrenix.push;

/**
 * Listener for PushManager.setUrlNotFoundListener, which keeps no listener.
 */
public interface UrlNotFoundListener {
}
