package com.gallarix.auditsdk.core.lbs;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Abstraction over different location provider implementations (system
 * location manager, Baidu). Provides location retrieval, provider availability
 * check, and permission verification.
 */
public interface LocationHandler {

    /**
     * Registers a callback to receive location results.
     *
     * @param callback the result callback (must not be null)
     */
    public void setCallback(@NonNull LocationCallback callback);

    /**
     * Requests the current device location.
     * <p>
     * When a result is available, {@link LocationCallback#onLocationReceived}
     * is called. Availability issues are reported via the respective callbacks.
     *
     * @param callback the location result callback
     */
    public void requestLocation(LocationCallback callback);

    /**
     * Checks whether the location provider is enabled on the device.
     *
     * @return {@code true} if at least one location provider is available
     */
    public boolean isLocationEnabled();

    /**
     * Checks whether the application holds location permissions.
     *
     * @param context the application context
     * @return {@code true} if location permission has been granted
     */
    public boolean hasLocationPermission(Context context);
}
