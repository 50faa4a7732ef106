/*
 * Handles the H5 page's "onRequestError" action by checking the error object sent from JS, the
 * first argument. Code "900001" is passed on, with its "msg" text, to the SDK callback as an
 * invalid auth token.
 */
package com.gallarix.auditsdk.loan.plugin;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;

import org.json.JSONObject;

public class YZTH5ErrorPlugin extends CordovaPlugin {

    private static final String TAG = "YZTH5ErrorPlugin";

    @Override
    public boolean execute(final String action, final CordovaArgs args, CallbackContext callbackContext) {
        boolean result = false;

        if ("onRequestError".equals(action)) {
            Logger.info(TAG, "execute() action = " + action + ", args = " + args);
            JSONObject data = args.optJSONObject(0);
            // Only this code reaches the SDK callback; any exception the callback throws is caught
            // and printed, so it never escapes execute.
            if ("900001".equals(data.optString("code"))) {
                // 调用已经监听的注册Token时错误的方法
                try {
                    AuditSdk.get().getCallback().onAuthTokenInvalid(data.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The action counts as handled for every error code, not only "900001"; any other
            // action returns false.
            result = true;
        }

        return result;
    }
}
