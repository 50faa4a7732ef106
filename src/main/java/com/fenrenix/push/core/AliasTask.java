/*
 * Runnable queued on PushExecutor that sends an alias to the gateway for this device and app, with
 * AliasCallback handling the reply.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.CustomerPushSetCallback;
import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

final class AliasTask implements Runnable {
    final String alias;
    final Context context;
    final CustomerPushSetCallback callback;
    
    AliasTask(String alias, Context context, CustomerPushSetCallback callback) {
        this.alias = alias;
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        List<NameValue> header = new ArrayList<NameValue>();
        // The alias travels as a name-value pair rather than in the path; setAlias passes an empty
        // string when it was given no alias.
        header.add(new NameValue("alias", alias));
        // Path order is device id, then the fixed alias segment, then app id.
        String api = String.format("/api/dv/%s/alias/%s", PushHelper2.getDeviceId(context), PushHelper2.getAppId(context));
        String url = PushManager2.buildUrl(context, api);
        new HttpRequest2(url, new AliasCallback(this)).send(header);
    }
}
