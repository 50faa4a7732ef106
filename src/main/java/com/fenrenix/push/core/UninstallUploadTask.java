/*
 * Posts the stored uninstalled package names for this device when any are stored. The list is
 * removed only by UninstallUploadCallback, after a successful request.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.PushHelper2;
import com.fenrenix.push.util.PushStorage;
import com.fenrenix.push.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传已卸载应用信息
 */
final class UninstallUploadTask implements Runnable {

    final Context context;

    UninstallUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        String value = PushStorage.getString("uninstall_package_upload");
        if(!StringUtils.isEmpty(value)){

            //按&分割内容
            String[] array = value.split("&");

            List<NameValue> nameValues = new ArrayList<NameValue>();
            // Each piece becomes one "appname" pair, so "a.b&c.d" sends two pairs, followed by a
            // single "app" pair.
            for (String packageName : array) {
                nameValues.add(new NameValue("appname", packageName));
            }

            String app = PushHelper2.getAppId(context);
            nameValues.add(new NameValue("app", app));

            String did = PushHelper2.getDeviceId(context);
            // The path is keyed by device id, so "d3" gives "/api/dv/d3/uninstall".
            String path = String.format("/api/dv/%s/uninstall", did);

            String url = PushManager2.buildUrl(context,path);

            HttpRequest2 request = new HttpRequest2(url, new UninstallUploadCallback( this));
            request.post(nameValues);
        }
    }
}
