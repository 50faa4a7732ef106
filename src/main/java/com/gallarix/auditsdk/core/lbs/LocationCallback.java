package com.gallarix.auditsdk.core.lbs;

/**
 * Callback interface for location request results.
 */
public interface LocationCallback {
    /**
     * Invoked when a location fix is successfully obtained.
     *
     * @param location the resolved location information
     */
    void onLocationReceived(LocationInfo location);

    /**
     * Invoked when no location provider is available on the device.
     */
    void onLocationUnavailable();

    /**
     * Invoked when the app lacks the required location permission.
     */
    void onPermissionDenied();

    /**
     * Invoked when location retrieval fails and a fallback is needed.
     */
    void onLocationFallback();
}
