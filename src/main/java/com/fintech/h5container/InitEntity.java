/*
 * Plain holder of public fields that a host fills in before starting the container: navigation-bar
 * look, a face-recognition hook, partner and data values, the container class, plugins, callbacks
 * and a user agent. It has no logic of its own. Unset fields keep Java defaults: zero, false or
 * null.
 */
package com.fintech.h5container;

import android.support.annotation.DrawableRes;

import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.core.PluginEntry;
import com.fintech.h5container.utils.NoProguard;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 容器初始化参数
 */

public class InitEntity implements NoProguard {
    /**
     * 已弃用         loading 本地路径
     */
    @DrawableRes
    @Deprecated
    public int loadDrawable;

    /**
     * navbar 颜色
     */
    public int navColor;

    /**
     * navbar title
     */
    public String title;

    /**
     * navbar left content
     */
    public String leftContent;

    /**
     * 是否显示 naviBar
     */
    public boolean barVisible;

    /**
     * 返回按钮图标
     */
    public int backIcon;

    /**
     * 返回按钮字体颜色
     */
    public int leftTextColor;

    /**
     * 返回按钮字体大小
     */
    public float leftTextSize;

    /**
     * 标题文字大小
     */
    public float navTitleSize;
    /**
     * navbar 标题字体颜色
     */
    public int navTitleColor;
    /**
     * 是否显示分割线
     */
    public boolean dividerVisibility;

    /**
     * 证书认证所需要的sha
     */
    @Deprecated
    public String certSha;

    /**
     * 人脸识别接口
     */
    public LoanSdkHelper.Builder.FaceRecognizeInterface faceRecognizeInterface;

    public String partner;

    public JSONObject dataInfo;

    /**
     * Wildcard type, so any class is accepted here with no compile-time check.
     */
    public Class<?> containerClazz;

    /**
     * No initializer, so this stays null unless the caller assigns a list.
     */
    public ArrayList<PluginEntry> pluginEntity;

    /**
     * Defaults to false when left unset.
     */
    public boolean isX5Open;

    public LoadingCallback loadingCallback;

    public CustomCallback customCallback;

    public String userAgent;

}
