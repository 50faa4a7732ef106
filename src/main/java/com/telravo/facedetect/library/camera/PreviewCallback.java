package com.telravo.facedetect.library.camera;

/**
 * 预览回调
 */

public interface PreviewCallback {
    /**
     * 预览每帧数据更新
     * @param data 预览每帧数据，NV21类型
     */
    void onPreviewFrame(byte[] data);
}
