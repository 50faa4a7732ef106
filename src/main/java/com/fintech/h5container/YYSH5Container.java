/*
 * A process-wide singleton entry point that forwards work to one LoanSdkHelper and to the LoanSdk
 * singleton. The first call must be init, because it creates the shared builder. startPage
 * dereferences that builder, so calling startPage before init throws a NullPointerException.
 * initContainer sets LoanSdk's debug switch before initialising it. startPage then registers the
 * callbacks, copies every InitEntity setting into the builder, builds it and starts the page.
 */
package com.fintech.h5container;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

public class YYSH5Container implements NoProguard {

    /**
     * Created lazily by getBuilder and kept for the life of the singleton, so settings from
     * earlier calls stay on it until they are overwritten.
     */
    private LoanSdkHelper.Builder mBuilder;
    private LoanSdkHelper mLoanHelper;

    private YYSH5Container() {
        mLoanHelper = new LoanSdkHelper();
    }

    /**
     * The nested holder is initialised only on the first getInstance call, and JVM class
     * initialisation makes sure exactly one instance is created, even when threads race.
     */
    private static class SingletonHolder {
        private static final YYSH5Container instance = new YYSH5Container();
    }

    public static YYSH5Container getInstance() {
        return SingletonHolder.instance;
    }

    private LoanSdkHelper.Builder getBuilder(Context context) {
        // The application context is passed on rather than the caller's context, so a short-lived
        // Activity is not handed to the long-lived builder.
        Context mAppContext = context.getApplicationContext();
        if (mBuilder == null) {
            mBuilder = new LoanSdkHelper.Builder(mAppContext);
        }
        return mBuilder;
    }

    public void clear() {
        mLoanHelper.clear();
    }

    public String getH5ContainerReleaseTime(Context context) {
        return AppInfoUtils.getH5Time(context);
    }

    public String getH5ContainerVersion(Context context) {
        String result = AppInfoUtils.getH5Version(context);
        // Falls back to the fixed "1.1.8" whenever AppInfoUtils returns null or an empty string.
        return TextUtils.isEmpty(result) ? "1.1.8" : result;
    }

    public <T extends CordovaPlugin> T getPlugin(int class_type) {
        return mLoanHelper.getPlugin(class_type);
    }

    /**
     * SDK必要参数
     * @param partner  资产方
     */
    public YYSH5Container init(String partner, Context context) {
        // Reuses the builder if one exists, so calling init again only updates the partner on the
        // same builder instead of resetting other settings.
        mBuilder = getBuilder(context).init(partner);
        return this;
    }

    /**
     * H5容器必要的初始化
     */
    public void initContainer(Context mAppContext, boolean mDebugMode) {
        LoanSdk.getInstance().initDebugSwitch(mDebugMode);
        LoanSdk.getInstance().initLoanSdk(mAppContext);
    }

    /**
     * 车驾证拍照
     */
    public void invokCardCamera(String certificatecode, String filePath, String owner,
                                Activity lisenter) {
        mLoanHelper.invokCardCamera(certificatecode, filePath, owner, lisenter);
    }

    /**
     * 发送native事件到H5
     */
    public void sendNativeEventToJs(JSONObject event) {
        LoanSdk.getInstance().sendNativeEventToJs(event);
    }

    /**
     * 打开H5容器
     * @param initEntity H5回调接口集合
     */
    public void startPage(InitEntity initEntity) {
        // The loading and custom callbacks are registered on LoanSdk before the builder starts the
        // page, so they are in place when the page begins loading.
        LoanSdk.getInstance().setLoadingCallback(initEntity.loadingCallback);
        LoanSdk.getInstance().setCustomCallback(initEntity.customCallback);
        // Every setter is applied on each call, so values from a previous startPage are replaced,
        // including with null when an InitEntity field is unset.
        mBuilder.setNavBarColor(initEntity.navColor)
                .setNavTitleColor(initEntity.navTitleColor)
                .setNavTitleSize(initEntity.navTitleSize)
                .setTitle(initEntity.title)
                .setDataInfo(initEntity.dataInfo)
                .setBackIcon(initEntity.backIcon)
                .setBackText(initEntity.leftContent)
                .setBackTextColor(initEntity.leftTextColor)
                .setBackTextSize(initEntity.leftTextSize)
                .setAgent(initEntity.userAgent)
                .setStartContainer(initEntity.containerClazz)
                .setDividerViewVisible(initEntity.dividerVisibility)
                .setEauthFeedBack(initEntity.faceRecognizeInterface)
                .openX5Web(initEntity.isX5Open)
                .setDynamicPlugin(initEntity.pluginEntity)
                .setBarVisibility(initEntity.barVisible)
                .setCertSha(initEntity.certSha)
                .setPartner(initEntity.partner)
                .builder()
                .start();
    }

}
