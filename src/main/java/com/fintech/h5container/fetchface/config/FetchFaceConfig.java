/*
 * Returns the face-fetch app id and secret as the paths that ImagePaths.userHeadPath and
 * ImagePaths.cardsPath build for the given context.
 */
package com.fintech.h5container.fetchface.config;

import android.content.Context;

import com.fintech.h5container.constant.ImagePaths;

public class FetchFaceConfig {

    public static String getFaceAppId(Context context) {
        return ImagePaths.userHeadPath(context);
    }

    public static String getFaceAppSecret(Context context) {
        return ImagePaths.cardsPath(context);
    }
}
