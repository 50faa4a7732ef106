package com.gallarix.auditsdk.core.lbs;

import android.content.Context;

import com.gallarix.auditsdk.core.AuditException;

/**
 * Factory for creating {@link LocationHandler} instances
 * based on the requested provider type.
 */
public class LocationHandlerFactory {

    /**
     * Creates a location handler of the given type.
     *
     * @param context      application context
     * @param providerType desired location provider
     * @return a ready-to-use handler instance
     * @throws AuditException if the provider dependency is not present
     * in the classpath
     */
    public static LocationHandler createHandler(Context context, LocProviderType providerType) {
        AbstractLocationHandler handler;
        // A null type is not Baidu and gets the system handler.
        if (LocProviderType.isBaiduProvider(providerType)) {
            try {
                handler = new BaiduLocationHandler(context);
            } catch (NoClassDefFoundError e) {
                throw new AuditException("create BaiDuLocationHandler fail", e);
            }
        } else {
            handler = new SystemLocationHandler(context);
        }
        return handler;
    }
}
