/*
 * Sends one location fix to the server through the shared DataSource and tags it with the audit
 * number and app id from the page config. The outcome goes to a Callback2, and the server's string
 * result is dropped.
 */
package com.gallarix.auditsdk.core.lbs.location;

import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.lbs.LocationInfo;
import com.gallarix.auditsdk.data.net.DataSource;

/**
 * 提交定位信息至服务端
 */
public class LocationUploader implements LocationCallbacks {

    /**
     * Read on every upload, so the audit number and app id come from this config at call time.
     */
    private final AuditPageConfig config;

    public LocationUploader(AuditPageConfig config) {
        this.config = config;
    }

    /**
     * 上传定位信息
     */
    public void uploadLocation(final LocationInfo locationInfo, final Callback2 callback2) {
        // The getter values are read here on the calling thread, so later changes to locationInfo
        // don't affect this request.
        DataSource.getInstance().uploadLocationInfo(
                locationInfo.getLatitude(),
                locationInfo.getLongitude(),
                config.getAuditNo(),
                config.getAppId(),
                locationInfo.getLocationDescribe(),
                new DataSource.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Callers learn only that the request succeeded, not what the server
                        // returned.
                        callback2.onSuccess();
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        // The error code and message are passed through unchanged.
                        callback2.onError(errCode, msg);
                    }
                });
    }
}
