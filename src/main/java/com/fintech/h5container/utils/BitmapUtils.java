package com.fintech.h5container.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Rotation and size reduction of captured pictures.
 */
public class BitmapUtils {

    /** Returns the bitmap turned by angle degrees. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // At 90 or 270 degrees, width and height swap; for example, 640x480 becomes 480x640.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Returns the picture re-encoded as JPEG at the highest quality that fits in maxKb kilobytes. */
    public static Bitmap scaleSizeImage(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Drops quality by 10 while the JPEG is over maxKb, stopping at 10, where the result may
        // still be too large. The size is truncated to whole KB, so 200.9 KB passes a maxKb of
        // 200.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
