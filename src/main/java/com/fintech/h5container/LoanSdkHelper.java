/*
 * Configures and launches an H5 container activity from settings collected by a Builder. builder()
 * may first store default title colors in preferences, then creates the helper, whose constructor
 * registers the context and picks the face-recognition host. start() checks the launch URL, copies
 * the settings into intent extras, sets the shared certificate, appends scanned plugin entries and
 * starts the chosen container class. invokCardCamera keeps its camera plugin in an int-keyed array
 * that getPlugin reads. clear() empties that array and unregisters the context, so it belongs
 * after the helper is done.
 */
package com.fintech.h5container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.plugin2.PluginEntryLoader;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PluginEntry;
import com.fintech.h5container.lifecycle.ActivityStackManager;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.plugin.YYSCameraPlugin;
import com.fintech.h5container.utils.CollectionUtil;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.NoProguard;
import com.fintech.h5container.utils.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loan SDK
 *
 */
public class LoanSdkHelper implements ContainerActivity.FaceRecognizeCallback, NoProguard {
    private Context mContext;//上下文
    private String mLaunchUrl;//启动url
    private ArrayList<PluginEntry> mPluginEntity;//动态插件
    private boolean mBarVisibility;
    private String mCertSha;//签名
    private JSONObject dataInfo;
    private String mContent;
    private int mIcon;
    private int mTextColor;
    private float mTextSize;
    private float mNavSize;//导航条文字尺寸
    private int mColor;
    private String mUserAgent;//自定义agent
    private int mLoadDrawable;//自定义进度条加载图片
    /**
     * Null means start() launches ContainerActivity instead.
     */
    private Class<?> clazz;//启动容器type
    private boolean isOpen;
    private boolean visible;
    private String mPartner;//接入商
    private int mTitleColor;
    private Builder.FaceRecognizeInterface faceRecognizeInterface;
    private String title;

    /**
     * Leaves every field at its default and skips the registration the builder path does. start()
     * on such a helper throws, because it has no launch URL.
     */
    public LoanSdkHelper() {
    }

    private LoanSdkHelper(Builder builder) {
        mColor = builder.mColor;
        mTitleColor = builder.mTitleColor;
        mContext = builder.mContext;
        mLaunchUrl = builder.mLaunchUrl;
        dataInfo = builder.dataInfo;
        mContent = builder.mContent;
        mIcon = builder.mIcon;
        mTextColor = builder.mTextColor;
        mTextSize = builder.mTextSize;
        mNavSize = builder.mNavSize;
        mUserAgent = builder.userAgent;
        mLoadDrawable = builder.loadingDrawable;
        clazz = builder.clazz;
        visible = builder.visible;
        title = builder.title;
        faceRecognizeInterface = builder.faceRecognizeInterface;
        isOpen = builder.isOpen;
        mPluginEntity = builder.mPluginEntity;
        mBarVisibility = builder.mBarVisibility;
        mCertSha = builder.mCertSha;
        mPartner = builder.mPartner;
        // Building a helper registers its context with the stack manager and makes this helper the
        // face-recognition host, or leaves none when it has no face-recognition callback. clear()
        // undoes the registration, so pair each built helper with a clear call.
        ActivityStackManager.getInstance().register(mContext);
        FaceRecognizeManager.getInstance().setObtainDataFromHost(faceRecognizeInterface != null ? this : null);
    }

    /**
     * Plugins created by invokCardCamera, keyed by an int type; read by getPlugin and emptied by
     * clear().
     */
    private SparseArray<CordovaPlugin> pluginArray = new SparseArray<>();

    /**
     * Appends the plugin entries found by the loader to mPluginEntity, creating the list when the
     * builder supplied none. The builder hands its list reference straight through, so the entries
     * land in the list that was given to setDynamicPlugin. Nothing removes earlier entries, so
     * each start() call appends the scanned set again.
     */
    private void obtainExtendPlugin() {
        ArrayList<PluginEntry> entrys = PluginEntryLoader.getInstance().scanPlugins(mContext.getApplicationContext());
        if (mPluginEntity == null) {
            mPluginEntity = new ArrayList<PluginEntry>();
        }

        // A null or empty scan result leaves the list as it was.
        if (!CollectionUtil.isEmpty(entrys))
            mPluginEntity.addAll(entrys);
    }

