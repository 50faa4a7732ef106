/*
 * Callback contract that receives a FaultError for handling.
 */
package com.ixreza.fault;

public interface ThrowableListener {
    void onThrowable(FaultError error);
}
