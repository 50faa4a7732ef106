/*
 * Initialises the speech library with an app id in Application.onCreate, so this runs before any
 * activity creates a synthesizer.
 */
package com.telravo.intelligentcertify;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;

public class App extends Application {
    private String LogTag = "FaceDetectDemo";

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化语音组件，设置应用 appid
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
    }
}
