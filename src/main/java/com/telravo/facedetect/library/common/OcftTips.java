/*
 * Defines the integer codes exchanged with the face detector and turns them into Chinese user
 * prompts. EnvironmentalTips codes arrive through the tip and motion-type callbacks, MotionType
 * codes name the liveness actions, and FailedType codes report start-up failures. OcftFaceDetector
 * compares incoming codes against these constants to decide when to restart detection and how to
 * label each result frame. The two lookup methods are stateless switches.
 */
package com.telravo.facedetect.library.common;

/**
 * 提示语
 */

public class OcftTips {
    /**
     * Environment and pose codes; OcftFaceDetector treats NO_FACE, MULTI_FACE and FACE_ILLEGAL as
     * reasons to clear results and restart detection, while every other code is only forwarded to
     * the listener.
     */
    public static class EnvironmentalTips {
        /**
         * 无法正对采集框
         **/
        public static final int NORMAL = 1001;
        /**
         * 人脸太靠左
         * */
        public static final int FACE_YAW_LEFT = 1004;
        /**
         * 人脸太靠右
         * */
        public static final int FACE_YAW_RIGHT = 1005;
        /**
         * 不能左歪头
         * */
        public static final int FACE_ROLL_LEFT = 1006;
        /**
         * 不能右歪头
         * */
        public static final int FACE_ROLL_RIGHT = 1007;
        /**
         * 不能仰头
         * */
        public static final int FACE_PITCH_UP = 1008;
        /**
         * 不能低头
         * */
        public static final int FACE_PITCH_DOWN = 1009;
        /**
         * 光线太暗了
         * */
        public static final int TOO_DARK = 1010;
        /**
         * 光线太亮了
         * */
        public static final int TOO_BRIGHT = 1011;
        /**
         * 图像太模糊
         * */
        public static final int TOO_FUZZY = 1012;
        /**
         * 人脸太靠近
         * */
        public static final int TOO_CLOSE = 1013;
        /**
         * 人脸太靠远
         * */
        public static final int TOO_FAR = 1014;
        /**
         * 没有检测到人脸
         * */
        public static final int NO_FACE = 1016;
        /**
         * 多人脸
         * */
        public static final int MULTI_FACE = 1017;
        /**
         * 存在换脸攻击
         * */
        public static final int FACE_ILLEGAL = 1018;
    }
    /**
     * Codes passed to onDetectStartFail: CAMERA_AUTH_FAIL when the camera cannot be opened,
     * SDK_FAIL when starting detection throws.
     */
    public static class FailedType {
        /**
         * 相机启动失败
         */
        public static final int CAMERA_AUTH_FAIL = 301;
        /**
         * sdk启动失败
         */
        public static final int SDK_FAIL = 302;
    }
    /**
     * Action codes as reported in onDetectMotionDone; they are not the MOTION_* result indices of
     * OcftFaceDetectorConfig, so RIGHT_HEAD 2030 is recorded as MOTION_RIGHT_HEAD 4.
     */
    public static class MotionType {
        public static final int EYE = 2000;
        public static final int HEAD = 2020;
        public static final int MOUTH = 2010;
        public static final int LEFT_HEAD = 2040;
        public static final int RIGHT_HEAD = 2030;
    }
    /**
     * Maps an environment code to its prompt text; any code without a case, such as 1002, 1015 or
     * a FailedType value like 301, falls through and yields the empty string rather than an
     * exception.
     */
    public static String getTipsDescription(int tipsCode) {
        String description = "";
        switch (tipsCode) {
            case EnvironmentalTips.NORMAL:
                description = "请正对采集框";
                break;
            case EnvironmentalTips.FACE_YAW_LEFT:
                description = "人脸太靠左";
                break;
            case EnvironmentalTips.FACE_YAW_RIGHT:
                description = "人脸太靠右";
                break;
            case EnvironmentalTips.FACE_ROLL_LEFT:
                description = "不能向左歪头";
                break;
            case EnvironmentalTips.FACE_ROLL_RIGHT:
                description = "不能向右歪头";
                break;
            case EnvironmentalTips.FACE_PITCH_UP:
                description = "不能仰头";
                break;
            case EnvironmentalTips.FACE_PITCH_DOWN:
                description = "不能低头";
                break;
            case EnvironmentalTips.TOO_DARK:
                description = "光线太暗了";
                break;
            case EnvironmentalTips.TOO_BRIGHT:
                description = "光线太亮了";
                break;
            case EnvironmentalTips.TOO_FUZZY:
                description = "图像太模糊";
                break;
            case EnvironmentalTips.TOO_CLOSE:
                description = "人脸过于靠近";
                break;
            case EnvironmentalTips.TOO_FAR:
                description = "人脸过于靠远";
                break;
            case EnvironmentalTips.NO_FACE:
                description = "没有检测到人脸";
                break;
            case EnvironmentalTips.MULTI_FACE:
                description = "存在多人脸";
                break;
            case EnvironmentalTips.FACE_ILLEGAL:
                description = "存在换脸攻击";
                break;
        }
        return description;
    }
    /**
     * Same lookup for action codes, e.g. EYE 2000 gives the blink prompt; anything outside the
     * five MotionType values, including environment codes, returns "".
     */
    public static String getMotionTypeTips(int motionType) {
        String tips = "";
        switch (motionType) {
            case MotionType.EYE:
                tips = "请缓慢眨眼";
                break;
            case MotionType.MOUTH:
                tips = "请缓慢张嘴";
                break;
            case MotionType.HEAD:
                tips = "请缓慢摇头";
                break;
            case MotionType.RIGHT_HEAD:
                tips = "向右缓慢转头";
                break;
            case MotionType.LEFT_HEAD:
                tips = "向左缓慢转头";
                break;
        }
        return tips;
    }
}
