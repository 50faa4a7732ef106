/*
 * Runnable that posts the given a3id, together with the app id and the local key, as form pairs to
 * this device's statistics path. A3idUploadCallback receives the outcome.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传thread
 */
final class A3idUploadTask implements Runnable {

    final Context context;
    final String a3id;

    A3idUploadTask(Context context, String a3id) {
        this.context = context;
        this.a3id= a3id;
    }

    @Override
    public void run() {

        LogUtils.info(PushManager2.TAG, String.format("try uploadA3id"));

        // Pairs are added in the order app, rom, a3id.
        List<NameValue> nameValues = new ArrayList<NameValue>();

        //table app
        String app = PushHelper2.getAppId(context);
        nameValues.add(new NameValue("app", app));

        //table rom
        String rom = PushHelper2.getLocalKey();
        nameValues.add(new NameValue("rom", rom));

        //table statics
        nameValues.add(new NameValue("a3id",a3id));

        String did = PushHelper2.getDeviceId(context);
        // The device id becomes the last path segment, so "d42" gives "/api/statis/d42", which is
        // then handed to buildUrl.
        String path = String.format("/api/statis/%s", did);

        String url = PushManager2.buildUrl(context,path);

        HttpRequest2 request = new HttpRequest2(url, new A3idUploadCallback(this));

        request.post(nameValues);

    }
}
