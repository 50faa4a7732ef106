/*
 * Keeps one process-wide map from plugin action name to the CallbackContext that should receive
 * later results for that action. saveCallback stores a context only when its action is listed in
 * the plugin's actionNames, replacing any earlier one. popCallbackContext reads an entry without
 * removing it. removeCallbackContext removes entries and answers each with success(false), while
 * clearCallback drops all of them without answering.
 */
package com.fintech.h5container.api;

import android.text.TextUtils;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @permission 插件CallbackContext 的管理器。
 */

public enum CallbackContainer implements NoProguard{
    INSTANCE;

    /**
     * HashMap keyed by action, holding at most one context per action.
     */
    private Map<String, CallbackContext> mMap;

    private CallbackContainer() {
        mMap = new HashMap<>();
    }

    /**
     * @permission 获取所有 已注册的 CallbackContext
     */
    public Map<String, CallbackContext> getUnmodifyMap() {
        // Read-only view, so later saves and removals show through it.
        return Collections.unmodifiableMap(mMap);
    }

    /**
     * @permission 保存一个 CallbackContext（回调对象）
     */
    public void saveCallback(String action, String[] actionNames, CallbackContext callbackContext) {
        //检查是否需要保存这个key
        boolean needKeep = checkIsNeedKeep(action, actionNames);
        //如果需要保存
        if (needKeep) {
            CallbackContext prevCb = mMap.get(action);
            LogUtil.error("CallbackContainer","saveCallback(CallbackContainer.java:76)"+callbackContext, null);
                mMap.put(action, callbackContext);
        }
    }

    /**
     * 检查当前给定的 key 是否需要保存
     *
     * @param action      插件的Action值
     * @param actionNames 插件需要在CallbackContainer中注册的(保存)回调列表。
     * @return true 表示需要保存。
     */
    public boolean checkIsNeedKeep(String action, String[] actionNames) {
        boolean needKeep = false;
        // Example: action "pay" with actionNames {"login","pay"} returns true; a null or empty
        // array returns false; TextUtils.equals also matches a null action against a null entry.
        if (actionNames != null && actionNames.length > 0) {
            for (String actionName : actionNames) {
                if (TextUtils.equals(action, actionName)) {
                    needKeep = true;
                    break;
                }
            }
        }
        return needKeep;
    }

    /**
     * 获取回调对象
     *
     * @param action actionId 值
     */
    public CallbackContext popCallbackContext(String action) {
        // Leaves the entry in place, so repeated calls return the same context until it is
        // removed.
        return mMap.get(action);
    }

    /**
     * 按照key，删除已注册的 {@link CallbackContext}，并回调 success(false)
     */
    public void removeCallbackContext(String... action) {
        for (String act : action) {
            CallbackContext remove = mMap.remove(act);
            LogUtil.error("CallbackContainer","removeCallbackContext(CallbackContainer.java:38)"+remove, null);
            // Keys with no entry are skipped; each registered one is answered with success(false).
            if (remove != null) {
                remove.success(false);
            }
        }
    }

    public void clearCallback() {
        // Unlike removeCallbackContext, drops the contexts without calling success(false) on them.
        mMap.clear();
    }
}
