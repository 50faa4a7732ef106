/*
 * Implements face recognition by launching an external activity looked up by class name, then
 * reading the photo it sends back. The host starts it from a ContainerActivity with request code
 * 30. The returned intent goes to resolveFeedBackSuccess, which decodes the bytes extra, and to
 * resolveFeedBackInfoJson, which reports a zeroed crop box.
 */
package com.fintech.h5container.faceversion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fintech.h5container.LoanSdkHelper;
import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestVersionStrategy implements LoanSdkHelper.Builder.FaceRecognizeInterface, NoProguard {
    private byte[] bytes;

    @Override
    public void startEauthActivityWithinAJD(BaseActivity mActivity) {
        // Any other host fails fast with IllegalStateException before an intent is built.
        if (!(mActivity instanceof ContainerActivity)) {
            throw new IllegalStateException("host activity should be ContainerActivity");
        }
        Intent intent;
        try {
            // When that class is not on the classpath, the error is logged and nothing starts, so
            // the host never receives a result.
            intent = new Intent(mActivity, Class.forName("com.pingan.eauthsdk.component.EAuthActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra("isLocation", false);
        intent.putExtra("detectType", 1);
        // The reply arrives at the host under request code 30.
        mActivity.startActivityForResult(intent, 30);
    }

    @Override
    public void resolveFeedBackFail(Intent data) {

    }

    @Override
    public JSONObject resolveFeedBackInfoJson(Intent data) {
        // Ignores data and always returns the same four keys set to 0; the catch only satisfies
        // the checked JSONException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("photoCodnt_X", 0);
            jsonObject.put("photoCodnt_Y", 0);
            jsonObject.put("photo_W", 0);
            jsonObject.put("photo_H", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Bitmap resolveFeedBackSuccess(Intent data) {
        // The raw bytes are kept in the field, replacing the previous shot's; decodeByteArray
        // gives null when they are not a decodable image.
        bytes = data.getByteArrayExtra("bytes");
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
