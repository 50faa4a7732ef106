/*
 * Dispatches a JSON request by its "action" string. Only "facedect" is handled; it opens the
 * face-detection screen once camera and storage permissions are held.
 */
package com.obtarel.facedect;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDectPlugin {


    public static void excute(Activity context, JSONObject param, Callback callback) throws JSONException {
        // getString throws JSONException when "action" is missing. Unrecognised actions fall
        // through the switch and do nothing.
        String action = param.getString("action");
        switch (action) {
            case "facedect":
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When either permission is missing, this only asks for both with request
                        // code 100 and returns without launching; nothing here launches after the
                        // grant.
                        context.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        FaceDetectActivity.launchFaceDetectActivity(context, callback);
                    }
                } else {
                    FaceDetectActivity.launchFaceDetectActivity(context, callback);
                }
                break;
        }
    }
}
