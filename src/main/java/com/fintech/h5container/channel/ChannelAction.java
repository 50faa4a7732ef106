package com.fintech.h5container.channel;

import android.app.Activity;

import com.fintech.h5container.utils.NoProguard;

/**
 * 调用渠道总成，对外的通用接口
 */
public interface ChannelAction extends NoProguard{

    /**
     * 调用对外渠道的接口
     *
     * @param activity 上下文
     * @param action   接口方法
     * @param jsonV    JSON 参数
     */
    void doChannel(Activity activity, String action, String jsonV);

}
