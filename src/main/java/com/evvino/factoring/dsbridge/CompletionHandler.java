/*
 * Callback a bridged method uses to return a result, a bare completion, or progress values.
 */
package com.evvino.factoring.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);


    void complete();

    void setProgressData(T value);
}
