/*
 * Hosts a Cordova web container inside a fragment. onCreate inflates the layout and wires the
 * loading, error and retry views. makeWebView then builds the WebView engine stack and a
 * WebViewClient that switches between those views as pages start, fail and finish, and createViews
 * installs the layout. Errors on html resources set a shared isError flag that onPageFinished
 * consumes to show the error view; tapping the error view clears the flag and reloads. Results
 * from activities started by plugins come back through onActivityResult, which finds the plugin by
 * request code, sends face-recognition results through the host callback first, and then
 * unregisters the plugin.
 */
package com.fintech.h5container.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fintech.h5container.R;
import com.fintech.h5container.intercept.EngineWebViewClient;
import com.fintech.h5container.constant.ImagePaths;
import com.fintech.h5container.core.CordovaFragment;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewImpl;
import com.fintech.h5container.engine.SystemWebView;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.CertificateUtil;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NetHelperUtil;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

public class ContainerFragment extends CordovaFragment implements NoProguard{

    /**
     * Token appended to the WebView's default user agent; makeWebView replaces it with the host
     * ContainerActivity's userAgent when that value is non-empty.
     */
    protected String userAgent = "ToCred_Android_yinhang";
    protected LinearLayout mInflate;
    private CordovaWebViewImpl mCordovaWebView;
    private SystemWebViewEngine mEngine;
    public SystemWebView mSystemWebView;
    public LinearLayout mLoading, mError;
    private ProgressBar mPb;
    /**
     * Set by either onReceivedError overload when a failing resource looks like an html page, read
     * and cleared by onPageFinished, and cleared again by the retry click.
     */
    private boolean isError;
    private Drawable mLoadingDrawable;
    /**
     * File path for the saved face image, built once in process(), so every face result during
     * this fragment's life is written to the same path.
     */
    private String IMAGE_FACE_PATH;
    private WebView mWebView;
    /**
     * 容器回调插件
     */
    public CordovaPlugin mCordovaPlugin;
    /**
     * Depends on mInflate, which is only assigned in onCreate, so onCreate must run first;
     * SystemWebView, engine and CordovaWebViewImpl are built in that order because each wraps the
     * one before.
     */
    @Override
    protected CordovaWebView makeWebView() {
        //初始化容器内部的 WebView 对象
        mSystemWebView = (SystemWebView) mInflate.findViewById(R.id.cordovaWebView);
        //设置WebView 对象
        mEngine = new SystemWebViewEngine(mSystemWebView);
        //初始化CordovaWebViewImpl 对象
        mCordovaWebView = new CordovaWebViewImpl(mEngine);
        //设置WebView settings
        WebSettings settings = mSystemWebView.getSettings();
        settings.setSavePassword(false);
        // 宿主 ContainerActivity 提供的 userAgent 优先，追加在默认 userAgent 之后
        String ua = null;
        if (getActivity() instanceof ContainerActivity) {
            ContainerActivity activity = (ContainerActivity) getActivity();
            ua = activity.userAgent;
        }
        if (!TextUtils.isEmpty(ua)) {
            userAgent = ua;
        }
        // Example: with no host value the result is the default agent string followed by "
        // ToCred_Android_yinhang".
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);

