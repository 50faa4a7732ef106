package com.fintech.h5container.channel;

import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

/**
 * 调用对外渠道具有回调结果的接口
 */
public interface Callback extends NoProguard {

    /**
     * 成功回调
     *
     * @param jsonObject 调用接口成功回调结果
     */
    void success(JSONObject jsonObject);

    /**
     * 异常回调
     *
     * @param jsonObject 调用接口异常回调结果
     */
    void fail(JSONObject jsonObject);

}
