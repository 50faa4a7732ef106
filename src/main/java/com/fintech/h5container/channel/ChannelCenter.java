/*
 * Routes a named action from the H5 side to a channel class registered by name. Class names sit in
 * three maps, one per channel kind. handleChannel tries the result kind first, then callback, then
 * action, and the first lookup that yields an instance handles the call. Each resolved class is
 * created by reflection through a ChannelHandle and cached per action name in handleMap, so later
 * calls reuse the same instance. handleResult reuses the result lookup to turn a returned Intent
 * into JSON.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.NoProguard;
import com.fintech.h5container.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理所有的渠道 （单例）
 * <p>
 * 渠道注册注意：
 * callback和action注册的渠道不能相同
 *
 */
public class ChannelCenter implements NoProguard{

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ChannelCenter instance;

    /**
     * Cache of created handles keyed by action name. It holds one handle per name, and a handle is
     * replaced whenever another kind's lookup builds a new one.
     */
    private Map<String, ChannelHandle> handleMap = new HashMap<>();
    /**
     * Maps action name to channel class name, one map per kind. Each map stays null until its
     * first registration, and registering a key again replaces its class name.
     */
    private Map<String, String> actionMap;
    private Map<String, String> callbackMap;
    private Map<String, String> resultMap;

    private ChannelCenter() {
    }

    /**
     * 单例
     */
    public static synchronized ChannelCenter getInstance() {
        if (instance == null) {
            instance = new ChannelCenter();
        }
        return instance;
    }

    /**
     * 注册 Action 渠道
     *
     * @param key   对外渠道标识
     * @param value 对外渠道的实现类
     */
    public void addActionChannel(String key, String value) {
        if (actionMap == null) {
            actionMap = new HashMap<>();
        }
        actionMap.put(key, value);
    }

    /**
     * 注册 Callback 渠道
     *
     * @param key   对外渠道标识
     * @param value 对外渠道的实现类
     */
    public void addCallbackChannel(String key, String value) {
        if (callbackMap == null) {
            callbackMap = new HashMap<>();
        }
        callbackMap.put(key, value);
    }

    /**
     * 注册 Result 渠道
     *
     * @param key   对外渠道标识
     * @param value 对外渠道的实现类
     */
    public void addResultChannel(String key, String value) {
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }
        resultMap.put(key, value);
    }

    /**
     * 开启调用对外渠道
     *
     * @param activity 上下文
     * @param back 回调
     * @param action 接口方法
     * @param jsonV 参数
     */
    public void handleChannel(Activity activity, CallbackContext back, String action, String
        jsonV) {
        // Order matters: a name registered as both a result and a callback channel is handled as a
        // result channel. Each branch calls its getter twice, and the second call hits the handle
        // cached by the first.
        if (getChannelResult(action) != null) {
            getChannelResult(action).doChannel(activity, action, jsonV);
        } else if (getChannelCallback(action) != null) {
            getChannelCallback(action).doChannel(activity, back, action, jsonV);
        } else if (getChannelAction(action) != null) {
            getChannelAction(action).doChannel(activity, action, jsonV);
        } else {
            LogUtil.error("ChannelCenter", "action is null");
            // The page gets the channel error, code 20000, only when no kind matched. With a null
            // back this case is only logged.
            if (back != null) back.error(ErrorCodeMsg.getErrorChannel());
        }
    }

    private ChannelAction getChannelAction(String action) {
        // A cached handle is asked for this kind only. If its class is of another kind, or
        // creation failed, null comes back and nothing records that, so the map lookup and the
        // reflection run again on later calls.
        if (handleMap != null && handleMap.size() > 0) {
            ChannelHandle channelHandle = handleMap.get(action);
            if (channelHandle != null && channelHandle.getAction() != null) {
                return channelHandle.getAction();
            }
        }
        String clazz = actionMap != null ? actionMap.get(action) : null;
        if (!TextUtils.isEmpty(clazz)) {
            ChannelHandle channelHandle = new ChannelHandle(clazz, action);
            ChannelAction channelAction = channelHandle.getAction();
            // The handle is stored even when getAction returned null. It also replaces any handle
            // cached under this name for another kind.
            handleMap.put(action, channelHandle);
            return channelAction;
        }
        return null;
    }

    private ChannelCallback getChannelCallback(String action) {
        if (handleMap != null && handleMap.size() > 0) {
            ChannelHandle channelHandle = handleMap.get(action);
            if (channelHandle != null && channelHandle.getCallback() != null) {
                return channelHandle.getCallback();
            }
        }
        String clazz = callbackMap != null ? callbackMap.get(action) : null;
        if (!TextUtils.isEmpty(clazz)) {
            ChannelHandle channelHandle = new ChannelHandle(clazz, action);
            ChannelCallback channelCallback = channelHandle.getCallback();
            handleMap.put(action, channelHandle);
            return channelCallback;
        }
        return null;
    }

    private ChannelResult getChannelResult(String action) {
        if (handleMap != null && handleMap.size() > 0) {
            ChannelHandle channelHandle = handleMap.get(action);
            if (channelHandle != null && channelHandle.getResult() != null) {
                return channelHandle.getResult();
            }
        }
        String clazz = resultMap != null ? resultMap.get(action) : null;
        if (!TextUtils.isEmpty(clazz)) {
            ChannelHandle channelHandle = new ChannelHandle(clazz, action);
            ChannelResult channelResult = channelHandle.getResult();
            handleMap.put(action, channelHandle);
            return channelResult;
        }
        return null;
    }

    /**
     * 获取 Result 回调结果
     *
     * @param action 接口方法
     * @param data 返回结果
     * @return 返回对外渠道的 Result 回调结果
     */
    public JSONObject handleResult(String action, Intent data) {
        // Null when the action has no result channel; otherwise whatever that channel's
        // convertResult returns for data.
        JSONObject result = null;
        if (getChannelResult(action) != null) {
            result = getChannelResult(action).convertResult(data);
        }
        return result;
    }

}
