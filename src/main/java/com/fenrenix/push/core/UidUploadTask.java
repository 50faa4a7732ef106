/*
 * Runnable that binds an app-level device id and user id to this device. It checks both values,
 * then posts them with the app id, local key and stored a3id to this device's statistics path.
 * UidUploadCallback reports the result when a callback is given.
 */
package com.fenrenix.push.core;

import android.content.Context;
import android.text.TextUtils;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传thread
 */
final class UidUploadTask implements Runnable {

    final String              dvid    ;
    final String              uid     ;
    final CustomerPushSetCallback callback;
    final Context context;

    UidUploadTask(String dvid, String uid, CustomerPushSetCallback callback, Context context) {
        this.dvid = dvid;
        this.uid = uid;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {

        LogUtils.info(PushManager2.TAG, "uploadUid begin dvid=" + dvid + " uid=" + uid);

        // Null or empty values are rejected with code -1 before any network call. Without a
        // callback, the task simply ends.
        if (TextUtils.isEmpty(dvid) || TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.customerPushSetError(-1, "dvid or uid is null");
            }
        }
        else if (dvid.length() > 100 || uid.length() > 100) {
            // Reached when either value is longer than 100 characters: a 100-character uid is
            // accepted, but 101 is rejected with code -1.
            if (callback != null) {
                callback.customerPushSetError(-1, "dvid or uid is too long");
            }
        }
        else {

            List<NameValue> nameValues = new ArrayList<NameValue>();

            //table app
            String app = PushHelper2.getAppId(context);
            nameValues.add(new NameValue("app", app));

            //table statics
            nameValues.add(new NameValue("appdvid", dvid));
            nameValues.add(new NameValue("appuid", uid));
            String did = PushHelper2.getDeviceId(context);
            // tdif is "0" only when the SDK device id equals dvid, for example both "d7". A
            // different or null device id gives "1".
            nameValues.add(new NameValue("tdif", ((did!= null && did.equals(dvid)) ? "0" : "1")));

            //table rom
            String rom = PushHelper2.getLocalKey();
            nameValues.add(new NameValue("rom", rom));

            //table statics
            String a3id = PushHelper2.getStoredValue(context);
            nameValues.add(new NameValue("a3id", a3id));

            // Uses the same path as the a3id upload, keyed by the SDK device id rather than by
            // dvid.
            String url = PushManager2.buildUrl(context,String.format("/api/statis/%s", did));

            HttpRequest2 request = new HttpRequest2(url, new UidUploadCallback( this));
            request.post(nameValues);
        }
    }
}
