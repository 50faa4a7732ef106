/*
 * Hosts a web page inside a native title bar and routes the page's lifecycle, activity results and
 * Back handling between the page, plugins and native views. onCreate sets the layout, lets the
 * "launchUrl" extra override launchUrl, binds views in process(), styles the bar from Intent
 * extras in initBar() and then loads the URL. makeWebView places a ContainerWebView into mFlWeb
 * and registers this activity for its client and chrome callbacks, so it can only run after
 * process() has bound mFlWeb. Page state moves through onPageStarted (loading panel), the error
 * callbacks (which set isError) and onPageFinished (error panel or web view). What Back does
 * depends on goBackAction and isMul, which the page changes through the public setters.
 */
package com.fintech.h5container.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fintech.h5container.LoanSdk;
import com.fintech.h5container.R;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.constant.ImagePaths;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.core.CordovaWebViewImpl;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.listener.WebChromeListener;
import com.fintech.h5container.listener.WebViewClientListener;
import com.fintech.h5container.lifecycle.ActivityStackManager;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.LocationHelper;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NetHelperUtil;
import com.fintech.h5container.utils.StatusBarUtil2;
import com.fintech.h5container.view.BackView;
import com.fintech.h5container.webview.ContainerWebView;
import com.fintech.h5container.webview.ContainerWebViewApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the ContainerWebView reports progress, titles, errors and
 * page start and finish straight to this activity.
 */
