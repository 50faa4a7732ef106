/*
 * Screens an action channel call before passing it to a subclass. A null activity or an empty
 * action name is only logged, and the call is dropped with no result sent anywhere.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.fintech.h5container.utils.LogUtil;

/**
 * 调用渠道总成，对外的通用接口
 */
public abstract class BaseChannelAction implements ChannelAction {

    @Override
    public void doChannel(Activity activity, String action, String jsonV) {
        if (activity == null) {
            LogUtil.error("message", "activity is null");
            return;
        }
        if (TextUtils.isEmpty(action)) {
            LogUtil.error("message", "action is empty");
            return;
        }
        // jsonV is passed through unchecked, so doAction may receive null or an empty string.
        doAction(activity, action, jsonV);
    }

    /**
     * 项目中根据需求对外渠道的接口
     *
     * @param activity 上下文
     * @param action   接口方法
     * @param jsonV    jSON 参数
     */
    public abstract void doAction(Activity activity, String action, String jsonV);

}
