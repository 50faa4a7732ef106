/*
 * Builds file paths under the app's files directory, each named by the current time in
 * milliseconds plus a fixed suffix. For a time of 1234, cardsPath gives the files path, then the
 * separator, then "1234cards.jpg". Calls within the same millisecond return the same path.
 * newTimestampPath adds no suffix or extension.
 */
package com.fintech.h5container.constant;

import android.content.Context;

import com.fintech.h5container.utils.StorageUtils;

import java.io.File;

public class ImagePaths {

    public static String userHeadPath(Context context) {
        return StorageUtils.getFilesPath(context) + fileSeparator + System.currentTimeMillis() + "userhead.jpg";
    }

    public static String newTimestampPath(Context context) {
        return StorageUtils.getFilesPath(context) + fileSeparator + System.currentTimeMillis();
    }

    public static String cardsPath(Context context) {
        return StorageUtils.getFilesPath(context) + fileSeparator + System.currentTimeMillis() + "cards.jpg";
    }

    public static String tempPath(Context context) {
        return StorageUtils.getFilesPath(context) + fileSeparator + System.currentTimeMillis() + "temp.jpg";
    }

    public static String btnPath(Context context) {
        return StorageUtils.getFilesPath(context) + fileSeparator + System.currentTimeMillis() + "btn.jpg";
    }

    public static final String fileSeparator = File.separator;

}
