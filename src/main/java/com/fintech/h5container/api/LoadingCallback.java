package com.fintech.h5container.api;

import android.widget.LinearLayout;

import com.fintech.h5container.utils.NoProguard;

/**
 * Implemented by the host to customise the loading layout.
 */
public interface LoadingCallback extends NoProguard{

    /**
     * loading 显示回调
     * @param loading loading 布局
     */
    void onPageStarted(LinearLayout loading);

    /**
     * loading 隐藏回调
     */
    void onPageFinish();

}
