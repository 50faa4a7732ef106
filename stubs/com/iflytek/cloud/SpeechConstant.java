package com.iflytek.cloud;

/** Stand-in for iFlytek MSC's parameter names (vendor SDK, not served). */
public class SpeechConstant {
    public static final String APPID = "appid";
}
