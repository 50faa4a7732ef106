package com.pingan.ai.b.b;

import android.app.Application;

import com.pingan.ai.b.c.x;

/**
 * The face SDK's network core: the application and the HTTP client that requests use.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private Application application;
    private x client;

    public static a_2 p() {
        return INSTANCE;
    }

    public void a(Application application) {
        this.application = application;
    }

    public void a(x client) {
        this.client = client;
    }

    /**
     * The client set with a(x), else one with OkHttp's defaults.
     */
    public synchronized x client() {
        // Built once and kept, and synchronized so concurrent first calls build only one client. A
        // client set later with a(x) replaces it.
        if (client == null) {
            client = new x.a().bD();
        }
        return client;
    }
}
