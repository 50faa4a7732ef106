/*
 * Cordova plugin that opens a native web-view activity from JavaScript and reports back how that
 * activity ended. execute saves the callback in a static field, checks the single string argument,
 * and starts the activity for a result. onActivityResult later turns the activity's result code
 * into a success reply on that saved callback. A reply therefore always goes to the callback from
 * the most recent execute call.
 */
package SydaVel;

import android.content.Intent;
import android.util.Log;

import com.evvino.factoring.dwebview.DwebviewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydaVel extends CordovaPlugin {

    /**
     * Request code that links the launched activity's result back to this plugin in
     * onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_CODE = 97;
    protected static final String TAG = "SydaVel";
    public static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = false;
        // Kept in a static field so onActivityResult, which gets no callback parameter, can still
        // reply; a second execute before the activity returns replaces it.
        this.callbackContext = callbackContext;
        // Any other action returns false, so Cordova treats it as not handled by this plugin.
        if (action.equals("toNativeActivity")) {
            String message = args.getString(0);
            toNativeActivity(message, callbackContext);
            flag = true;
        }
        return flag;


    }


    private void toNativeActivity(String message, CallbackContext callbackContext) {
        // A null or empty message fails the call at once; otherwise it reaches the activity as the
        // "header" string extra.
        if (message != null && message.length() > 0) {
            Log.i(TAG, "即将跳转新的webview");
            Intent intent = new Intent(cordova.getActivity(), DwebviewActivity.class);
            intent.putExtra("header", message);
            cordova.startActivityForResult(this, intent, ACTIVITY_REQUEST_CODE);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only codes 11, 10 and 12 resolve the callback; code 12 sends the activity's "type"
        // string extra as the success value.
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (resultCode == 11) {
                callbackContext.success("success");
            } else if (resultCode == 10) {
                callbackContext.success("error");
            } else if (resultCode == 12) {
                JSONObject retObj = new JSONObject();
                try {
                    retObj.put("type", intent.getStringExtra("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(intent.getStringExtra("type"));
            }
        }
    }

}
