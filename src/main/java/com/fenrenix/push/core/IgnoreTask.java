/*
 * Sends this device's ignore-push flag for the app to the gateway from the executor thread and
 * reports through IgnoreCallback.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

final class IgnoreTask implements Runnable {
    final boolean ignore;
    final Context context;
    final CustomerPushSetCallback callback;
    
    IgnoreTask(boolean ignore, Context context, CustomerPushSetCallback callback) {
        this.ignore = ignore;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<NameValue> header = new ArrayList<NameValue>();
        // The flag is sent as 1 to ignore pushes and 0 to receive them.
        header.add(new NameValue("ignore", ignore ? "1" : "0"));
        // Unlike the alias path, the app id comes before the fixed ignore segment here.
        String api = String.format("/api/dv/%s/%s/ignore", PushHelper2.getDeviceId(context), PushHelper2.getAppId(context));
        String url = PushManager2.buildUrl(context, api);
        new HttpRequest2(url, new IgnoreCallback(this)).send(header);
    }
}
