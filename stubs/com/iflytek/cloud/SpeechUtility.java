package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for iFlytek MSC's SpeechUtility (vendor SDK, not served). Records the parameters the
 * app starts the speech engine with; no engine is contacted.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

}
