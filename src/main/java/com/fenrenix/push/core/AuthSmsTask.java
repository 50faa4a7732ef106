/*
 * Runnable that asks the server for an SMS verification code. It posts the phone number and the
 * time value to an authsms path built from the device id and app id. AuthSmsRequestCallback
 * reports the result back through the given handler.
 */
package com.fenrenix.push.core;

import android.content.Context;
import android.os.Handler;

import com.fenrenix.push.net.HttpRequest2;
import com.fenrenix.push.net.NameValue;
import com.fenrenix.push.util.PushHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取短信验证码
 */
final class AuthSmsTask implements Runnable {

    final String      phone    ;
    final int         time     ;
    final Context     context  ;
    /**
     * Receives the result Message; AuthSmsRequestCallback posts to it from the request's thread.
     */
    final Handler     handler  ;

    AuthSmsTask(String phone, int time, Context context, Handler handler) {
        this.phone = phone;
        this.time = time;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {

        List<NameValue> nameValues = new ArrayList<NameValue>();

        //短信授权手机号
        nameValues.add(new NameValue("mobile", phone));

        nameValues.add(new NameValue("time", String.valueOf(time)));

        //应用编号
        String app = PushHelper2.getAppId(context);
        String did = PushHelper2.getDeviceId(context);
        // The device id comes before the app id, so "d1" and "a9" give "/api/dv/d1/a9/authsms".
        String path = String.format("/api/dv/%s/%s/authsms", did, app);

        String url = PushManager2.buildUrl(context,path);

        //短信网络请求
        HttpRequest2 request = new HttpRequest2(url, new AuthSmsRequestCallback(this));
        request.post(nameValues);
    }
}
