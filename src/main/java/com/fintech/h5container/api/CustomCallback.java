/*
 * Lets the host app be notified through closeContainerSDK when the container closes.
 */
package com.fintech.h5container.api;

import com.fintech.h5container.utils.NoProguard;

public interface CustomCallback extends NoProguard{
    /**
     * 关闭容器时回调，由宿主APP实现。
     */
     void closeContainerSDK();
}
