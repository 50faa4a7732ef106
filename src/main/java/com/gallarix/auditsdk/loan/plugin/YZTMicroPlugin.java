/*
 * Bridges the H5 "startMicroExpression" action to the native AuditActivity and sends its outcome
 * back to JavaScript. execute stores the JS callback and the call's arguments, then either starts
 * the audit at once or asks for runtime permissions. The permission result resumes the same
 * request through the stored action and arguments. The audit activity is started with request code
 * 3000, and onActivityResult pops the stored callback to answer JS with success or error.
 * onDestroy drops any callback that is still stored.
 */
package com.gallarix.auditsdk.loan.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YZTMicroPlugin extends CordovaPlugin {
    private static final String TAG = "YZTMicroPlugin";
    /**
     * Used only to match the permission result to the request made in execute.
     */
    private static final int REQUEST_CODE_PERMISSION = 4532;
    /**
     * Requested together; the two location permissions are asked for but a denial of them does not
     * block the audit.
     */
    protected static final String[] PERMISSIONS = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Kept from the last execute call so that onRequestPermissionResult can restart the same
     * request later.
     */
    private String mAction;
    private CordovaArgs mCordovaArgs;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        Logger.debug(TAG, "execute() called with: action = [" + action + "], args = ["
            + args + "], callbackContext = [" + callbackContext + "]");
        boolean result = true;

        // The callback is saved before the action is checked, so it is stored even for actions
        // this plugin then rejects.
        mAction = action;
        mCordovaArgs = args;
        //save callback
        CallbackContainer.INSTANCE.saveCallback(action, new String[]{"startMicroExpression"}, callbackContext);

        // Returns true only for this action; any other action returns false and opens nothing.
        if ("startMicroExpression".equals(action)) {
            if (checkPermission()) {
                startAudit(action);
            } else {
                // 请求权限
                PermissionHelper.requestPermissions(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Requires all six permissions, location included, so a missing location grant still triggers
     * the request even though denying it later is tolerated.
     */
    private boolean checkPermission() {
        boolean result = true;
        result &= PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        result &= PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result &= PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        result &= PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        result &= PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        result &= PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        return result;
    }



    /**
     * Reads the first argument as a JSON object and passes it to AuditActivity as the "h5Json"
     * string extra; a missing argument or a JSON error returns false and no activity is started.
     */
    private boolean startAudit(String action) {
        boolean result = true;

        if ("startMicroExpression".equals(action)) {
            if (mCordovaArgs == null) {
                result = false;
            } else {
                try {
                    JSONObject h5Params = mCordovaArgs.getJSONObject(0);
                    Logger.info(TAG, "startAudit,json=" + h5Params.toString());

                    Intent intent = new Intent(cordova.getActivity(), AuditActivity.class);
                    intent.putExtra("h5Json", h5Params.toString());

                    // Registers this plugin under 3000, the same code used for
                    // startActivityForResult, so the activity result comes back to
                    // onActivityResult here.
                    CordovaPluginHelper.getInstance().addPlugin(3000, this);
                    cordova.getActivity().startActivityForResult(intent, 3000);
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. Granted and denied lists are built in
        // parallel from the two arrays, which are read index by index.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            List<String> grantedPermissions = new ArrayList<>();
            List<String> notGrantedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                } else {
                    //如果是非必须权限，则继续
                    if (isEssentialPermission(permission)) {
                        notGrantedPermissions.add(permission);
                    }
                }
            }

            // An empty list means every essential permission was granted, so the stored action is
            // resumed; otherwise the user is sent to the dialog.
            if (notGrantedPermissions.isEmpty()) {
                startAudit(mAction);
            } else {
                showMyPermDialog();
            }
        }
    }

    /**
     * True for every permission except the two location ones.
     */
    private boolean isEssentialPermission(String permission) {
        return !Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
            && !Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission);
    }

    /**
     * Returns false only when the first argument is an object whose "deviceType" is "1"; no
     * arguments, or any other value, gives true.
     */
    private boolean isDevicePhone() {
        boolean isIDPhone = true;
        if (mCordovaArgs != null) {
            JSONObject jsonObject = mCordovaArgs.optJSONObject(0);
            if (jsonObject != null && "1".equals(jsonObject.optString("deviceType"))) {
                isIDPhone = false;
            }
        }
        return isIDPhone;
    }
    /**
     * Offers two ways out: open this app's system settings page, or finish the host activity.
     */
    private void showMyPermDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());

        String permString = "";
        permString = cordova.getActivity().getString(R.string.audit_perm_tip);

        builder.setTitle(R.string.tips)
            .setMessage(permString)
            .setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));

                    // This request code differs from 3000, so its result is ignored by
                    // onActivityResult and the stored callback stays in place.
                    cordova.getActivity().startActivityForResult(intent, 0x3ebd);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling closes the whole host activity rather than just the dialog.
                    cordova.getActivity().finish();
                }
            }).create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String action = "startMicroExpression";
        // Results for other request codes leave the stored callback in place.
        if (requestCode != 3000) {
            return;
        }
        // Popping takes the callback out, so a second result for the same code finds nothing and
        // answers JS nothing.
        CallbackContext jsCallbackContext = CallbackContainer.INSTANCE.popCallbackContext(action);
        // RESULT_OK with data answers success; any other outcome answers JS with an error.
        if (jsCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                sendMsgToJS(jsCallbackContext, intent.getStringExtra("code"), intent.getStringExtra("message"), true);
            } else {
                Logger.info(TAG, "jsCallbackContext.error");
                jsCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
            }
        }
    }

    /**
     * Builds a {code, message} object and sends it as success or error; a null callback does
     * nothing, not even logging.
     */
    private void sendMsgToJS(CallbackContext js, String code, String message, boolean success) {
        if (js != null) {
            JSONObject data = new JSONObject();
            try {
                // putOpt leaves out a key whose value is null, so a missing "code" or "message"
                // extra is simply absent from the JSON.
                data.putOpt("code", code);
                data.putOpt("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                js.success(data);
            } else {
                js.error(data);
            }

            // The event is logged after JS has been answered, with the same code and success flag.
            EventLogger.logFlag(code, success);
            Logger.info(TAG, "sendMsgToJS() called with: js = [" + js + "], " +
                "code = [" + code + "], message = [" + message + "]");
        }
    }

    /**
     * Removes the stored callback so it does not outlive the plugin when no activity result
     * arrived.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            CallbackContainer.INSTANCE.removeCallbackContext("startMicroExpression");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
