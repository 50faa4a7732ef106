package com.fintech.h5container.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The container's settings, read once from assets/h5container.properties.
 */
public class PropertiesManager {

    private static PropertiesManager instance;
    private final Properties properties = new Properties();

    /**
     * A missing or unreadable file is only logged. Every lookup then returns its default, and
     * getBoolean returns false.
     */
    private PropertiesManager(Context context) {
        try {
            InputStream in = context.getAssets().open("h5container.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            LogUtil.error("PropertiesManager", e.toString());
        }
    }

    /**
     * Only the first caller's context loads the file; later contexts change nothing.
     */
    public static synchronized PropertiesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PropertiesManager(context);
        }
        return instance;
    }

    public String getProperty(Context context, String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key) {
        // Only "true", in any case, gives true; a missing key gives false.
        return Boolean.parseBoolean(properties.getProperty(key));
    }
}
