/*
 * Plain stand-in for the video cache proxy server of com.danikula:videocache, which no registry here serves. The app
 * only constructs it (FactoringApplication.getProxy, which nothing reads): no server is started.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context;
    }
}
