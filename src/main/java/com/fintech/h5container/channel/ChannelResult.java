package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;

import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

/**
 * 调用渠道总成，对外的通用接口
 */
@SuppressWarnings("SpellCheckingInspection")
public interface ChannelResult extends NoProguard{

    /**
     * 调用对外渠道具有回调结果的接口
     *
     * @param activity 上下文
     * @param action   接口方法
     * @param jsonV    JSON 参数
     */
    void doChannel(Activity activity, String action, String jsonV);

    /**
     * 项目中对返回结果的回调
     *
     * @param data  返回的结果
     * @return  返回解析的结果
     */
    JSONObject convertResult(Intent data);

}
