package com.telravo.intelligentcertify.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a JPEG file.
 */
public class ImageSaveUtils {

    /**
     * @return the saved file's path, or null when nothing was saved
     */
    public static String saveBitmap(Bitmap bitmap, File directory, String fileName) {
        // An existing directory is used, or else it is created; null if it cannot be.
        if (bitmap == null || (!directory.isDirectory() && !directory.mkdirs())) {
            return null;
        }
        File file = new File(directory, fileName);
        // A file with the same name is overwritten; the stream is closed on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
