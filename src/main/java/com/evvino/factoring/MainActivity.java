/*
 * Hosts the Cordova web app as the task's root activity. onCreate closes any extra copy, loads the
 * configured launch URL, and copies launch data into static fields of FactoringApplication: a
 * deep-link URI goes into palinkUrl and the WZL_CHANNEL manifest value into wzlChannel. A push
 * payload on the launch intent is sent to the JavaScript push callback. Later links arrive through
 * onNewIntent and follow the same route as a link at launch.
 */
package com.evvino.factoring;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.adobe.phonegap.push.PushReceiver;
import com.evvino.factoring.application.FactoringApplication;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class MainActivity extends CordovaActivity {
    private boolean temp = false;
    public String appType = "PROD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//打开此标识，才拥有支配系统栏的所有颜色权力
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//在重绘系统栏背景前先清除此标识

        if (Build.VERSION.SDK_INT >= 21) {
        }

        // When a new copy starts inside a task that already has this activity at its root, the
        // copy finishes and skips all setup below, so the existing instance keeps running.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        // cdvStartInBackground is a Cordova launch extra; when true the task is moved behind other
        // apps, but the page below still loads.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

            loadUrl(launchUrl);
            LOG.i("launchUrlXXXX", launchUrl);

        // The URI is always stored in palinkUrl, so it is kept even if paLinkPlugin does not exist
        // yet; it goes to the plugin directly only when the plugin is already set.
        Uri backUri = getIntent().getData();
        if (backUri != null) {
            FactoringApplication.palinkUrl = backUri.toString();
            if (FactoringApplication.paLinkPlugin != null)
                FactoringApplication.paLinkPlugin.handleLinkUrl(backUri.toString());
        }
        pushCallBack();

        // If the manifest has no meta-data block, metaData is null and the exception is caught,
        // which leaves wzlChannel unchanged; a missing key instead gives String.valueOf the value
        // null and produces the text "null".
        try{
            PackageManager mPackageManager = getPackageManager();
            ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            FactoringApplication.wzlChannel = String.valueOf(mApplicationInfo.metaData.get("WZL_CHANNEL"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * push消息回调
     *
     */
    private void pushCallBack(){
        // Without a pushMsg bundle this returns at once. If PushReceiver.mCallbackContext is still
        // null, the same check is posted again after 3000 ms on a Handler tied to the calling
        // thread's looper, and this repeats until the callback exists. Any exception is dropped
        // silently.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("pushMsg");
            if (bundle != null)
            {
                if (com.adobe.phonegap.push.PushReceiver.mCallbackContext != null)
                {
                    String msg = bundle.getString("msg");
                    com.adobe.phonegap.push.PushReceiver.mCallbackContext.success(msg);
                } else {
                    Handler mainHandler = new Handler();
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            pushCallBack();
                        }

                    }, 3000);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        if (this.temp) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
        super.onPause();
    }


    /**
     * The return inside finally makes the result null when the package manager throws
     * NameNotFoundException.
     */
    public static PackageInfo getVersionInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            return info;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        String action = intent.getAction();
        // Unlike onCreate, only ACTION_VIEW intents are treated as links here.
        if(Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if(uri != null) {
                FactoringApplication.palinkUrl = uri.toString();
                if (FactoringApplication.paLinkPlugin != null)
                    FactoringApplication.paLinkPlugin.handleLinkUrl(uri.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
