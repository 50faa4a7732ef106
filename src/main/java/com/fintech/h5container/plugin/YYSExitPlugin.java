/*
 * Handles the page's "exit" call by finishing the hosting Activity and sending OK with 0 to the
 * page's callback. A failure is logged and reported as ERROR with 1.
 */
package com.fintech.h5container.plugin;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PluginResult;

import org.json.JSONArray;

/**
 * Finishes the hosting Activity when the "exit" action is invoked.
 */
public class YYSExitPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        try {
            if (action.equals("exit")) {
                cordova.getActivity().finish();
                PluginResult result = new PluginResult(PluginResult.Status.OK, 0);
                callbackContext.sendPluginResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, 1);
            callbackContext.sendPluginResult(result);
        }
        // Returns true for every action, so an unknown action is never reported as invalid and
        // gets no callback at all.
        return true;
    }
}
