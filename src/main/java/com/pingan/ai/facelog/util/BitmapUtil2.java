package com.pingan.ai.facelog.util;

import android.graphics.Bitmap;

import com.telravo.facedetect.library.camera.BitmapUtil;

import java.io.ByteArrayOutputStream;

/**
 * Frame images for the face log.
 */
public class BitmapUtil2 {

    public static Bitmap toBitmap(int width, int height, byte[] nv21, int rotation) {
        return BitmapUtil.getBitmap(width, height, nv21, rotation);
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 80 of 100, and the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
