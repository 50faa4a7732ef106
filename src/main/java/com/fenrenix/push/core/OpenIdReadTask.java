/*
 * Sends the message ids stored under "mpush_open_id" as read receipts for this device. Nothing is
 * sent when the stored value is empty, and OpenIdReadCallback clears the stored ids only after
 * success.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传消息回执
 */
final class OpenIdReadTask implements Runnable {

    final Context context;

    OpenIdReadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        String value = PushStorage.getString("mpush_open_id");
        if (!StringUtils.isEmpty(value)) {

            //按&分割内容
            String[] array = value.split("&");

            List<NameValue> nameValues = new ArrayList<NameValue>();
            // Each id becomes its own "msgid" pair, so "m1&m2" posts msgid=m1 and msgid=m2.
            // String.split drops trailing empty pieces, so "m1&" posts a single pair.
            for (String openId : array) {
                nameValues.add(new NameValue("msgid", openId));
            }

            String did = PushHelper2.getDeviceId(context);
            String path = String.format("/api/s/read/%s", did);

            String url = PushManager2.buildUrl(context, path);

            LogUtils.error(PushManager2.TAG, "setOpenId=" + url);

            HttpRequest2 request = new HttpRequest2(url, new OpenIdReadCallback(this));
            request.post(nameValues);

        }


    }
}
