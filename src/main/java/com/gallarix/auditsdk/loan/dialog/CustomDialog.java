/*
 * Exposes a "show" action to the H5 container that opens a native two-button alert. The message
 * comes from the first script argument. The script's callback learns which button was pressed
 * through success or error. Any other action is handed on to CordovaPlugin.
 */
package com.gallarix.auditsdk.loan.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;

public class CustomDialog extends CordovaPlugin{

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) {
        if("show".equals(action)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
            builder.setTitle("提示");
            // The first argument becomes the alert body, so the script must pass the message at
            // index 0.
            builder.setMessage(args.getString(0));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The confirm button resolves the script call through success, while cancel
                    // below uses error. The script therefore tells the two buttons apart by which
                    // callback fires.
                    callbackContext.success("点击了确定");
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackContext.error("点击了取消");
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The method returns true at once, before the user has tapped anything. The callback
            // is answered later, from the click listeners.
            return true;
        } else {
            // Unknown actions fall through to the base class, which decides the return value.
            return super.execute(action, args, callbackContext);
        }
    }
}
