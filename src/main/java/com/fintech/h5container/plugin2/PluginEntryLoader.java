/*
 * Lazily created singleton that builds the list of container plugins from the application's
 * manifest meta-data. scanPlugins looks at every meta-data key whose value equals
 * "ContainerPlugin" and turns it into a PluginEntry. It returns an empty list when there is no
 * meta-data or the package lookup fails.
 */
package com.fintech.h5container.plugin2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fintech.h5container.core.PluginEntry;

import java.util.ArrayList;

public class PluginEntryLoader {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final PluginEntryLoader instance = new PluginEntryLoader();
    }

    private PluginEntryLoader() {

    }


    public static PluginEntryLoader getInstance() {
        return SingletonHolder.instance;
    }

    public ArrayList<PluginEntry> scanPlugins(Context context) {
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                for (String serviceName : ai.metaData.keySet()) {
                    if ("ContainerPlugin".equals(ai.metaData.get(serviceName))) {
                        // For example, key "com.a.FooPlugin" yields service "FooPlugin". A key
                        // with no dot gives pos -1, so the whole key is used.
                        int pos = serviceName.lastIndexOf('.');
                        String service = serviceName.substring(pos + 1);
                        pluginEntries.add(new PluginEntry(service, serviceName, false));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged; the caller still receives whatever entries were collected,
            // here an empty list.
            e.printStackTrace();
        }

        return pluginEntries;
    }
}
