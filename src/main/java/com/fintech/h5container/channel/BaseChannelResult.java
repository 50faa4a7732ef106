/*
 * Screens a result channel call and launches the screen that its subclass describes. After the
 * same null-activity and empty-action checks, the Intent from doAction is started for a result.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.utils.LogUtil;

@SuppressWarnings("SpellCheckingInspection")
public abstract class BaseChannelResult implements ChannelResult {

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
        // doAction must return a non-null Intent, since it is used right away.
        Intent intent = doAction(activity, action, jsonV);
        intent.putExtra("action", action);
        // Every result channel uses request code 1000, and the launched Intent carries the action
        // name under the extra key "action".
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 项目中根据需求对外渠道的接口
     *
     * @param activity 上下文
     * @param action   接口方法
     * @param jsonV    JSON 参数
     * @return 要启动的 Intent
     */
    protected abstract Intent doAction(Activity activity, String action, String jsonV);

}
