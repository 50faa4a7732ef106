/*
 * Hosts a web page in a DWebView. The header extra is a JSON string with host and hash keys; the
 * page loads from host?header=<header>#hash, with JsApi registered as "base" and JsPhotoApi as
 * "photo". A loading animation runs until a page finishes, and a load error before the first page
 * finishes closes the activity with result 10. Native results go back to the page through
 * dwebView.callHandler: granted permissions for request codes 17 and 100, and, for request code
 * 32, a file turned into Base64.
 */
package com.evvino.factoring.dwebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evvino.factoring.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class DwebviewActivity extends AppCompatActivity{
    DWebView dwebView;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    /**
     * Set once the first page finishes; from then on, load errors no longer close the activity.
     */
    boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //接收传值
        String header = getIntent().getStringExtra("header");

        String host = "";
        String hash = "";

        // On malformed JSON the error is only logged and host and hash stay empty strings, so the
        // loaded URL becomes "?header=<header>#".
        try {
            JSONObject jsonObject = new JSONObject(new String(header));
            host = (String) jsonObject.get("host");//协议+域名+路径
            hash = jsonObject.getString("hash");//哈希/h5/
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only links with this host stay inside the web view. An empty host parses to a null host,
        // and then every non-tel link is sent to another app.
        final String pageHost = host == null ? null : Uri.parse(host).getHost();

        setContentView(R.layout.activity_dwebview);
        dwebView = (DWebView) findViewById(R.id.dwebview);
        dwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        dwebView.clearCache(true);
        imageView = (ImageView) findViewById(R.id.loadingView);
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        //允许Chrome远程调试
        DWebView.setWebContentsDebuggingEnabled(true);

        // "base" and "photo" are the namespaces the page uses to reach these objects' methods.
        dwebView.addJavascriptObject(new JsApi(dwebView,this), "base");
        dwebView.addJavascriptObject(new JsPhotoApi(dwebView,this), "photo");

        //白色状态栏，深色状态栏图标
        Window window = getWindow();
        // Clearing the translucent flag and adding the draws-backgrounds flag are both needed for
        // setStatusBarColor to apply; the light-status-bar flag then draws dark icons on the white
        // bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(0xFF,0xFF,0xFF,0xFF));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Example: host X and hash Y give X?header=<header text as is>#Y.
        String url = host+"?header="+header+"#"+hash;
        dwebView.loadUrl(url);
        dwebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                animationDrawable.stop();
                imageView.setVisibility(View.GONE);
                isInit = true;
                super.onPageFinished(view, url);
            }

            // On recent WebView versions this overload also fires for failed subresources, so any
            // failing resource before isInit closes the activity. It uses result 10, the same code
            // closeDWebview sends for "error".
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                animationDrawable.stop();
                imageView.setVisibility(View.GONE);

                if(!isInit){
                    setResult(10);
                    finish();
                }

                super.onReceivedError(view, request, error);
            }

            // Returns true for every URL, so the WebView never navigates on its own. tel: links go
            // to ACTION_VIEW, links whose host matches pageHost (ignoring case) load in this view,
            // and all others go to an external app; if no app can open them, the error is only
            // logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);// 在当前的webview中跳转到新的url
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    // js返回上一页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dwebView.canGoBack()) {
            dwebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(animationDrawable != null && animationDrawable.isRunning()) animationDrawable.stop();
        dwebView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 17){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                JSONObject res = new JSONObject();
                try {
                    res.put("status", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dwebView.callHandler("locationPermission", new Object[]{res});
            }
        }else if(requestCode == 100){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                JSONObject res = new JSONObject();
                try {
                    res.put("status", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dwebView.callHandler("faceDetectPermission", new Object[]{res});
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 32 && data != null){
            JSONObject res = new JSONObject();
            try {
                File file = new File(data.getStringExtra("result"));
                String base64 = imageToBase64(file);
                res.put("base64", base64);
                res.put("file", file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dwebView.callHandler("maskPhotoCallback", new Object[]{res});
        }
    }

    /**
     * Reads the whole file in a single read sized by available(). An IOException gives the empty
     * string, and the stream is closed in finally either way. NO_CLOSE does not turn off line
     * wrapping, so the output has a line break every 76 characters.
     */
    public static String imageToBase64(File file) {
        // 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
        InputStream in = null;
        byte[] data = null;
        String endcode = "";
        try {
            in = new FileInputStream(file);
            data = new byte[in.available()];
            in.read(data);
            endcode = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return endcode;
    }
}