       //设置 WebViewClient
        mSystemWebView.setWebViewClient(new EngineWebViewClient(mEngine) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The null checks turn this callback into a no-op once onDestroy has cleared
                // mSystemWebView.
                if (mLoading != null && mSystemWebView != null && mError != null) {
                    mLoading.setVisibility(View.GONE);
                    // Shows the error view instead of the page and resets the flag so the next
                    // load starts without an error.
                    if (isError) {
                        mSystemWebView.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        isError = false;
                    } else {
                        mSystemWebView.setVisibility(View.VISIBLE);
                        mError.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides both the page and the error view while loading, so an earlier error screen
                // does not stay visible.
                if (mLoading != null && mSystemWebView != null && mError != null) {
                    mLoading.setVisibility(View.VISIBLE);
                    mSystemWebView.setVisibility(View.GONE);
                    mError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               LogUtil.debug("ContainerFragment","onReceivedError(ContainerFragment.java:164)errorCode--->>>"+errorCode);
                if (mLoading != null && mSystemWebView != null && mError != null) {
                    // Records the current page URL so the error view's retry click has something
                    // to reload; of the two overloads, only this one sets it.
                    launchUrl = view.getUrl();
                    if (!failingUrl.isEmpty() && failingUrl.contains("html")) {
                        if (!isError) {
                            isError = true;
                        }
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the path of the request URL is checked, so "html" appearing in the query
                // string does not count.
                String url = request.getUrl().getPath();
                LogUtil.debug("ContainerFragment","onReceivedError(ContainerFragment.java:174)"+error);
                if (mLoading != null && mSystemWebView != null && mError != null) {
                    if (!TextUtils.isEmpty(url) ) {
                        if (url.contains("html")) {
                            if (!isError) {
                                isError = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only logs the status code; HTTP errors never set isError, so such a page is
                // still shown as loaded.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int statusCode = errorResponse.getStatusCode();
                        LogUtil.debug("sdh","onReceivedHttpError: "+statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // When isCheck is true the certificate must pass
                // CertificateUtil.verifySslCertificate or the load is cancelled; a subclass
                // returning false from isCheck lets every SSL error proceed.
                if (isCheck()) {
                    SslCertificate certificate = error.getCertificate();
                    if (CertificateUtil.verifySslCertificate(certificate)) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                } else {
                    handler.proceed();
                }
            }
        });
        return mCordovaWebView;
    }

    /**
     * Hook for subclasses that decides whether onReceivedSslError verifies certificates; this
     * default always verifies them.
     */
    protected boolean isCheck() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The plugin that started the activity is registered under this request code; when no
        // entry exists, no plugin is notified.
        CordovaPlugin plugin = CordovaPluginHelper.getInstance().getPlugin(requestCode);
        // A null intent is still forwarded so the plugin can complete its callback, and this path
        // returns before super.onActivityResult is reached.
        if (intent == null){
            if (plugin != null){
                plugin.onActivityResult(requestCode,resultCode,intent);
                CordovaPluginHelper.getInstance().removePlugin(requestCode);
            }

            return;
        }

            getActivity();
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 10:
                        LogUtil.debug("sdh","onActivityResult: "+intent.getStringExtra("STORE_PATH")+"====="+plugin);
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                    // Request code 30 is the face-recognition result, which the host must decode
                    // before the plugin sees it; every other code is forwarded unchanged.
                    case 30:
                        if (plugin != null) {
                            faceRecognitionHandle(plugin, requestCode, resultCode, intent);
                        }
                        break;
                    case 40:
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                    case 50:
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                    default:
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;
                }
            } else {

                // Non-OK results are forwarded as they are, including for code 30, so the face
                // handling only runs on success.
                if (plugin != null) {
                    plugin.onActivityResult(requestCode, resultCode, intent);
                }
            }


        // Unregisters the plugin after one delivery, so a later result with the same code finds no
        // plugin.
        CordovaPluginHelper.getInstance().removePlugin(requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so that createViews can later set it as the content view.
        mInflate = (LinearLayout) View.inflate(getActivity(), R.layout.yys_webview_fragment_content, null);
        process();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these makes the WebViewClient and retry callbacks skip their view updates after
        // destroy.
        mSystemWebView = null;
        mCordovaWebView = null;
    }

    private void process() {
        // Host callback captured once at creation; if it is null, faceRecognitionHandle returns
        // without notifying the plugin.
        obtainDataFromHost = FaceRecognizeManager.getInstance().getObtainDataFromHost();
        // 初始化一些UI布局或相关界面初始化
        mError = (LinearLayout) mInflate.findViewById(R.id.error);
        mLoading = (LinearLayout) mInflate.findViewById(R.id.loading);
        mPb = (ProgressBar) mLoading.findViewById(R.id.loading_progress);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry needs a recorded launchUrl and an available network; without a network
                // only a toast is shown and the error view stays.
                if (!TextUtils.isEmpty(launchUrl)) {
                    if (NetHelperUtil.isNetworkAvailable(getActivity())) {
                        if (mSystemWebView != null) {
                            isError = false;
                            mSystemWebView.reload();
                        }
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //人脸识别图片存放路径
        IMAGE_FACE_PATH = ImagePaths.newTimestampPath(getActivity().getApplicationContext()) + "face_rec";

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /** 人脸识别接口宿主回调 */
    public ContainerActivity.FaceRecognizeCallback obtainDataFromHost;
    /**
     * Turns the raw face-recognition intent into data the web plugin can read: the host decodes a
     * bitmap and a JSON info object, the bitmap is written to IMAGE_FACE_PATH, and the intent
     * gains "faceInfo" (JSON text) and "recognize" (file path) before it is forwarded.
     */
    private void faceRecognitionHandle(CordovaPlugin cordovaPlugin, int requestCode, int resultCode, Intent intent) {
        if (cordovaPlugin == null || obtainDataFromHost == null) {
            return;
        }

        Bitmap bitmap = obtainDataFromHost.resolveFeedBackSuccess(intent);
        JSONObject faceInfo = obtainDataFromHost.resolveFeedBackInfoJson(intent);

        // If the host cannot decode either part, it is told of the failure and the plugin receives
        // the intent without the added extras.
        if (bitmap == null || faceInfo == null || faceInfo.toString() == null) {
            obtainDataFromHost.resolveFeedbackFail(intent);
            cordovaPlugin.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        BitmapUtil.save(bitmap, IMAGE_FACE_PATH);
        intent.putExtra("faceInfo", faceInfo.toString());
        intent.putExtra("recognize", IMAGE_FACE_PATH);
        cordovaPlugin.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void createViews() {
        setContentView(mInflate);
        // The color is applied only when the preference exists; Color.BLACK is only the fallback
        // value for getInteger.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(backgroundColor);
        }
        // Requests focus so the page can take touch and keyboard input right away.
        appView.getView().requestFocusFromTouch();
        mWebView = (WebView) appView.getEngine().getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A drawable set through setLoadingDrawable takes effect here, so a call made after resume
        // only shows at the next onResume.
        if (mLoadingDrawable != null)
            mPb.setIndeterminateDrawable(mLoadingDrawable);
    }

    /**
     * 设置自定义进度条样式
     */
    public void setLoadingDrawable(@DrawableRes int id) {
        // Only stores the drawable; mPb is updated in onResume.
        mLoadingDrawable = getResources().getDrawable(id);
    }

}
