package com.gallarix.auditsdk.feature.location;

import android.os.Handler;
import android.os.Looper;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.core.lbs.LocationCallback;
import com.gallarix.auditsdk.core.lbs.LocationHandler;
import com.gallarix.auditsdk.core.lbs.LocationInfo;
import com.gallarix.auditsdk.core.lbs.location.LocationCallbacks;
import com.gallarix.auditsdk.core.lbs.location.LocationUploader;
import com.gallarix.auditsdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets a fix through the SDK's location handler (which blocks, so off the main thread) when the
 * page config has the GPS switch on, uploads it, and reports back on the main thread. With the
 * switch off the step ends at once.
 */
public class LocationPresenterImpl implements LocationContract.Presenter {
    private static final String TAG = "LocationPresenter";
    private final LocationContract.LocationView view;
    private final AuditPageConfig config;
    private final LocationUploader uploader;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LocationPresenterImpl(LocationContract.LocationView view, AuditPageConfig config) {
        this.view = view;
        this.config = config;
        this.uploader = new LocationUploader(config);
    }

    @Override
    public void onStart2() {
        if (!view.isDialogShowing()) {
            requestLocation(false);
        }
    }

    @Override
    public void requestLocation(boolean requested) {
        Logger.info(TAG, "requestLocation() requested = " + requested + ", gps = " + config.isGpsOn());
        final LocationHandler handler = AuditSdk.get().getLocationHandler();
        // With the switch off or no handler, the step ends as not uploaded and shows no error.
        if (!config.isGpsOn() || handler == null) {
            // The early results and errors reach the view on the caller's thread; only the results
            // of the worker are posted.
            view.onLocationResult(false);
            return;
        }
        // Permission is checked before the system switch, so a denied permission is reported
        // first.
        if (!handler.hasLocationPermission(AuditSdk.get().getContext())) {
            view.showError("请授予定位权限后再进行视频审核", false);
            return;
        }
        if (!handler.isLocationEnabled()) {
            view.showError("请打开定位开关后再进行视频审核", true);
            return;
        }
        // A new thread runs for each request because the handler's request blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.requestLocation(new Result());
            }
        }, "audit-location").start();
    }

    /** One request: the first fix is uploaded, later ones are dropped. */
    private class Result implements LocationCallback {
        /**
         * Each request has its own flag. The first callback of any kind wins, and every later call
         * is ignored.
         */
        private final AtomicBoolean done = new AtomicBoolean();

        @Override
        public void onLocationReceived(LocationInfo location) {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            EventLogger.logLocation(location.getLatitude() + "," + location.getLongitude());
            uploader.uploadLocation(location, new LocationCallbacks.Callback2() {
                @Override
                public void onSuccess() {
                    finish(true);
                }

                @Override
                public void onError(String errCode, String msg) {
                    // On failure, the error code is logged under the location event in place of
                    // the coordinates.
                    EventLogger.logLocation(errCode);
                    finish(false);
                }
            });
        }

        @Override
        public void onLocationUnavailable() {
            if (done.compareAndSet(false, true)) {
                // Callbacks may come on the worker thread, so the view is reached through the main
                // looper.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showError("请打开定位开关后再进行视频审核", true);
                    }
                });
            }
        }

        @Override
        public void onPermissionDenied() {
            if (done.compareAndSet(false, true)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showError("请授予定位权限后再进行视频审核", false);
                    }
                });
            }
        }

        @Override
        public void onLocationFallback() {
            // A fallback ends the step as not uploaded without showing an error.
            if (done.compareAndSet(false, true)) {
                finish(false);
            }
        }

        private void finish(final boolean uploaded) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    view.onLocationResult(uploaded);
                }
            });
        }
    }
}
