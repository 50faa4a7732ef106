package com.telravo.facedetect.library.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Camera frames (NV21) to bitmaps, and bitmaps to Base64 JPEG; shared by both face screens and
 * the face log.
 */
public class BitmapUtil {

    /**
     * The NV21 frame as an ARGB bitmap, turned clockwise by rotation degrees; null without data.
     */
    public static Bitmap getBitmap(int width, int height, byte[] nv21, int rotation) {
        // NV21 holds a full Y plane and then interleaved V/U at quarter resolution, 1.5 bytes per
        // pixel: 640x480 needs 460800 bytes.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Two Y rows share one V/U row.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Y starts at 16 in the video range; lower values are treated as black.
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                // One V/U pair covers two pixels; in NV21, V comes first.
                if ((i & 1) == 0) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                // Fixed point with 10 fractional bits: 1192/1024 is about 1.164.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each channel is 18 bits; the shifts move its top 8 bits into the red, green and
                // blue bytes.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Any multiple of 360, including 0 and -360, keeps the bitmap unrotated.
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For 90 or 270 the result's width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int c) {
        // 262143 is 2^18 - 1: 255 with 10 fractional bits.
        return c < 0 ? 0 : (c > 262143 ? 262143 : c);
    }

    /**
     * The face rectangle cut out of the full bitmap (clipped to it); null when nothing is left.
     */
    public static Bitmap getSmallBitmap(byte[] frame, int rectX, int rectY, int rectW, int rectH,
                                        int width, int height, int rotation, Bitmap full) {
        if (full == null) {
            return null;
        }
        // Clips to the bitmap: rectX -10, rectW 100 on an 80-wide bitmap gives x 0, w 80.
        int x = Math.max(rectX, 0);
        int y = Math.max(rectY, 0);
        int w = Math.min(rectX + rectW, full.getWidth()) - x;
        int h = Math.min(rectY + rectH, full.getHeight()) - y;
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(full, x, y, w, h);
    }

    /**
     * JPEG of the bitmap, Base64 without line breaks; null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
