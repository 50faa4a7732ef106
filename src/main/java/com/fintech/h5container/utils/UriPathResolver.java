package com.fintech.h5container.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri into a file path.
 */
public class UriPathResolver {

    /** Also resolves the document Uris of the system picker (media and downloads). */
    public static String getPathKitKat(Activity activity, Uri uri) {
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, for example image:42; the last
                // part is the MediaStore image row id.
                String[] split = id.split(":");
                return query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A numeric id returns this lookup's result, even if it is null, without
                    // trying the plain lookup.
                    return query(activity, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                } catch (NumberFormatException e) {
                    // Non-numeric ids fall through to the generic lookup below.
                }
            }
        }
        // Other providers and non-document Uris go to the plain lookup.
        return getPathLegacy(activity, uri);
    }

    public static String getPathLegacy(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return query(activity, uri, null, null);
    }

    private static String query(Activity activity, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row only. A query error is logged and gives null.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.error("UriPathResolver", e.toString());
        } finally {
            // The cursor is closed on every path, including after a return or an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