    /**
     * 清除信息
     */
    public void clear() {
        // Shared plugin state is reset before the context is unregistered, and this helper's own
        // camera plugins are dropped.
        CordovaPluginHelper.getInstance().clear();

        if (pluginArray != null && pluginArray.size() > 0)
            pluginArray.clear();

        ActivityStackManager.getInstance().unregister(mContext);
    }

    /**
     * The cast is unchecked: a missing key returns null, and asking for the wrong T fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends CordovaPlugin> T getPlugin(int type) {
        return (T) pluginArray.get(type);
    }

    /**
     * 打开证件相机
     *
     * @param mIdcardType 身份证类型
     * @param mIdCardNum  身份证号
     * @param mUserName   姓名
     */
    public void invokCardCamera(String mIdcardType, String mIdCardNum, String mUserName, Activity activity) {
        // Passes null for the page title and the tip text.
        invokCardCamera(mIdcardType, mIdCardNum, mUserName, null, null, activity);
    }

    /**
     * 在相机打开的时候，显示用户配置文案
     *
     * @param mIdcardType   身份证类型
     * @param mIdCardNum    身份证号
     * @param mUserName     姓名
     * @param ocrPhotoTitle 拍照页面标题
     * @param ocrPhotoTip   拍照提示文案
     */
    public void invokCardCamera(String mIdcardType, String mIdCardNum, String mUserName,
                                String ocrPhotoTitle, String ocrPhotoTip, Activity activity) {
        // A new camera plugin on every call; storing it under the same key replaces the one from
        // any earlier call.
        YYSCameraPlugin plugin = new YYSCameraPlugin();
        // getPlugin with this same key returns the plugin until clear() runs.
        pluginArray.put(16777216, plugin);
        plugin.invokCardCamera(mIdcardType, mIdCardNum, mUserName, ocrPhotoTitle, ocrPhotoTip, true, activity);
    }

    @Override
    public JSONObject resolveFeedBackInfoJson(Intent intent) {
        // Delegates to the callback from setEauthFeedBack. A helper without one is never the host,
        // so this and the other face-recognition methods are only reached with a callback set.
        return faceRecognizeInterface.resolveFeedBackInfoJson(intent);
    }

    @Override
    public Bitmap resolveFeedBackSuccess(Intent intent) {
        // Delegates like resolveFeedBackInfoJson, so it also needs the callback to be set.
        return faceRecognizeInterface.resolveFeedBackSuccess(intent);
    }

    @Override
    public void resolveFeedbackFail(Intent intent) {
        // Maps the lower-case "Feedback" interface name onto the callback's resolveFeedBackFail.
        faceRecognizeInterface.resolveFeedBackFail(intent);
    }

    /**
     * 开始启动
     */
    public void start() {
        // TextUtils.isEmpty treats both null and "" as missing, so either one throws before any
        // intent is built.
        if (TextUtils.isEmpty(mLaunchUrl)) {
            throw new IllegalArgumentException("launchUrl should not be initial with null or empty string");
        }

        Intent intent = new Intent();
        // mContext may be a non-Activity context, and starting an activity from one requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launchUrl", mLaunchUrl);

        // The JSON travels as its string form, since an intent extra cannot hold a JSONObject.
        if (dataInfo != null)
            intent.putExtra("dataInfo", dataInfo.toString());

        // Each styling extra is added only when positive; zero or negative values leave that key
        // out of the intent.
        if (mIcon > 0)
            intent.putExtra("icon", mIcon);

        // Content and title are always put, even when null.
        intent.putExtra("content", mContent);
        intent.putExtra("title", title);

        if (mTextColor > 0)
            intent.putExtra("textColor", mTextColor);

        if (mTextSize > 0)
            intent.putExtra("textSize", mTextSize);

        if (mNavSize > 0)
            intent.putExtra("navSize", mNavSize);

        if (mColor > 0)
            intent.putExtra("navColor", mColor);

        if (mTitleColor > 0)
            intent.putExtra("titleColor", mTitleColor);

        if (mLoadDrawable > 0)
            intent.putExtra("loadDrawable", mLoadDrawable);

        // The certificate is global state on LoanSdk. Writing "" when none is set keeps a
        // certificate from an earlier start() from carrying over to this launch.
        if (TextUtils.isEmpty(mCertSha)) {
            //如果证书为空，则需要清空
            LoanSdk.getInstance().setCertSha("");
        } else {
            LoanSdk.getInstance().setCertSha(mCertSha);
        }

        if (!TextUtils.isEmpty(mPartner))
            intent.putExtra("partner", mPartner);

        intent.putExtra("isX5Open", isOpen);
        intent.putExtra("dividerVisible", visible);
        intent.putExtra("barVisibility", mBarVisibility);
        // Runs on every start(), so the extra carries both the builder's plugins and the scanned
        // ones.
        obtainExtendPlugin();//获取动态添加插件
        if (!CollectionUtil.isEmpty(mPluginEntity))
            intent.putExtra("pluginEntity", mPluginEntity);

        intent.putExtra("userAgent", mUserAgent);

        // A custom container class set through setStartContainer takes precedence; otherwise the
        // default ContainerActivity is used.
        if (clazz != null)
            intent.setClass(mContext, clazz);
        else
            intent.setClass(mContext, ContainerActivity.class);

        mContext.startActivity(intent);
    }

