package com.fintech.h5container.core;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The container's plugin base over Cordova's: hands Cordova's calls on to the container's
 * execute forms and keeps the latest callback in mMCallbackContext.
 */
public class CordovaPlugin extends org.apache.cordova.CordovaPlugin {

    protected CallbackContext mMCallbackContext;

    private Activity nativeActivity;

    @Override
    public boolean execute(String action, JSONArray args, org.apache.cordova.CallbackContext callbackContext)
            throws JSONException {
        // Cordova's own context is wrapped, keeping its callback id, so subclasses get the
        // container's type.
        CallbackContext context = callbackContext instanceof CallbackContext ? (CallbackContext) callbackContext
                : new CallbackContext(callbackContext.getCallbackId(), webView);
        return execute(action, args, context);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Set in both execute forms, so each call replaces the previous call's callback.
        mMCallbackContext = callbackContext;
        // Routes through CordovaArgs, so argument errors surface as IllegalArgumentException.
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    /**
     * Returns false: an action no subclass handles is reported to the page as invalid.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        mMCallbackContext = callbackContext;
        return false;
    }

    /**
     * Asks again for permissions under request code 0.
     */
    public void permissionReAsk(String[] permissions) {
        // Every re-ask uses request code 0, so results cannot tell calls apart.
        PermissionHelper.requestPermissions(this, 0, permissions);
    }

    /**
     * Remembers the activity a plugin started outside the container works for, so permission
     * dialogs have a window.
     */
    public void initNativeDialog(Activity activity) {
        nativeActivity = activity;
    }

    /**
     * Shows the container's permission dialog; outside the container a plain notice.
     */
    public void showPermDialog(String message, boolean isLocationSettings) {
        // Inside the container cordova's activity wins; nativeActivity is used only when cordova
        // is null.
        Activity activity = cordova != null ? cordova.getActivity() : nativeActivity;
        if (activity instanceof CordovaActivity) {
            ((CordovaActivity) activity).showPermDialog(message, isLocationSettings);
        } else if (activity != null) {
            // With no activity at all nothing is shown.
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
