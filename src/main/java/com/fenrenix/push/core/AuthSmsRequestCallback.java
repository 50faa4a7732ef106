/*
 * Converts the result of the SMS-code HTTP request into a Message for the task's handler.
 * AuthSmsHandler then delivers the outcome on that handler's thread instead of the request thread.
 */
package com.fenrenix.push.core;

import android.os.Message;

import com.fenrenix.push.net.HttpCallback;
import com.fenrenix.push.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AuthSmsRequestCallback implements HttpCallback {

    final AuthSmsTask task;

    AuthSmsRequestCallback( AuthSmsTask task) {
        this.task = task;
    }

    @Override
    public void requestError(int i, Exception ex) {

        //错误消息转发
        Message msg = new Message();
        msg.what = 0;
        msg.obj = ex.getMessage();
        task.handler.sendMessage(msg);

        LogUtils.error(PushManager2.TAG, ex.getMessage());
    }

    @Override
    public void requestSuccess(String response) {

        String msg;

        // Stays 0 (error) unless the response parses and has no "err" text. A JSON parse failure
        // also keeps it 0, with the exception message as obj.
        int what = 0;

        try {

            JSONObject rep = new JSONObject(response);

            //获取错误信息
            msg = rep.optString("err");

            //判断是否有错误信息
            if(msg.length() <= 0){
                // optString returns "" when "err" is absent. So {"code":"4821"} gives what 1 with
                // obj "4821", while {"err":"busy"} gives what 0 with obj "busy".
                msg = rep.optString("code");
                what = 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();

            msg = e.getMessage();

        }

        //结果消息转发
        Message message = new Message();
        message.what = what;
        message.obj = msg;
        task.handler.sendMessage(message);

        LogUtils.debug(PushManager2.TAG, "authSms success");
    }
}
