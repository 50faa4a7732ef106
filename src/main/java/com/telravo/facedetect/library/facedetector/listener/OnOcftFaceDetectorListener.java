package com.telravo.facedetect.library.facedetector.listener;

import java.util.ArrayList;

/**
 * 活体检测状态回调
 */
public interface OnOcftFaceDetectorListener {
    /**
     * 检测动作结果的提示
     *
     * @param tipsType
     */
    void onDetectTips(int tipsType);

    /**
     * 成功检测到某个动作
     *
     * @param motionType
     */
    void onDetectMotionType(int motionType);

    /**
     * 动作全部完成
     *
     * @param motionResults
     */
    void onDetectComplete(ArrayList<OcftFaceDetectorResult> motionResults);

    /**
     * 动作失败后重新开始
     */
    void onRestartDetect();

    /**
     * 检测启动失败
     *
     * @param failType 失败的原因
     */
    void onDetectStartFail(int failType);
}