    /**
     * 人脸识别
     */
    @Override
    public void startEauthActivityWithinAJD(BaseActivity activity) {
        // Reached only when this helper is the face-recognition host, which needs a callback from
        // setEauthFeedBack.
        faceRecognizeInterface.startEauthActivityWithinAJD(activity);
    }

    /**
     * Typical order: new Builder(context), then init(url) and the optional setters in any order,
     * then builder(), then start() on the result, and clear() when finished. Each setter returns
     * the builder so the calls can be chained.
     */
    public static class Builder implements NoProguard {
        private Context mContext;//上下文
        private String mLaunchUrl;//启动url
        private ArrayList<PluginEntry> mPluginEntity;//动态插件
        /**
         * The navigation bar is shown unless setBarVisibility(false) is called.
         */
        private boolean mBarVisibility = true;
        private JSONObject dataInfo;//启动时数据
        private String mContent;//返回字段
        private int mIcon;//返回图标
        private int mTextColor;//返回字段颜色
        private float mTextSize;//返回字段尺寸
        private float mNavSize;//导航条文字尺寸
        private int mColor;//导航色
        private String mCertSha;//签名
        /**
         * True by default, which makes builder() write the default title colors.
         */
        private boolean mIsSwitchable = true;//是否使用默认标题颜色
        private String userAgent;//自定义agent
        private int loadingDrawable;//自定义进度条加载图片
        private Class<?> clazz;//启动容器type
        private boolean visible;
        /**
         * The X5 web view is off unless openX5Web(true) is called.
         */
        private boolean isOpen = false;
        private String mPartner;//接入商
        private int mTitleColor;
        private String title;
        private FaceRecognizeInterface faceRecognizeInterface;

