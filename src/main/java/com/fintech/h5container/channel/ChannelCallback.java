package com.fintech.h5container.channel;

import android.app.Activity;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.NoProguard;

/**
 * 调用对外渠道具有回调结果的接口
 */
public interface ChannelCallback extends NoProguard{

    /**
     * 调用对外渠道具有回调结果的接口
     *
     * @param activity  上下文
     * @param back      H5 回调 Java 接口
     * @param action    接口方法
     * @param jsonV     JSON参数
     */
    void doChannel(Activity activity, CallbackContext back, String action, String jsonV);

}
