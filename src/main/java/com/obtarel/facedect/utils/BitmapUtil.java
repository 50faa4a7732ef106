package com.obtarel.facedect.utils;

/**
 * The screen's bitmap helpers: those of the face library.
 */
public class BitmapUtil extends com.telravo.facedetect.library.camera.BitmapUtil {
}