        public Builder setStartContainer(Class<?> clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * Stored as given; start() passes it on only when it is positive.
         */
        public Builder setNavBarColor(int doorColor) {
            mColor = doorColor;
            return this;
        }

        public Builder setNavTitleColor(int titleColor) {
            mTitleColor = titleColor;
            return this;
        }

        /**
         * A size of zero or less is ignored, and the previous value stays.
         */
        public Builder setNavTitleSize(float doorSize) {
            if (doorSize > 0)
                mNavSize = doorSize;

            return this;
        }

        /**
         * A resource id of zero or less is ignored, keeping any earlier drawable.
         */
        public Builder setLoadingDrawable(@DrawableRes int loadingDrawable) {
            if (loadingDrawable > 0)
                this.loadingDrawable = loadingDrawable;

            return this;
        }

        /**
         * A null or empty agent keeps the previous one, so the agent cannot be cleared again once
         * it is set.
         */
        public Builder setAgent(String agent) {
            if (!TextUtils.isEmpty(agent))
                userAgent = agent;

            return this;
        }

        public Builder(Context mContext) {
            this.mContext = mContext;

            // The null check runs after the field is assigned, but the exception stops
            // construction, so no builder with a null context is ever returned.
            if (mContext == null)
                throw new IllegalArgumentException("init error while context can't be null");

            // The default title bar and title colors are written to preferences in builder(),
            // after setSwitch has had a chance to run.
        }

        public Builder setDataInfo(JSONObject dataInfo) {
            this.dataInfo = dataInfo;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder init(String url) {
            mLaunchUrl = url;
            return this;
        }

        public Builder setDividerViewVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * 切换默认标题颜色
         * @param isSwitch 是否使用默认标题颜色
         */
        public Builder setSwitch(boolean isSwitch) {
            mIsSwitchable = isSwitch;
            return this;
        }

        /**
         * 设置证书
         *
         * @param certSha sha
         */
        public Builder setCertSha(String certSha) {
            mCertSha = certSha;
            return this;
        }

        /**
         * 设置标题左侧图标
         *
         * @param drawable icon
         */
        public Builder setBackIcon(int drawable) {
            // An id of zero or less is ignored.
            if (drawable > 0)
                mIcon = drawable;

            return this;
        }

        /**
         * 设置导航返回字段
         *
         * @param content 字段
         */
        public Builder setBackText(String content) {
            mContent = content;
            return this;
        }

        /**
         * 设置导航字段尺寸
         *
         * @param textSize 字段尺寸
         */
        public Builder setBackTextSize(float textSize) {
            // A size of zero or less is ignored, keeping the earlier value.
            if (textSize > 0)
                mTextSize = textSize;

            return this;
        }

        /**
         * 设置字段颜色
         *
         * @param textColor 字段颜色
         */
        public Builder setBackTextColor(@ColorInt int textColor) {
            // Not range-checked here; start() drops values that are not positive.
            mTextColor = textColor;
            return this;
        }

        /**
         * 开启X5 webview
         *
         * @param isOpen 是否开放
         */
        public Builder openX5Web(boolean isOpen) {
            this.isOpen = isOpen;
            return this;
        }

        /**
         * 添加动态插件
         *
         * @param entity 插件
         */
        public Builder setDynamicPlugin(ArrayList<PluginEntry> entity) {
            // The reference is kept, not copied, and start() later appends scanned entries to this
            // same list.
            mPluginEntity = entity;
            return this;
        }


        /**
         * 设置导航栏是否可见
         *
         * @param visibility 是否可见
         */
        public Builder setBarVisibility(boolean visibility) {
            mBarVisibility = visibility;
            return this;
        }

        /**
         * 设置接入商
         *
         * @param partner 接入商
         */
        public Builder setPartner(String partner) {
            mPartner = partner;
            return this;
        }

        /**
         * 设置人脸识别回调
         *
         * @param eauthFeedBack feedback
         */
        public Builder setEauthFeedBack(FaceRecognizeInterface eauthFeedBack) {
            // Setting this to null means the built helper will not become the face-recognition
            // host.
            faceRecognizeInterface = eauthFeedBack;
            return this;
        }

        public LoanSdkHelper builder() {
            // The colors go to the shared "qhzx_loan" preferences before the helper exists. With
            // setSwitch(false) whatever values were stored earlier are kept, and the last builder
            // to write them wins.
            if (mIsSwitchable) {
                PreferenceUtils.putPreference(this.mContext, "qhzx_loan", "loan_titlebar_color", Color.parseColor("#CEA667"));
                PreferenceUtils.putPreference(this.mContext, "qhzx_loan", "loan_title_color", Color.parseColor("#FFFFFE"));
            }
            // Construction registers the context, so every helper built here should be paired with
            // a later clear().
            return new LoanSdkHelper(this);
        }

        /**
         * Host-side face recognition: one call starts the recognition screen, and the other three
         * read the result intent as JSON info, a success bitmap or a failure.
         */
        public interface FaceRecognizeInterface extends NoProguard {
            void startEauthActivityWithinAJD(BaseActivity activity);

            JSONObject resolveFeedBackInfoJson(Intent data);

            Bitmap resolveFeedBackSuccess(Intent data);

            void resolveFeedBackFail(Intent data);
        }
    }
}
