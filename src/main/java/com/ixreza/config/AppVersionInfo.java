/*
 * Reads the host app's version and activity list from the PackageManager. It also keeps the
 * version in the PreAppVersion preference across launches. The constructor captures versionName
 * and versionCode once. getAppVersion may replace the name with a configured override, then
 * persists it. loadPreVersion reads back what the previous call stored.
 */
package com.ixreza.config;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息
 *
 */
public final class AppVersionInfo {
    private String versionName = "default_ixreza_versionName";
    private int versionCode = 0;
    private String packageName = "";
    /**
     * Starts null, then the constructor sets it to an empty list that getActivityNames fills
     * lazily.
     */
    private List<String> activityNames = null;
    private Logger logger = null;
    private Context context;
    private String cachedVersion;
    private AgentConfig settings;

    /**
     * If the package has no versionName, the default name and a zero code are kept and the method
     * returns early.
     */
    public AppVersionInfo(Context context, AgentConfig agentConfig) {
        this.context = context;
        this.settings = agentConfig;
        this.packageName = this.context.getPackageName();
        this.activityNames = new ArrayList<>();
        this.logger = LogManager.getLogger();
        PackageManager packageManager = this.context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.packageName, 0);
            if (packageInfo == null || packageInfo.versionName == null || packageInfo.versionName.length() <= 0) {
                AgentConfig.sink.error("Your app doesn't appear to have a version defined. Ensure you have defined 'versionName' in your manifest.");
                return;
            }
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
            // Example: versionName "2.1" with versionCode 15 becomes "2.1(15)". A zero code leaves
            // the name unchanged.
            if (this.versionCode != 0) {
                AppVersionInfo ixreZaAppVersionInfo = this;
                ixreZaAppVersionInfo.versionName += "(" + this.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            this.logger.error("Could not determine package version: " + e.getMessage());
        }
    }

    public final synchronized List<String> getActivityNames() {
        // Loads only while the list is non-null and empty. If a load throws, the list becomes
        // null, and later calls return null without retrying.
        if (!(this.activityNames == null || this.activityNames.size() > 0)) {
            try {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.packageName, 1);
                // The names are the fully qualified class names from ActivityInfo.name.
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    String str = activityInfo.name;
                    this.activityNames.add(str);
                }
            } catch (Throwable e) {
                this.activityNames = null;

            }
        }
        return this.activityNames;
    }


    /**
     * A non-null AppVersion from the config replaces versionName for good. loadPreVersion runs
     * before the write, so cachedVersion keeps the previous launch's value.
     */
    public final String getAppVersion() {
        if (this.settings.getAppVersion() != null) {
            this.versionName = this.settings.getAppVersion();
        }
        loadPreVersion();
        ActivityHandler.putStringPreference(this.context, "PreAppVersion", "preVersion", this.versionName);
        return this.versionName;
    }

    public final String loadPreVersion() {
        this.cachedVersion = ActivityHandler.getStringPreference(this.context, "PreAppVersion", "preVersion");
        // A stored string "null" falls back to the current versionName.
        if ("null".equals(this.cachedVersion)) {
            this.cachedVersion = this.versionName;
        }
        return this.cachedVersion;
    }
}
