/*
 * Supplies the shared parts of a location handler: the callback slot, provider and permission
 * checks, and a monitor that lets a requesting thread block until a listener reports a fix. A
 * subclass's requestLocation calls waitForLocation with timeoutMs. Its listener stores
 * lastLocation and then calls notifyWaiters to end that wait early. lastLocation and callback are
 * protected so the subclasses read and write them directly.
 */
package com.gallarix.auditsdk.core.lbs;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.gallarix.auditsdk.util.Logger;

/**
 * Abstract base implementation of {@link LocationHandler} providing
 * shared logic for permission checking, the location-enabled check, and
 * synchronous wait/notify coordination via {@link #waitForLocation}
 * and {@link #notifyWaiters}.
 */
public abstract class AbstractLocationHandler implements LocationHandler {

    protected final String tag;
    protected LocationCallback callback;
    protected final LocationManager locationManager;
    protected LocationInfo lastLocation;
    /**
     * Private monitor, so only waitForLocation and notifyWaiters synchronise on it.
     */
    private final Object lock = new Object();
    /**
     * Default wait of 5000 ms that subclasses pass to waitForLocation.
     */
    protected long timeoutMs = 5000L;
    protected long retryDelayMs = 2500L;

    public AbstractLocationHandler(Context context) {
        this.tag = this.getClass().getSimpleName();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void setCallback(@NonNull LocationCallback callback) {
        // The @NonNull annotation is not enforced at runtime, hence the explicit check.
        if (null == callback) {
            throw new NullPointerException("callback is null");
        }
        this.callback = callback;
    }

    /**
     * Blocks the calling thread until {@link #notifyWaiters()} is invoked
     * or {@code timeout} milliseconds elapse.
     *
     * @param timeout maximum wait time in milliseconds
     */
    protected void waitForLocation(long timeout) {
        synchronized (lock) {
            try {
                // Returns on notify, on timeout or spuriously; a timeout of 0 waits with no limit.
                // A notify sent before this call is not remembered, so callers re-check
                // lastLocation after returning.
                lock.wait(timeout);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the interrupt status stays cleared.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes all threads blocked on {@link #waitForLocation}.
     */
    protected void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public boolean isLocationEnabled() {
        boolean enabled = false;
        // True when GPS or network is on; the passive provider is not counted.
        if (LocationUtil.isGpsProviderEnabled2(locationManager) || LocationUtil.isNetworkProviderEnabled2(locationManager)) {
            enabled = true;
        }
        Logger.info(tag, "isLocationButtonEnabled=" + enabled);
        return enabled;
    }

    @Override
    public boolean hasLocationPermission(Context context) {
        try {
            // Called only to see whether querying providers throws SecurityException; its result
            // is discarded.
            isLocationEnabled();
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger.info(tag, "isPermissionGranted=false,SecurityException ");
            return false;
        }
        // Checks only fine location, for this process's own pid and uid.
        int result = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid());
        Logger.info(tag, "context.checkPermission,result:" + result);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Logger.info(tag, "isPermissionGranted=false,standard check");
            return false;
        }
        // Below KitKat the standard check alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String op = null;
            // From KitKat up to Lollipop, op stays null, so the empty check below returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                op = AppOpsManager.permissionToOp(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (TextUtils.isEmpty(op)) {
                Logger.info(tag, "isPermissionGranted=true,op is empty");
                return true;
            }
            int checkResult = opsManager.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName());
            Logger.info(tag, "opsManager.checkOpNoThrow,result:" + checkResult);
            // 4 is the foreground-only mode
            if (checkResult != AppOpsManager.MODE_ALLOWED
                    && checkResult != 4) {
                Logger.info(tag, "isPermissionGranted=false,checkOpNoThrow");
                return false;
            }
        }
        Logger.info(tag, "isPermissionGranted=true,final true");
        return true;
    }
}
