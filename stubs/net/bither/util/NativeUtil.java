package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the libjpeg JPEG compressor (net.bither.util, not served by any registry): the
 * same calls, done with Bitmap.compress, lowering the JPEG quality until the picture fits.
 */
public class NativeUtil {

    /** Reads the picture at path and returns it as JPEG of at most maxKb kilobytes. */
    public static byte[] compressBitmap(String path, int maxKb) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        return compress(bitmap, maxKb * 1024L);
    }

    /** Writes the bitmap to path as JPEG of at most maxKb kilobytes. */
    public static void compressBitmap(Bitmap bitmap, String path, int maxKb) {
        write(compress(bitmap, maxKb * 1024L), path);
    }

    /** Writes the bitmap to path as JPEG of at most maxBytes bytes. */
    public static void directCompress(Bitmap bitmap, String path, int maxBytes) {
        write(compress(bitmap, maxBytes), path);
    }

    private static byte[] compress(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 5) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    private static void write(byte[] bytes, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
