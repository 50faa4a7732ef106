/*
 * Callback that receives a push token or registration id, which may be empty.
 */
package com.fenrenix.push.util;

public interface TokenListener{
    void onTokenReceived(String token);
}
