/*
 * Process-wide setup and shared state. onCreate starts the monitoring agent, reads the packaging
 * channel, and sets up speech, push, WeChat sharing and the audit SDK. The public static fields
 * hold values written elsewhere: MainActivity fills palinkUrl and wzlChannel and passes links to
 * paLinkPlugin when it is set. getProxy returns one HttpProxyCacheServer per application instance.
 */
package com.evvino.factoring.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.meituan.android.walle.WalleChannelReader;
import com.fenrenix.push.PushManager;
import com.fenrenix.push.service.PushReceiverListener;
import com.pingan.cordova.palink.PALinkPlugin;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.evvino.factoring.R;
import com.ixreza.agent.android.IxreZa;

import java.util.Map;

import xu.li.cordova.wechat.Wechat;

public class FactoringApplication extends Application {
    //输入框cookie
    public  static String cookieStr = "";
    //跳转的url
    public static String palinkUrl = "";
    public static PALinkPlugin paLinkPlugin;
    public static String wzlChannel = "";
    public static String walleChannel = "";
    public static Boolean isTalkingData = false;
    private HttpProxyCacheServer proxy;

    /**
     * Casts the application context to FactoringApplication, so it only works in a process whose
     * Application class is this one. The first call creates the proxy and stores it, and later
     * calls return that same instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        FactoringApplication app = (FactoringApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The token and config URL come from string resources, and the agent starts before every
        // other SDK below.
        IxreZa.withApplicationToken(getString(R.string.apm_token)).withConfigUrl(getString(R.string.apm_config_url)).start(this);
        // Channel name embedded in the installed APK, read through WalleChannelReader.
        walleChannel = WalleChannelReader.getChannel(getApplicationContext());
        SpeechUtility.createUtility(this, SpeechConstant.APPID +"=YOUR_IFLYTEK_APP_ID");
        //推客推送
        PushManager.setDebugMode(false);
        // The listener handles no message itself, because onMessage returns false for each one.
        PushManager.startPushService(getApplicationContext(), new PushReceiverListener() {

            @Override
            public boolean onMessage(Context context, String title, String content, Map<String, String> extras) {
                return false;
            }
        });
        //微信分享
        Wechat.saveAppId(this, "YOUR_WECHAT_APP_ID");

        // The audit SDK uses the BAIDU location provider; its callbacks only log start, failure
        // and token problems, and onAuditSdkExit does nothing.
        AuditSdk.get().init(this, LocProviderType.BAIDU, new AuditSdk.Callback() {
            @Override
            public void onStartFail(String code, String msg) {
                Log.i("", "onStartFail() code = " + code + ", msg = " + msg);
            }

            @Override
            public void onStartSuccess() {
                Log.i("tag", "onStartSuccess() ");
            }

            @Override
            public void onAuthTokenInvalid(String msg) {
                Log.i("", "onAuthTokenInvalid() msg = " + msg);
            }

            @Override
            public void onAuditSdkExit() {
            }
        });
    }
}
