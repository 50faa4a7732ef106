package com.tendcloud.tenddata;

import android.content.Context;

/** Stand-in for TalkingData's ad SDK entry (vendor ad service, not served): holds the app context. */
public class AdSDK {
    public static Context context;
}
