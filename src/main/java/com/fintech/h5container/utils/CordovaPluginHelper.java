/*
 * Process-wide registry of CordovaPlugin instances keyed by int, held in a SparseArray inside a
 * lazily created singleton. Plugins are added without overwriting, fetched with a cast to the
 * caller's type, and removed one at a time or all at once.
 */
package com.fintech.h5container.utils;

import android.util.SparseArray;

import com.fintech.h5container.core.CordovaPlugin;

public class CordovaPluginHelper implements NoProguard {
    private SparseArray<CordovaPlugin> mPluginArray;

    private CordovaPluginHelper() {
        mPluginArray = new SparseArray<CordovaPlugin>();
    }

    public void addPlugin(int key, CordovaPlugin value) {
        // A key already in use keeps its first plugin; the new value is dropped silently.
        if (mPluginArray != null && mPluginArray.get(key) == null) {
            mPluginArray.put(key, value);
        }
    }

    public void clear() {
        if (mPluginArray != null) {
            mPluginArray.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T getPlugin(int key) {
        return (T) (mPluginArray != null ? mPluginArray.get(key) : null);
    }

    public static CordovaPluginHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void removePlugin(int key) {
        if (mPluginArray != null && mPluginArray.get(key) != null) {
            mPluginArray.remove(key);
        }
    }

    private static class InstanceHolder {
        private static final CordovaPluginHelper INSTANCE = new CordovaPluginHelper();
    }
}
