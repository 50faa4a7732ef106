package com.obtarel.facedect.utils;

/**
 * Saves a bitmap as a JPEG file: the telravo screen's helper.
 */
public class ImageSaveUtils extends com.telravo.intelligentcertify.utils.ImageSaveUtils {
}
