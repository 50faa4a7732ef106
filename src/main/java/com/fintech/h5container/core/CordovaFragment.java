package com.fintech.h5container.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fintech.h5container.R;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;

import java.util.ArrayList;

/**
 * Cordova in a fragment, for hosts that embed the container in their own AppCompat activity.
 * The page is the "launchUrl" argument or the one given to loadUrl.
 */
public class CordovaFragment extends Fragment {

    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<org.apache.cordova.PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(R.xml.yys_config_container));
        preferences = parser.getPreferences();
        // Fragment arguments override XML preferences of the same name; the arguments may be null.
        preferences.setPreferencesBundle(getArguments());
        pluginEntries = parser.getPluginEntries();
        pluginEntries.add(new org.apache.cordova.PluginEntry("CordovaAllowListPlugin",
                "org.apache.cordova.AllowListPlugin", true));
        pluginEntries.add(BridgeAccessPlugin.entry());
        // A "launchUrl" argument wins over the XML launch URL.
        launchUrl = getArguments() != null && getArguments().getString("launchUrl") != null
                ? getArguments().getString("launchUrl") : parser.getLaunchUrl();
        // The host activity must be an AppCompatActivity, or this cast throws.
        cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web view is built and loaded once; later view creations reuse it.
        if (appView == null) {
            init();
            appView.loadUrlIntoView(launchUrl, true);
        }
        return contentView;
    }

    protected void init() {
        appView = makeWebView();
        createViews();
        // Skips init when the web view is already initialised.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Runs after init, so the plugin manager exists.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    protected CordovaWebView makeWebView() {
        return null;
    }

    protected void createViews() {
    }

    /** Sets the view this fragment shows. */
    protected void setContentView(View view) {
        contentView = view;
    }

    public void loadUrl(String url) {
        // Before the view exists this builds the web view itself, so onCreateView will not load
        // launchUrl again.
        launchUrl = url;
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            // true keeps JavaScript timers running while paused.
            appView.handlePause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(true);
        }
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the fragment's own teardown.
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on, so plugins waiting on startActivityForResult get them.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }
}
