/*
 * Runs a single audit flow in an H5 container, held as a lazily created singleton reached through
 * get(). init must come first: it stores the application context, location provider type and host
 * callback, and prepares the container. start gates re-entry with a time window and the isStarting
 * flag, records the app JSON and creates the location handler once. It then hands off to
 * startFromStretch, which sets up the network layer and loads config before startH5 opens the
 * page. Results reach the host through Callback, and page lifecycle callbacks move starH5Time to
 * delay or reopen the next start.
 */
package com.gallarix.auditsdk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fintech.h5container.InitEntity;
import com.fintech.h5container.YYSH5Container;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.gallarix.auditsdk.core.lbs.LocationHandler;
import com.gallarix.auditsdk.core.lbs.LocationHandlerFactory;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.feature.AuditConfigLoader;
import com.gallarix.auditsdk.util.LazyValue;
import com.gallarix.auditsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditSdk {

    private static final String TAG = "AuditSdk";

    /**
     * Builds the singleton on the first get() through the private constructor, so every caller
     * shares one instance and its state.
     */
    private static final LazyValue<AuditSdk> INSTANCE = new LazyValue<AuditSdk>() {
        @Override
        protected AuditSdk create() {
            return createInstance();
        }

        protected AuditSdk createInstance() {
            return new AuditSdk();
        }
    };
    private Callback callback;
    private Context appContext;
    private AuditPageConfig businessDataHelper;
    private boolean mockUI = false;
    private boolean mockAnychat = true;
    /**
     * Set true while a start is in progress and cleared by startH5 or by either config error path,
     * so a second start in between is refused.
     */
    private volatile boolean isStarting = false;
    private final AppDataHelper dataHelper = new AppDataHelper();

    private AuditSdk() {
    }

    public AppDataHelper getDataHelper() {
        return dataHelper;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Shifts the stored time by MAX_WAIT_H5 so that start's 2000 ms check acts as a window. On
     * launch (isEnd false), a call at t stores t+2000, so start refuses until t+4000. On page
     * finish (isEnd true), a call at t stores t-2000, so the next start is already 2000 ms past
     * and passes.
     */
    public void setStarH5Time(long starH5Time, boolean isEnd) {
        if (isEnd) {
            this.starH5Time = starH5Time - MAX_WAIT_H5;
        } else {
            this.starH5Time = starH5Time + MAX_WAIT_H5;
        }

    }

    /**
     * Volatile because page callbacks write it and start reads it; it starts at 0, so the first
     * start always passes the time check.
     */
    private volatile long starH5Time;

    public static final int MAX_WAIT_H5 = 2000;


    public static AuditSdk get() {
        return INSTANCE.get();
    }

    public synchronized boolean isStarting() {
        return isStarting;
    }

    public synchronized void setStarting(boolean isStarting) {
        this.isStarting = isStarting;
        Logger.info(TAG, "setStarting() starting = " + isStarting);
    }

    private LocProviderType locProviderType;

    /**
     * Only the application context is kept. start, startH5 and the location handler all use the
     * fields set here, so call this before start.
     */
    public void init(Context context, LocProviderType locProviderType, Callback cb) {
        Boolean isDev = false;
        Boolean d = false;
        String v = "1.7.12";
        String result = "d=" + d + ", l = " + isDev + ", p=" + locProviderType + ", v = " + v;
        Log.i(TAG, "init() called" + result);
        this.locProviderType = locProviderType;
        this.callback = cb;
        this.appContext = context.getApplicationContext();
        Logger.setEnabled(d);
        YYSH5Container.getInstance().initContainer(appContext, false);
        EventLogger.logInfo(result);
    }

    public boolean start(String data_info) {
        return start(data_info, false);
    }

    /**
     * 启动
     */
    public synchronized boolean start(String data_info, boolean useTestUrl) {
        // Elapsed time since starH5Time, checked against the same 2000 ms as MAX_WAIT_H5;
        // setStarH5Time explains how the window moves.
        long dut = System.currentTimeMillis() - starH5Time;
        if (dut < 2000) {
            Logger.info(TAG, "start(),diff =" + dut);
            return false;
        }
        if (isStarting()) {
            Logger.info(TAG, "isStarting =" + false + " return");
            return false;
        }
        // Marks the start before the asynchronous config load, so a second call made meanwhile
        // returns false.
        setStarting(true);
        Logger.info(TAG, "startFromStretch");
        dataHelper.setAppJson(data_info);
        // Creates the location handler before the page opens, so getLocationHandler is filled for
        // the H5 flow.
        initLocateSdk();
        startFromStretch(data_info, useTestUrl);
        return true;
    }

    /**
     * 先获取配置 再跳转H5
     */
    private void startFromStretch(final String dataInfo, final boolean useTestUrl) {
        //网络层初始化
        DataSource.getInstance().init(dataHelper.getBaseUrl(), dataHelper.getAuthData());

        // Each outcome ends the in-progress state: onReady does so through startH5, and both error
        // paths clear the flag themselves before telling the host.
        AuditConfigLoader.load(new AuditConfigLoader.LoadCallback() {
            @Override
            public void onReady() {
                startH5(dataHelper.getPageUrl(useTestUrl), dataInfo);
                EventLogger.logDataFlow(dataHelper);
                if (callback != null) {
                    callback.onStartSuccess();
                }
            }

            // Token and config errors differ only in the EventLogger level they use; the host sees
            // the same onStartFail for both.
            @Override
            public void onTokenError(String code, String errorMessage) {
                Logger.info(TAG, "onError() audit start,code = " + code + ", msg = " + errorMessage);
                setStarting(false);
                EventLogger.logWarn(code);
                if (callback != null) {
                    callback.onStartFail(code, errorMessage);
                }
            }

            @Override
            public void onConfigError(String code, String errorMessage) {
                Logger.info(TAG, "onError() audit start,code = " + code + ", msg = " + errorMessage);
                setStarting(false);
                EventLogger.logError(code);
                if (callback != null) {
                    callback.onStartFail(code, errorMessage);
                }
            }
        });
    }

    /**
     * 启动h5容器
     */
    private void startH5(String url, String dataInfo) {
        Logger.info(TAG, "startH5() called with: h5Url = [" + url + "], json = [" + dataInfo + "]");
        InitEntity entity = configEntity(dataInfo);
        YYSH5Container.getInstance().init(url, appContext).startPage(entity);
        // Pushes the window forward, so a start right after launch is refused until the page
        // finishes or the window runs out.
        setStarH5Time(System.currentTimeMillis(), false);
        setStarting(false);
        EventLogger.initCommonArgs();
    }

    public void setMockUI(boolean mockUI) {
        this.mockUI = mockUI;
    }

    /**
     * 模拟聊天
     */
    public boolean isMockAnychat() {
        // mockAnychat starts as true, so this result follows mockUI unless that field changes.
        return this.isMockUI() && mockAnychat;
    }

    public boolean isMockUI() {
        return mockUI;
    }

    public boolean isYTJ() {
        return businessDataHelper != null && businessDataHelper.isDeviceTypeOne();
    }

    public AuditPageConfig getBusinessDataHelper() {
        return businessDataHelper;
    }

    public Context getContext() {
        return appContext;
    }

    public String getUploadPlatform() {
        return dataHelper.getStorageType();
    }

    public LocProviderType getLocProviderType() {
        return locProviderType;
    }

    /**
     * Invalid JSON is only logged; the entity then goes out with dataInfo unset instead of
     * stopping the launch.
     */
    private InitEntity configEntity(String data_info) {
        InitEntity entity = new InitEntity();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(data_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj != null) {
            Logger.debug(TAG, "configEntity() jsonObj = [" + jsonObj.toString() + "]");
            entity.dataInfo = jsonObj;
        }

        entity.navColor = R.color.black;//资源id

        entity.navTitleColor = R.color.red;
        entity.navTitleSize = 20f;
        entity.loadingCallback = new LoadingCallback() {
            @Override
            public void onPageStarted(LinearLayout layout) {
                Logger.info(TAG, "onPageStarted()");
                // Inflates the loading view only into an empty layout, so repeated page starts
                // don't stack copies.
                if (layout != null) {
                    if (layout.getChildCount() > 0) {
                        Logger.info(TAG, "onPageStarted" + layout.getChildCount());
                    } else {
                        try {
                            LayoutInflater.from(layout.getContext()).inflate(R.layout.loading_insert, layout, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPageFinish() {
                Logger.info(TAG, "onPageFinish() ");
                // Pulls the window back, so a new start is allowed at once after the page has
                // finished.
                setStarH5Time(System.currentTimeMillis(), true);
            }
        };

        entity.customCallback = new CustomCallback() {

            @Override
            public void closeContainerSDK() {
                Logger.info(TAG, "closeContainerSDK() ");
                onSdkExit();
            }
        };

        return entity;
    }

    public void setBusinessDataHelper(AuditPageConfig authData) {
        this.businessDataHelper = authData;
    }

    /**
     * Closing the container ends here: the close is logged, then the host is told through
     * onAuditSdkExit.
     */
    private void onSdkExit() {
        Logger.info(TAG, "onSdkExit() ");
        EventLogger.logClose("");
        if (callback != null) {
            callback.onAuditSdkExit();
        }
    }

    private LocationHandler locationHandler;

    private void initLocateSdk() {
        // Created once per instance; later starts reuse it even if init was called again with
        // another provider type.
        if (locationHandler == null) {
            Logger.info(TAG, "initLocateSdk() new one ");
            locationHandler = LocationHandlerFactory.createHandler(getContext(), getLocProviderType());
        } else {
            Logger.info(TAG, "initLocateSdk() ,has created ");
        }
    }

    public LocationHandler getLocationHandler() {
        return locationHandler;
    }

    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Returns true when called less than 1000 ms after the previous call. Every call, fast or not,
     * resets lastClickTime. Example: calls at t, t+600 and t+1700 give true for the second (600
     * ms) and false for the third (1100 ms).
     */
    public static boolean isFastClick() {
        boolean isFast = false;
        long curClickTime = System.currentTimeMillis();
        long disTime = curClickTime - lastClickTime;
        if (disTime < MIN_CLICK_DELAY_TIME) {
            Logger.info(TAG, "isFastClick() ,");
            isFast = true;
        }
        lastClickTime = curClickTime;
        return isFast;
    }

    /**
     * Host-side hooks: onStartSuccess and onStartFail report the config load outcome, and
     * onAuditSdkExit reports that the container was closed.
     */
    public interface Callback {
        //开启成功
        void onStartSuccess();

        //开启失败
        void onStartFail(String code, String errorMsg);

        void onAuthTokenInvalid(String authToken);

        void onAuditSdkExit();
    }
}
