/*
 * Runs on the executor to register this device's details for the app. It first queries status
 * through syncConnect and, only if that status is valid, sends OS, device, screen, locale and
 * package fields to the statistics endpoint. When initRequired is set, it then sets the version
 * default tag and starts the statistics upload.
 */
package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.device.DeviceInfo;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

final class StatisticsTask implements Runnable {
    final Context context;
    final boolean initRequired;
    
    StatisticsTask(Context context, boolean initRequired) {
        this.context = context;
        this.initRequired = initRequired;
    }

    @Override
    public void run() {
        PushStatus status = PushManager2.syncConnect(context);
        // A null or invalid status ends the task with nothing sent and no marker stored, so
        // setStatisticsOnly queues the task again on its next call.
        if (status != null && status.isValid()) {
            String appId = PushHelper2.getAppId(context);
            List<NameValue> header = new ArrayList<NameValue>();
            header.add(new NameValue("app", appId));
            header.add(new NameValue("os", "android"));
            header.add(new NameValue("ver", DeviceInfo.getOsVersion()));
            header.add(new NameValue("made", DeviceInfo.getManufacturer()));
            // Brand and model are joined with @ into one field.
            header.add(new NameValue("brand", DeviceInfo.getBrand() + "@" + DeviceInfo.getModel()));
            header.add(new NameValue("screen", DeviceInfo.getScreenSize(context)));
            header.add(new NameValue("lang", DeviceInfo.getLanguage(context)));
            header.add(new NameValue("country", DeviceInfo.getCountry(context)));
            header.add(new NameValue("zone", DeviceInfo.getTimeZone(context)));
            header.add(new NameValue("bundle", context.getPackageName()));
            String api = String.format("/api/statis/%s/%s", PushHelper2.getDeviceId(context), appId);
            String url = PushManager2.buildUrl(context, api);

            new HttpRequest2(url, new StatisticsCallback(this)).send(header);
            // These are called right after send and do not depend on the result StatisticsCallback
            // receives.
            if (initRequired) {
                PushManager2.setDefaultTag(context); // 设置默认的tag
                PushManager2.uploadStatistics(context, false); // 上传统计信息
            }
        }
    }
}
