package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the status of pushed messages (1 shown, 2 not shown because notifications are off).
 * The ids are joined by "&"; each becomes a "msgid" field.
 */
final class UploadMsgStatusTask implements Runnable {
    final int status;
    final Context context;
    final String msgIds;

    UploadMsgStatusTask(int status, Context context, String msgIds) {
        this.status = status;
        this.context = context;
        this.msgIds = msgIds;
    }

    @Override
    public void run() {
        List<NameValue> nameValues = new ArrayList<NameValue>();
        // Empty pieces from leading, doubled or trailing "&" are skipped: "a&&b&" yields two msgid
        // fields.
        for (String id : msgIds.split("&")) {
            if (id.length() > 0) nameValues.add(new NameValue("msgid", id));
        }
        nameValues.add(new NameValue("status", String.valueOf(status)));
        nameValues.add(new NameValue("app", PushHelper2.getAppId(context)));
        String url = PushManager2.buildUrl(context, String.format("/api/s/status/%s", PushHelper2.getDeviceId(context)));
        // The post is synchronous, so run() returns only after MsgShowStatusCallback has been
        // called.
        new HttpRequest2(url, new MsgShowStatusCallback(this)).post(nameValues);
    }
}
