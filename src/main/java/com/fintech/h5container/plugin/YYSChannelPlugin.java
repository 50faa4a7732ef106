/*
 * Sends channel requests from the page to ChannelCenter.handleChannel, passing the activity, the
 * callback, and the channel type and data read from arguments 0 and 1. Only channelForResult also
 * registers this plugin with CordovaPluginHelper under key 1000, the request code that
 * onActivityResult handles. onActivityResult turns the returned intent into a success or error on
 * the stored callback, and other actions go to the base execute.
 */
package com.fintech.h5container.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.channel.ChannelCenter;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.utils.CordovaPluginHelper;

import org.json.JSONObject;

public class YYSChannelPlugin extends CordovaPlugin {

    /**
     * Holds the callback of the latest execute call. onActivityResult answers this one, so a newer
     * call replaces the target of a result that is still pending.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        if ("channelForResult".equals(action)) {

            String channelType = args.getString(0);
            String channelData = args.getString(1);

            // Key 1000 is the request code that the switch in onActivityResult handles.
            CordovaPluginHelper.getInstance().addPlugin(1000, this);
            ChannelCenter.getInstance().handleChannel(cordova.getActivity(),
                    callbackContext, channelType, channelData);
        } else if ("channelForCallback".equals(action)) {

            String channelType = args.getString(0);
            String channelData = args.getString(1);

            ChannelCenter.getInstance().handleChannel(cordova.getActivity(),
                    callbackContext, channelType, channelData);

        } else if ("channelForAction".equals(action)) {

            String channelType = args.getString(0);
            String channelData = args.getString(1);

            ChannelCenter.getInstance().handleChannel(cordova.getActivity(),
                    callbackContext, channelType, channelData);

        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK (-1) and RESULT_CANCELED (0) are static Activity constants, read here through
        // the activity instance.
        if (cordova.getActivity().RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1000: {
                    // The result intent must carry an "action" extra. ChannelCenter maps that
                    // action and the intent to a JSON object, and a null result is reported with
                    // code 2001.
                    String action = intent.getStringExtra("action");
                    if (!TextUtils.isEmpty(action)) {
                        JSONObject result = ChannelCenter.getInstance().handleResult(action, intent);
                        if (result != null) {
                            callbackContext.success(result);
                        } else {
                            callbackContext.error(ErrorCodeMsg.getError("action result is null", 2001));
                        }
                    } else {
                        callbackContext.error(ErrorCodeMsg.getErrorChannel());
                    }
                }
                break;
                default:
                    // A successful result with any other request code is reported as a channel
                    // error.
                    callbackContext.error(ErrorCodeMsg.getErrorChannel());
            }
        } else if (cordova.getActivity().RESULT_CANCELED == resultCode) {
            // A cancelled result is reported as the user abandoning the plugin. Any other result
            // code falls through to the generic error below.
            callbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
        } else {
            callbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
    }
}
