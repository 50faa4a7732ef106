package com.fintech.h5container.core;

import com.fintech.h5container.R;

import org.apache.cordova.ConfigXmlParser;

import java.io.Serializable;
import java.util.List;

/**
 * The container's activity over Cordova's: its plugins and preferences come from
 * res/xml/yys_config_container.xml, plus the plugins handed in as the "pluginEntity" extra.
 */
public class CordovaActivity extends org.apache.cordova.CordovaActivity {

    @Override
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(R.xml.yys_config_container));
        preferences = parser.getPreferences();
        // Intent extras override XML preferences of the same name.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // As Cordova's own config loading does: the allow-list plugin reads res/xml/config.xml.
        pluginEntries.add(new org.apache.cordova.PluginEntry("CordovaAllowListPlugin",
                "org.apache.cordova.AllowListPlugin", true));
        // Added after the XML plugins, so the bridge opens to every page that navigation allows.
        pluginEntries.add(BridgeAccessPlugin.entry());
        Serializable extra = getIntent().getSerializableExtra("pluginEntity");
        // Anything but a List is ignored; each element must be the container's PluginEntry, or the
        // cast throws.
        if (extra instanceof List) {
            for (Object entry : (List<?>) extra) {
                pluginEntries.add(((PluginEntry) entry).toCordova());
            }
        }
    }

    /**
     * Load errors show the container's own error view; Cordova's error dialog stays off.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    /**
     * Tells the user a permission or setting is needed; the container's activities show a dialog.
     */
    protected void showPermDialog(String message, boolean isLocationSettings) {
    }
}
