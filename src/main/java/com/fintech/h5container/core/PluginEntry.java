package com.fintech.h5container.core;

import java.io.Serializable;

/**
 * A plugin the page may call: its service name and class. Serializable, so the list goes to the
 * container as an Intent extra; the container hands each on to Cordova as its own entry.
 */
public class PluginEntry implements Serializable {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }

    /**
     * Package-private, so only the core package converts entries; onload is passed to Cordova
     * unchanged.
     */
    org.apache.cordova.PluginEntry toCordova() {
        return new org.apache.cordova.PluginEntry(service, pluginClass, onload);
    }
}
