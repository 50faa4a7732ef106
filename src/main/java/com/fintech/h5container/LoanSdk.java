/*
 * Lazily created singleton that holds process-wide settings from the host app: loading callback,
 * line colour, debug switch, OCR button drawable and a custom callback. It also forwards channel
 * registrations to ChannelCenter. It pushes native events to the web page through a callback
 * context stored under the key "nativeCallJs". Call initLoanSdk with a context to start
 * foreground/background monitoring. getDebugSwitch reads the context held by ActivityStackManager,
 * so that must be available when it runs.
 */
package com.fintech.h5container;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.channel.ChannelCenter;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.lifecycle.ForeBackgroundMonitor;
import com.fintech.h5container.lifecycle.ActivityStackManager;
import com.fintech.h5container.utils.NoProguard;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.LogUtil;

import org.json.JSONObject;

public class LoanSdk implements NoProguard {

    /**
     * Null until the first getInstance call creates it.
     */
    private static LoanSdk instance;
    private LoadingCallback mLoadingCallback;
    private String lineColor;
    /**
     * Can only force logging on; leaving it false never turns logs off in non-release builds.
     */
    private boolean isDebugger;//为true,release模式也打开log
    private int ocrButton;
    private String mCertSha;

    private CustomCallback customCallback;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private LoanSdk() {

    }

    /**
     * The whole method is synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LoanSdk getInstance() {
        if (null == instance) {
            instance = new LoanSdk();
        }
        return instance;
    }

    /**
     * 初始化(discard)
     */
    public void init() {
    }

    public void initLoanSdk(Context context) {

        // The context is passed on to the monitor singleton; none of the getters here store or
        // need it.
        ForeBackgroundMonitor.getInstance().init(context);

    }




    /**
     * 设置loading
     */
    public void setLoadingCallback(LoadingCallback loadingCallback) {
        this.mLoadingCallback = loadingCallback;
    }

    /**
     * 获取loading
     */
    public LoadingCallback getLoadingCallback() {
        return mLoadingCallback;
    }

    /**
     * 返回loading的颜色
     */
    public String getLineColor() {
        return lineColor;
    }

    /**
     * 设置loading的颜色
     */

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 设置log输出的开关
     */

    public void initDebugSwitch(boolean b) {
        isDebugger = b;
    }

    /**
     * 获取log输出开关
     */
    public boolean getDebugSwitch() {
        // For example, false plus a release build gives false, while a non-release build gives
        // true. If the flag is true, the release check is skipped by short-circuit evaluation.
        return isDebugger || !AppInfoUtils.isReleaseMode(ActivityStackManager.getInstance().getContext());
    }

    /**
     * 获取OCR界面路径按钮图片路径
     */
    public int getOcrButton() {
        return ocrButton;
    }

    /**
     * 添加OCR界面路径按钮图片路径
     */
    public void setOcrButton(@DrawableRes int ocrButton) {
        this.ocrButton = ocrButton;
    }


    /**
     * 证书生效sha(已弃用)
     */
    @Deprecated
    public String getCertSha() {
        return mCertSha;
    }


    @Deprecated
    public void setCertSha(String mCertSha) {
        this.mCertSha = mCertSha;
    }


    public void setCustomCallback(CustomCallback customCallback) {
        this.customCallback = customCallback;
    }

    public CustomCallback getCustomCallback() {
        return customCallback;
    }

    public void sendNativeEventToJs(JSONObject msg) {
        CallbackContext context = CallbackContainer.INSTANCE.popCallbackContext("nativeCallJs");
        LogUtil.error("YYSZnwhPlugin", "execute(YYSZnwhPlugin.java:53)" + context);
        // When no context is stored under "nativeCallJs", the event is silently dropped.
        if (context != null) {
            context.sendPluginResult(new PluginResult(PluginResult.Status.OK, msg), true);
        }
    }

    //宿主工程添加自定义actionChannel
    public LoanSdk addChannelAction(String channel, String action) {
        // Returns this so registrations chain, e.g. addChannelAction(a, b).addChannelCallback(c,
        // d).
        ChannelCenter.getInstance().addActionChannel(channel, action);
        return this;
    }

    //添加自定义callbackChannel
    public LoanSdk addChannelCallback(String channel, String callback) {
        // Same chaining pattern as addChannelAction, but registers a callback channel with
        // ChannelCenter.
        ChannelCenter.getInstance().addCallbackChannel(channel, callback);
        return this;
    }


    //添加自定义resultChannel
    public LoanSdk addChannelResult(String channel, String result) {
        // Chains like the other add methods; registers a result channel.
        ChannelCenter.getInstance().addResultChannel(channel, result);
        return this;
    }
}
