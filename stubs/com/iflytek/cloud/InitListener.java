package com.iflytek.cloud;

/** Stand-in for iFlytek MSC's InitListener (vendor SDK, not served). */
public interface InitListener {
    void onInit(int code);
}