public class ContainerActivity extends BaseActivity implements WebChromeListener,
  WebViewClientListener {
  /**
   * The ContainerWebView built in makeWebView, reached through its API interface; it is nulled in
   * onDestroy, so later callers must check for null.
   */
  private ContainerWebViewApi mSystemWebView;
  private RelativeLayout mLlMain;
  protected LinearLayout mError;
  private LinearLayout mLoading;
  private CordovaWebViewEngine mEngine;
  public TextView mTvRight;

  /**
   * Set by the error callbacks only for URLs containing "html", read and reset by onPageFinished,
   * and cleared by the retry click before it reloads.
   */
  private boolean isError;

  private LoadingCallback mCallback;
  private String mLaunchUrl;
  /**
   * Only setMulFunctionPsyBack changes this; when true, onKeyDown consumes Back and does nothing
   * else.
   */
  private boolean isMul;
  /**
   * True once a title from the Intent or a readable page title is shown; while true,
   * onReceivedTitle ignores later page titles.
   */
  private boolean isTitleSet = false;
  /**
   * Built in process() from a timestamped directory plus "face_rec"; face images are saved here
   * and the plugin gets this path in the "recognize" extra.
   */
  private String IMAGE_FACE_PATH;
  /**
   * Host-supplied face-recognition handler taken from FaceRecognizeManager in process();
   * faceRecognitionHandle calls it without a null check.
   */
  public FaceRecognizeCallback obtainDataFromHost;
  private View mDividerView;
  public TextView mTvTitle;

  /**
   * Holds the "barVisibility" extra; onConfigurationChanged hides or shows the bar by orientation
   * only while this is true.
   */
  private boolean mIsVisible;

  /**
   * Holds the "isX5Open" extra; it is only stored.
   */
  private boolean mIsOpen;

  /**
   * Set only through setLoad.
   */
  private boolean isReload;
  public RelativeLayout mTitleBar;
  public TextView mTvBack;

  /**
   * Applies the "BackgroundColor" preference to the web view only when it is present, so without
   * it the view keeps its own background; focus is then requested from touch so the view can take
   * input.
   */
  @Override
  protected void createViews() {
    if (preferences.contains("BackgroundColor")) {
      int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
      // Background of activity:
      appView.getView().setBackgroundColor(backgroundColor);
    }

    appView.getView().requestFocusFromTouch();
  }

  private ImageView mIvBack;
  private FrameLayout mFlWeb;
  private LinearLayout mLlBack;
  /**
   * Titles longer than this are cut in onReceivedTitle; the cut itself uses a literal 8, so the
   * threshold and the cut length must change together.
   */
  private int maxLength = 8;
  /**
   * Appended with a leading space to the web view's existing agent in makeWebView; initBar
   * replaces it when a non-empty "userAgent" extra is given.
   */
  public String userAgent = "ToCred_Android_yinhang";
  private CordovaWebViewImpl mCordovaWebView;
  private FrameLayout mFlRight;
  private BackView mBvBack;

  /**
   * Uses one ContainerWebView object three ways: as the view added to mFlWeb, as the engine's
   * backing view and as mSystemWebView. mFlWeb must already be bound by process().
   */
  @Override
  protected CordovaWebView makeWebView() {
    mSystemWebView = new ContainerWebView(this);
    mEngine = new SystemWebViewEngine((ContainerWebView) mSystemWebView);
    ContainerWebView view = (ContainerWebView) mSystemWebView;
    mFlWeb.addView(view);
    // Kept in mCordovaWebView so setMulFunctionPsyBack can reach it later.
    mCordovaWebView = new CordovaWebViewImpl(mEngine);

    mSystemWebView.appendUserAgent(" " + userAgent);
    // From here on, page events arrive in onPageStarted, onPageFinished, onReceivedTitle and the
    // error callbacks below.
    mSystemWebView.setWebViewClientListener((WebViewClientListener) this, mEngine);
    mSystemWebView.setWebChromeListener((WebChromeListener) this, mEngine);
    return mCordovaWebView;
  }

  /**
   * Ignores a null view, so it can be called before views are bound.
   */
  private void setVisibility(View view, boolean visible) {
    if (view != null) {
      view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Must run after setContentView because every lookup is by id in the current layout; the web
   * container is found inside the content RelativeLayout.
   */
  private void process() {
    obtainDataFromHost = FaceRecognizeManager.getInstance().getObtainDataFromHost();
    mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
    mDividerView = findViewById(R.id.divider_toolbar);
    mLlBack = (LinearLayout) findViewById(R.id.ll_back);
    mIvBack = (ImageView) findViewById(R.id.iv_back);
    mBvBack = (BackView) findViewById(R.id.bv_back);
    mTvBack = (TextView) findViewById(R.id.textview_cordova_back);
    mTvTitle = (TextView) findViewById(R.id.cordova_title);
    mError = (LinearLayout) findViewById(R.id.error);
    mLoading = (LinearLayout) findViewById(R.id.loading);
    mTvRight = (TextView) findViewById(R.id.tv_cordova_rg);
    mFlRight = (FrameLayout) findViewById(R.id.fl_right);
    mLlMain = (RelativeLayout) findViewById(R.id.webview_content);
    mFlWeb = (FrameLayout) mLlMain.findViewById(R.id.fl_web);

    mLlBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvGoBack();
      }
    });

    //点击重试
    mError.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry needs a non-empty launchUrl and a network; without a network it only shows a
        // toast. isError is cleared before the reload so onPageFinished shows the web view unless
        // a new error arrives.
        if (!TextUtils.isEmpty(launchUrl)) {
          if (NetHelperUtil.isNetworkAvailable(ContainerActivity.this)) {
            if (mSystemWebView != null && !TextUtils.isEmpty(launchUrl)) {
              //加载失败，点击重试，将error页面设为false
              isError = false;
              mSystemWebView.reloadPage();
            }
          } else {
            Toast.makeText(ContainerActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
          }
        }
      }
    });

    String timestampPath = ImagePaths.newTimestampPath(getApplicationContext());
    IMAGE_FACE_PATH = timestampPath + "face_rec";
    // LoadingCallback
    mCallback = LoanSdk.getInstance().getLoadingCallback();

    AsyncTask object = new AsyncTask() {
      @Override
      protected Object doInBackground(Object[] params) {
        return null;
      }
    };
    object.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Returns 0 because onCreate sets this activity's layout itself with setContentView.
   */
  @Override
  protected int initPageLayout() {
    return 0;
  }

  @Override
  protected void process(Bundle savedInstanceState) {

  }

  /**
   * Order matters: the layout must exist before process() binds views, and initBar() must run
   * before loadUrl so the bar is styled before the first page events.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    // With "cdvStartInBackground" set to true, the task is sent to the back at once, but the page
    // still loads.
    boolean startInBackground = bundle != null && bundle.getBoolean("cdvStartInBackground", false);
    if (startInBackground) {
      moveTaskToBack(true);
    }
    setContentView(R.layout.yys_activity_lib_entrance);
    // An empty or missing extra keeps the inherited launchUrl.
    String url = getIntent().getStringExtra("launchUrl");
    if (!TextUtils.isEmpty(url)) {//如果启动时Intent传递的launchUrl不为空，则以此为准，更新launchUrl
      launchUrl = url;
    }
    process();
    initBar();

    // mLaunchUrl keeps the launch value for getUrl, while launchUrl can later be replaced in
    // onReceivedErrorServer.
    this.mLaunchUrl = launchUrl;
    loadUrl(launchUrl);
  }

  /**
   * Reads every bar setting from Intent extras. A Resources.NotFoundException from any lookup,
   * such as a bad "textColor" id, skips all remaining steps, which then keep their layout
   * defaults.
   */
  private void initBar() {
    try {
      int icon = getIntent().getIntExtra("icon", R.drawable.yys_title_back_icon);
      // 设置返回icon
      Drawable iconbg = getResources().getDrawable(icon);
      mIvBack.setImageDrawable(iconbg);

      // 设置返回标题
      String content = getIntent().getStringExtra("content");
      if (content != null) {
        mTvBack.setText(content);
      } else {
        mTvBack.setText(R.string.button_back);
      }

      // 设置中间标题
      String title = getIntent().getStringExtra("title");
      if (title != null) {
        mTvTitle.setText(title);
        isTitleSet = true;
      } else {
        isTitleSet = false;
      }

      // 返回按钮字体颜色
      int textColorId = getIntent().getIntExtra("textColor", 0);
      // Colour extras are resource ids; 0 or a negative value selects the built-in colour.
      if (textColorId > 0) {
        mTvBack.setTextColor(getResources().getColor(textColorId));
      } else {
        mTvBack.setTextColor(getResources().getColor(R.color.COLOR_WHITE_FFFFFE));
      }

      // 返回按钮字体大小
      float textSize = getIntent().getFloatExtra("textSize", 16);
      if (textSize > 0) {
        mTvBack.setTextSize(textSize);
      }

      // 标题字体大小
      float navSize = getIntent().getFloatExtra("navSize", 20);
      if (navSize > 0) {
        mTvTitle.setTextSize(navSize);
      }

      // 设置背景颜色
      int navColorId = getIntent().getIntExtra("navColor", 0);
      if (navColorId > 0) {
        mTitleBar.setBackgroundColor(getResources().getColor(navColorId));
      } else {
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.darkgoldenrod));
      }

      // 设置标题颜色
      int titleColorId = getIntent().getIntExtra("titleColor", 0);
      if (titleColorId > 0) {
        mTvTitle.setTextColor(getResources().getColor(titleColorId));
      } else {
        mTvTitle.setTextColor(getResources().getColor(R.color.nav_title_color));
      }

      // 设置UA
      String currUserAgent = getIntent().getStringExtra("userAgent");
      if (!TextUtils.isEmpty(currUserAgent)) {
        userAgent = currUserAgent;
      }

      // 是否显示分割线
      boolean isDividerVisible = getIntent().getBooleanExtra("dividerVisible", true);
      mDividerView.setVisibility(isDividerVisible ? View.VISIBLE : View.GONE);

      // 是否隐藏title
      mIsVisible = getIntent().getBooleanExtra("barVisibility", true);
      mTitleBar.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);

      //是否打开x5
      mIsOpen = getIntent().getBooleanExtra("isX5Open", false);
    } catch (Resources.NotFoundException e) {

      e.printStackTrace();
    }
  }


  @Override
  public void onProgressChanged(int progress) {
    LogUtil.debug("sdh", "onProgressChanged(ContainerActivity.java:598)");
  }

  /**
   * Only fills the bar when no title came from the Intent and no readable page title has been
   * shown yet.
   */
  @Override
  public void onReceivedTitle(String title) {
    if (isTitleSet == false && title != null) {
      // Titles that look like a URL or host name (a leading "http" or any dot) are not shown and
      // isTitleSet stays false, so a later, readable title can still claim the bar. The test
      // reads the page's whole title, before it is cut.
      if (!title.startsWith("http") && !title.contains(".")) {
        // Example: "Loan Application" has 16 characters, which is more than 8, so it becomes "Loan
        // App...".
        if (title.length() > maxLength) {
          title = title.substring(0, 8) + "...";
        }
        mTvTitle.setText(title);
        isTitleSet = true;
      }
    }
    LogUtil.debug("sdh", "onReceivedTitle: ====>" + title);
  }

  @Override
  public void onReceivedSslError() {
    LogUtil.debug("sdh", "onReceivedSslError(ContainerActivity.java:583)");
  }

  public void onReceivedHttpError() {
    LogUtil.debug("sdh", "onReceivedHttpError(ContainerActivity.java:577)");
  }

  /**
   * launchUrl takes the web view's current URL, which the retry handler checks for being
   * non-empty. Only URLs containing "html" mark the page as failed: "index.html" sets isError,
   * while a failed "app.js" leaves it clear.
   */
  @Override
  public void onReceivedErrorServer(String url) {
    LogUtil.debug("ContainerActivity", "onReceivedErrorServer(ContainerActivity.java:572)");
    if (mSystemWebView != null) {
      launchUrl = mSystemWebView.getLoadUrl();
    }
    if (!TextUtils.isEmpty(url) && url.contains("html") && !isError) {
      isError = true;
    }
  }

  /**
   * Same rule as onReceivedErrorServer, but launchUrl is not updated.
   */
  @Override
  public void onReceivedErrorResource(String url) {
    LogUtil.debug("ContainerActivity", "onReceivedErrorResource(ContainerActivity.java:567)");
    if (!TextUtils.isEmpty(url) && url.contains("html") && !isError) {
      isError = true;
    }
  }

  /**
   * Lets subclasses (onPageStart) and the host LoadingCallback handle the loading panel before it
   * is shown; the web view and error panel stay hidden until onPageFinished decides which to show.
   */
  @Override
  public void onPageStarted() {
    if (mLoading != null) {
      onPageStart(mLoading);
      if (mCallback != null) {
        mCallback.onPageStarted(mLoading);
      }
      mLoading.setVisibility(View.VISIBLE);
    }
    if (mSystemWebView != null) {
      mSystemWebView.setWebViewVisibility(View.GONE);
    }
    if (mError != null) {
      mError.setVisibility(View.GONE);
    }
  }

  /**
   * Empty hook for subclasses; it gets the loading panel on every page start.
   */
  protected void onPageStart(LinearLayout loading) {

  }

  /**
   * Hooks and the loading panel are skipped while the activity is finishing. isError chooses the
   * error panel or the web view and is then reset so the next load starts clear; mError is used
   * without a check, relying on process() having bound it.
   */
  @Override
  public void onPageFinished() {
    if (mLoading != null && !isFinishing()) {
      onPageFinish();
      if (mCallback != null) {
        mCallback.onPageFinish();
      }
      mLoading.setVisibility(View.GONE);
    }
    if (isError) {
      if (mSystemWebView != null) {
        mSystemWebView.setWebViewVisibility(View.GONE);
      }
      mError.setVisibility(View.VISIBLE);
      isError = false;
    } else {
      if (mSystemWebView != null) {
        mSystemWebView.setWebViewVisibility(View.VISIBLE);
      }
      mError.setVisibility(View.GONE);
    }

  }

  /**
   * Plugins are looked up by request code. With a null intent the plugin is told and removed, and
   * super is not called. Otherwise RESULT_OK with code 30 goes through face handling; every other
   * case reaches the plugin unchanged. The plugin is then removed and super is called.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    CordovaPlugin obtainPluginCase = CordovaPluginHelper.getInstance().getPlugin(requestCode);
    if (intent == null) {
      if (obtainPluginCase != null) {
        obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
        CordovaPluginHelper.getInstance().removePlugin(requestCode);
      }
    } else {
      switch (resultCode) {
        case Activity.RESULT_OK:
          switch (requestCode) {
            case 30:
              //人脸识别
              if (obtainPluginCase != null) {
                faceRecognitionHandle(obtainPluginCase, requestCode, resultCode, intent);
              }
              break;
            case 10:
              // Code 10 differs from the default case only by logging the returned "STORE_PATH"
              // extra.
              String resFilePath = intent.getStringExtra("STORE_PATH");
              LogUtil.debug("sdh", "onActivityResult: " + resFilePath + "=====" + obtainPluginCase);
              if (obtainPluginCase != null) {
                obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
              }
              break;
            case 40:
            case 60:
              if (obtainPluginCase != null) {
                obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
              }
              break;
            case 50:
            case 70:
              if (obtainPluginCase != null) {
                obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
              }
              break;
            default:
              if (obtainPluginCase != null) {
                obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
              }
              break;
          }
          break;
        default:
          if (obtainPluginCase != null) {
            obtainPluginCase.onActivityResult(requestCode, resultCode, intent);
          }
          break;
      }
      CordovaPluginHelper.getInstance().removePlugin(requestCode);
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * The web view is taken out of its container before it is destroyed; the host is then notified
   * through CustomCallback, before super.onDestroy.
   */
  @Override
  public void onDestroy() {
    if (mSystemWebView != null) {
      mFlWeb.removeView((ContainerWebView) mSystemWebView);
      mSystemWebView.destroyWebView();
    }
    mSystemWebView = null;
    LogUtil.debug("ContainerActivity", "onDestroy(ContainerActivity.java:414)" + "mCordovaWebView!!!" + mCordovaWebView);
    mCordovaWebView = null;
    LogUtil.debug("ContainerActivity", "onDestroy(ContainerActivity.java:416)" + "mCordovaWebView!!!" + mCordovaWebView);
    if (mCallback != null) {
      mCallback = null;
    }
    noticeCloseContainerSDK();

    super.onDestroy();
  }

  /**
   * Only Back is intercepted. With isMul false it runs doGoBackActionAll; with isMul true it is
   * consumed without any action, whether or not there is history. Other keys go to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    LogUtil.debug("ContainerActivity", "onKeyDown(ContainerActivity.java:410)" + isMul);
    if (!isMul) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        doGoBackActionAll();
        LogUtil.debug(TAG, "onKeyDown:=== " + mSystemWebView.canGoBackHistory());
        return true;
      }
    } else {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (mSystemWebView.canGoBackHistory()) {
          LogUtil.debug(TAG, "onKeyDown else:=== " + mSystemWebView.canGoBackHistory());
          return true;
        } else {
          LogUtil.debug("ContainerActivity", "onKeyDown");
          return true;//不执行父类点击事件
        }
      }
    }
    LogUtil.debug(TAG, "onKeyDown:=== 1111" + mSystemWebView.canGoBackHistory() + "keycode==" + keyCode);
    return super.onKeyDown(keyCode, event);//继续执行父类其他点击事件
  }

  protected void tvGoBack() {
    doGoBackActionAll();
  }

  /**
   * "webGoBack" is one-shot: the page's webGoBack() is called and the action resets to
   * "defaultGoBack", so the next Back uses history. "nativeGoBack" and "nativeCloseAll" stay set
   * until changed.
   */
  private void doGoBackActionAll() {
    if ("webGoBack".equals(goBackAction)) {
      mSystemWebView.loadJsUrl("javascript:webGoBack()");
      goBackAction = "defaultGoBack";
    } else if ("nativeGoBack".equals(goBackAction)) {
      finish();
    } else if ("nativeCloseAll".equals(goBackAction)) {
      closeAllWebContent();
    } else {
      webViewGoBackNormal();
    }
  }

  // 网页可后退则后退，否则关闭页面
  private void webViewGoBackNormal() {
    // Used by default and after a one-shot "webGoBack"; the activity closes when the web history
    // is empty.
    if (mSystemWebView.canGoBackHistory()) {
      mSystemWebView.goBackHistory();
    } else {
      finish();
    }
  }

  protected void onPageFinish() {
  }


  /**
   * Only requests the orientation; with the bar visible, onConfigurationChanged then hides it for
   * landscape and shows it for portrait.
   */
  public void requestOrientationSwitch(boolean targetLand) {

    if (targetLand) {
      //屏幕旋转成X轴横向
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


  }

  /**
   * Decides by the requested orientation, not by newConfig; any other requested value leaves the
   * bar as it is.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (mIsVisible) { // 如果没有传隐藏bar才处理屏幕逻辑
      if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        setVisibility(mTitleBar, false);
      } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        setVisibility(mTitleBar, true);
      }
    }
    super.onConfigurationChanged(newConfig);
  }

  public ContainerWebViewApi getmSystemWebView() {
    return mSystemWebView;
  }

  /**
   * Supplied by the host. faceRecognitionHandle asks for the image and the info JSON and calls
   * resolveFeedbackFail only if either is null.
   */
  public interface FaceRecognizeCallback {
    //图片返回
    Bitmap resolveFeedBackSuccess(Intent data);

    //信息返回
    JSONObject resolveFeedBackInfoJson(Intent data);

    void resolveFeedbackFail(Intent data);

    void startEauthActivityWithinAJD(BaseActivity activity);
  }

  /**
   * Returns the URL fixed in onCreate, not launchUrl as updated by onReceivedErrorServer.
   */
  public String getUrl() {
    return mLaunchUrl;
  }

  /**
   * With a bitmap and JSON, the image is saved to IMAGE_FACE_PATH and the intent gains "faceInfo"
   * (the JSON text) and "recognize" (the path). Otherwise the host's fail callback runs first. The
   * plugin gets the intent in both branches.
   */
  private void faceRecognitionHandle(CordovaPlugin obtainPluginCase, int requestCode, int resultCode, Intent data) {
    if (null == obtainPluginCase)
      return;
    Bitmap bmp = obtainDataFromHost.resolveFeedBackSuccess(data);
    JSONObject jObject = obtainDataFromHost.resolveFeedBackInfoJson(data);
    if (null != bmp && null != jObject && jObject.toString() != null) {
      BitmapUtil.save(bmp, IMAGE_FACE_PATH);//缓存图片
      data.putExtra("faceInfo", jObject.toString());
      data.putExtra("recognize", IMAGE_FACE_PATH);
      obtainPluginCase.onActivityResult(requestCode, resultCode, data);
    } else {
      obtainDataFromHost.resolveFeedbackFail(data);
      obtainPluginCase.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Shows or hides the whole back container, arrow and text together.
   */
  public void setMulFunctionTlBack(boolean isBackVisibility) {
    mLlBack.setVisibility(isBackVisibility ? View.VISIBLE : View.GONE);
  }

  /**
   * Before makeWebView or after onDestroy, mCordovaWebView is null and isMul does not change, so
   * Back keeps its current handling.
   */
  public void setMulFunctionPsyBack(boolean mul) {
    LogUtil.debug("ContainerActivity", "setMulFunctionPsyBack(ContainerActivity.java:509)" + "-->>" + mul + "mCordovaWebView!!!" + mCordovaWebView);
    if (mCordovaWebView != null) {
      mCordovaWebView.setPsyBackMul(mul);
      isMul = mul;
    }
  }

  protected boolean isCheck() {
    return true;
  }

  /**
   * Read by doGoBackActionAll; values other than the three it checks act like this default.
   */
  private String goBackAction = "defaultGoBack";

  public void setNativeBackControl(String action) {
    this.goBackAction = action;
  }

  /**
   * Finishes every activity tracked by ActivityStackManager, not only this one.
   */
  protected void closeAllWebContent() {
    //关闭所有web内容
    ActivityStackManager.getInstance().finishAllActivities();
  }

  /**
   * Called from onDestroy so the host learns the container closed; it does nothing when no
   * CustomCallback is registered.
   */
  private void noticeCloseContainerSDK() {
    CustomCallback customCallback = LoanSdk.getInstance().getCustomCallback();
    if (customCallback != null) {
      customCallback.closeContainerSDK();
    }
  }

  /**
   * Only the exact strings "#FFFFFF" and "#ffffff" select yys_arrow_back; mixed case such as
   * "#FfFfFf" or any other colour gets the default icon. The arrow image is made visible either
   * way.
   */
  public void setBackArrow(String color) {
    Drawable iconbg;
    if (TextUtils.equals(color, "#FFFFFF") || TextUtils.equals(color, "#ffffff")) {
      iconbg = getResources().getDrawable(R.drawable.yys_arrow_back);
    } else {
      iconbg = getResources().getDrawable(R.drawable.yys_title_back_icon);

    }
    mIvBack.setVisibility(View.VISIBLE);
    mIvBack.setImageDrawable(iconbg);
  }

  /**
   * Reads "action" from the page's request; a missing key leaves it null and nothing happens. Only
   * "get_location_gps_data" is handled: the request is started on the UI thread and its result
   * string goes to callbackContext as success or error.
   */
  @Override
  public void executeH5InfoAction(JSONObject param, final CallbackContext callbackContext) {
    LogUtil.debug("ArmorService", "executeH5InfoAction js call --->" + param.toString());
    String callbackValue = null;
    try {
      callbackValue = param.getString("action");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (TextUtils.equals(callbackValue, "get_location_gps_data")) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          LocationHelper.requestLocation(getApplicationContext(), new LocationHelper.LocationCallback() {
            @Override
            public void onSuccess(String paramArg) {
              if (callbackContext != null) {
                callbackContext.success(paramArg);
              }
            }

            @Override
            public void onError(String paramArg) {
              if (callbackContext != null) {
                callbackContext.error(paramArg);
              }
            }
          });

        }
      });
    }
  }

  /**
   * Only stores the flag in isReload.
   */
  public void setLoad(boolean isReLoad) {
    this.isReload = isReLoad;
  }

  @Override
  protected void onStart() {
    super.onStart();
    LogUtil.error("ContainerActivity", "onStart(ContainerActivity.java:114)");
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtil.error("ContainerActivity", "onResume(ContainerActivity.java:120)");
  }

  /**
   * The right button does nothing until this is called; after that, each click runs the page's
   * rightBarBtnAction(). Repeated calls replace the listener.
   */
  public void setRightControl() {
    mFlRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mSystemWebView != null) {
          LogUtil.debug("doActionRight", "onClick");
          mSystemWebView.loadJsUrl("javascript:rightBarBtnAction()");
        }

      }
    });

  }

  /**
   * 设置状态栏亮矩模式
   */
  public void setStatusBarLightContent(boolean isLight) {
    // true goes to StatusBarUtil2.isStatusBarDarkMode and false to setStatusBarDarkMode.
    if (isLight) {
      StatusBarUtil2.isStatusBarDarkMode(this);
    } else {
      StatusBarUtil2.setStatusBarDarkMode(this);
    }
  }

  /**
   * 设置右上按钮
   */
  public void setRightNaviBarButtonStyle(JSONObject jsonObject) {

    // Each key is optional. "fontSize" must be a whole number: "14" works, while "14.5" throws
    // NumberFormatException and the size stays as it was. An invalid "fontColor" is ignored the
    // same way. "show" defaults to true, so leaving it out shows the button.
    if (!TextUtils.isEmpty(jsonObject.optString("fontSize"))) {
      try {
        Integer i = Integer.valueOf(jsonObject.optString("fontSize"));
        mTvRight.setTextSize(i);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(jsonObject.optString("fontColor"))) {
      try {
        mTvRight.setTextColor(Color.parseColor(jsonObject.optString("fontColor")));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
      mTvRight.setText(jsonObject.optString("title"));
    }
    mTvRight.setVisibility(jsonObject.optBoolean("show", true) ? View.VISIBLE : View.GONE);
  }

  /**
   * 设置左上按钮
   */
  public void setLeftNaviBarButtonStyle(JSONObject jsonObject) {
    // Same fontSize and fontColor rules as the right button; "text" replaces the label only when
    // it is non-empty.
    if (!TextUtils.isEmpty(jsonObject.optString("fontSize"))) {
      try {
        Integer i = Integer.valueOf(jsonObject.optString("fontSize"));
        mTvBack.setTextSize(i);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(jsonObject.optString("fontColor"))) {
      try {
        mTvBack.setTextColor(Color.parseColor(jsonObject.optString("fontColor")));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(jsonObject.optString("text"))) {
      mTvBack.setText(jsonObject.optString("text"));
    }

    // An "arrowImageStr" holding a Base64 bitmap takes precedence over "arrowColor", which instead
    // shows the drawn BackView in that colour.
    if (!TextUtils.isEmpty(jsonObject.optString("arrowImageStr"))) {
      mIvBack.setVisibility(View.VISIBLE);
      mBvBack.setVisibility(View.GONE);
      byte[] decode = Base64.decode(jsonObject.optString("arrowImageStr"), Base64.DEFAULT);
      Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
      mIvBack.setImageBitmap(bitmap);
    } else {
      if (!TextUtils.isEmpty(jsonObject.optString("arrowColor"))) {
        mIvBack.setVisibility(View.GONE);
        mBvBack.setVisibility(View.VISIBLE);
        mBvBack.setColor(jsonObject.optString("arrowColor"));
      }
    }
    // These last lines set visibility whatever the branch above chose: with "showArrow" absent or
    // true, both the image arrow and the drawn arrow end up visible.
    mTvBack.setVisibility(jsonObject.optBoolean("showText", true) ? View.VISIBLE : View.GONE);
    mIvBack.setVisibility(jsonObject.optBoolean("showArrow", true) ? View.VISIBLE : View.GONE);
    mBvBack.setVisibility(jsonObject.optBoolean("showArrow", true) ? View.VISIBLE : View.GONE);
  }
}
