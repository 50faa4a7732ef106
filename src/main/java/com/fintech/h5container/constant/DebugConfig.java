/*
 * Reads the SDK debug switch once, when this interface first initializes.
 */
package com.fintech.h5container.constant;

import com.fintech.h5container.LoanSdk;

public interface DebugConfig {
    boolean debugSwitch = LoanSdk.getInstance().getDebugSwitch();
}
