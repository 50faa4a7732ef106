/*
 * Closes the host activity when the H5 page sends "closeAllPage"; every other action is declined.
 */
package com.gallarix.auditsdk.loan.plugin;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.gallarix.auditsdk.util.Logger;

public class YZTNavigationbarPlugin extends CordovaPlugin {
    private static final String TAG = "YZTNavigationbarPlugin";

    @Override
    public boolean execute(final String action, final CordovaArgs args, CallbackContext callbackContext) {
        Logger.info(TAG, "execute() action = " + action);
        boolean result = false;

        // Returns true only for this action; others return false without any effect.
        if ("closeAllPage".equals(action)) {
            cordova.getActivity().finish();
            result = true;
        }

        return result;
    }
}
