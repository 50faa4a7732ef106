/*
 * Screens a callback channel call and carries its outcome back to the H5 side. The caller's
 * CallbackContext is wrapped in a Callback, so a subclass reports through success or fail, and
 * that result goes to callbackContext.success or callbackContext.error.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用对外渠道具有回调结果的通用接口
 */
public abstract class BaseChannelCallback implements ChannelCallback {

    @Override
    public void doChannel(Activity activity, final CallbackContext callbackContext, String action,
                          String jsonV) {
        // With no context there is nowhere to report, so this case is only logged.
        if (callbackContext == null) {
            LOG.d("BaseChannelCallback", "callbackContext is null");
            return;
        }
        // These rejections reach the page as an error carrying a JSON object with only a "message"
        // key and no "code", unlike the objects built by ErrorCodeMsg.
        if (activity == null) {
            JSONObject info = new JSONObject();
            try {
                info.put("message", "activity is null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(info);
            return;
        }
        if (TextUtils.isEmpty(action)) {
            JSONObject info = new JSONObject();
            try {
                info.put("message", "action is empty");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(info);
            return;
        }
        // The anonymous Callback holds the final callbackContext, so a subclass may keep it and
        // report later instead of before doAction returns.
        doAction(activity, action, jsonV, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                callbackContext.success(jsonObject);
            }

            @Override
            public void fail(JSONObject jsonObject) {
                callbackContext.error(jsonObject);
            }
        });
    }

    /**
     * 项目中根据需求对外渠道具有回调的接口
     *
     * @param activity 上下文
     * @param action   接口方法
     * @param jsonV    JSON 参数
     * @param callback 回调结果
     */
    public abstract void doAction(Activity activity, String action, String jsonV, Callback callback);

}
