/*
 * Holds the SDK version string that OcftFaceDetector.getSDKInfo hands out.
 */
package com.telravo.facedetect.library.common;

/**
 * sdk信息
 */

public class OcftSdkInfo {
    private String version = "1.4.3";

    public String getVersion() {
        return version;
    }
}
