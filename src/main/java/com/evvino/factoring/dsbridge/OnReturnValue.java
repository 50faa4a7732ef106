/*
 * Single-method callback that receives one typed return value.
 */
package com.evvino.factoring.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);


}
