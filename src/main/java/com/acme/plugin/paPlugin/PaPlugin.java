/*
 * Cordova plugin that starts a native face-detection activity and returns the captured image to
 * JavaScript. execute saves the callback in a static field and dispatches the single supported
 * action. detectFace asks for storage permission when write access is missing, turns the selected
 * indexes into motion codes through getMotionType, and starts the activity for a result.
 * onActivityResult then maps the result code either to a success carrying the image or to an error
 * carrying the code.
 */
package com.acme.plugin.paPlugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.telravo.intelligentcertify.FaceDetectActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaPlugin extends CordovaPlugin {

    private static final String TAG = "PazlPlugin";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although detectFace checks only the write
     * permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Static, so all instances share it and each execute call overwrites it; onActivityResult
     * replies to whichever callback was saved last.
     */
    public static CallbackContext callbackContext;
    private static final int Detect_REQUEST_CODE = 5;
    /**
     * Indexes of the motions to request; detectFace clears and refills it on every call, so at
     * launch it holds only index 0.
     */
    private ArrayList<Integer> mSelectIndexArray = new ArrayList<>();

    @Override
    protected void pluginInitialize() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        this.executeArgs = args;
        boolean flag = false;

        if (action.equals("detectFace")) {
            detectFace(callbackContext);
            flag = true;
        }
        return flag;
    }

    private JSONArray executeArgs;

    /**
     * Synchronized on the plugin instance so two calls can't interleave the clear-and-fill of
     * mSelectIndexArray.
     */
    private synchronized void detectFace(CallbackContext callbackContext) {
        int permission = ActivityCompat.checkSelfPermission(cordova.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous, so the activity below is launched without
            // waiting for the user's answer.
            ActivityCompat.requestPermissions(cordova.getActivity(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), FaceDetectActivity.class);
        mSelectIndexArray.clear();
        mSelectIndexArray.add(0);
        ArrayList<Integer> userMotionArr = new ArrayList<>();
        // Index 5 is skipped. With the single index 0, getMotionType turns the list into [2000].
        for (int i = 0; i < mSelectIndexArray.size(); i++) {
            if (mSelectIndexArray.get(i) != 5) {
                userMotionArr.add(getMotionType(mSelectIndexArray.get(i)));
            }
        }
        // Motion codes and display switches are passed as extras that the face-detection activity
        // reads.
        intent.putIntegerArrayListExtra("userMotions", userMotionArr);
        intent.putExtra("isClock", false);
        intent.putExtra("isWord", true);
        intent.putExtra("isVoice", true);
        intent.putExtra("isGif", true);
        cordova.startActivityForResult(this, intent, Detect_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Detect_REQUEST_CODE) {
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; -2 is a custom code passed to
            // JavaScript unchanged as the error value.
            if (resultCode == -1) {
                JSONObject retObj = new JSONObject();
                try {
                    // The image comes back as a string extra and is wrapped as a JSON object under
                    // the key "Image".
                    retObj.put("Image", intent.getStringExtra("Image"));
                    callbackContext.success(retObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == -2) {
                callbackContext.error(-2);
            } else if (resultCode == 0) {
                callbackContext.error(0);
            }
        }
    }

    /**
     * Maps selection index 0 to 4 onto a motion code, e.g. 1 gives 2010; -1 or any unlisted index
     * returns -1. Indexes 3 and 4 give 2040 and 2030, so the codes are not in index order.
     */
    public int getMotionType(int mSelectIndex) {
        int userMotion = -1;
        switch (mSelectIndex) {
            case -1:
                break;
            case 0:
                userMotion = 2000;
                break;
            case 1:
                userMotion = 2010;
                break;
            case 2:
                userMotion = 2020;
                break;
            case 3:
                userMotion = 2040;
                break;
            case 4:
                userMotion = 2030;
                break;
        }
        return userMotion;
    }

}
