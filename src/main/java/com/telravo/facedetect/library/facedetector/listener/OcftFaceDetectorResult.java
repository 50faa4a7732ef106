/*
 * Holds one detection result as plain public fields: the action code, face box, face count, head
 * angles, blur and brightness scores, the raw frame with its size and clockwise rotation, eye
 * distance and live score. The static factory copies these values from a detector frame. It then
 * builds two bitmaps from that frame: a full image, and a face image derived from the face box
 * together with that full image. Callers read the fields directly, and nothing is recomputed after
 * construction.
 */
package com.telravo.facedetect.library.facedetector.listener;

import android.graphics.Bitmap;

import com.telravo.facedetect.library.camera.BitmapUtil;
import com.pingan.ai.face.entity.PaFaceDetectFrame;

/**
 * 响应动作的结果
 */
public class OcftFaceDetectorResult {

    // 检测到的动作
    public int motionType;

    // 矩形框坐标
    public int rectX;
    public int rectY;
    public int rectW;
    public int rectH;

    // 人脸的个数
    public int faceNum;

    // 偏摆角
    public float yaw;

    // 俯仰角
    public float pitch;

    // 翻滚角
    public float roll;

    // 模糊度
    public float blurness;

    // 光照
    public float brightness;

    // 图像数据
    public byte[] frame;

    // 图片宽
    public int frmaeWidth;

    // 图片高
    public int frameHeight;

    // 图片顺时针旋转角度
    public int frmaeOri;

    // 图片瞳孔距离
    public float eyeDistance;

    // 活体检测得分
    public float liveScore;

    public Bitmap orignalBitmap;

    public Bitmap maskBitmap;

    public float confidence;

    /**
     * motionType comes from the caller's action argument, not from the frame. Every other field is
     * read from paFaceDetectFrame, so it must be non-null.
     */
    public static OcftFaceDetectorResult getFromFaceDetectorResult(int action, PaFaceDetectFrame paFaceDetectFrame) {
        OcftFaceDetectorResult ocftFaceDetectorResult = new OcftFaceDetectorResult();
        ocftFaceDetectorResult.motionType = action;
        ocftFaceDetectorResult.rectX = paFaceDetectFrame.rectX;
        ocftFaceDetectorResult.rectY = paFaceDetectFrame.rectY;
        ocftFaceDetectorResult.rectW = paFaceDetectFrame.rectW;
        ocftFaceDetectorResult.rectH = paFaceDetectFrame.rectH;
        ocftFaceDetectorResult.faceNum = paFaceDetectFrame.faceNum;
        ocftFaceDetectorResult.yaw = paFaceDetectFrame.yaw;
        ocftFaceDetectorResult.pitch = paFaceDetectFrame.pitch;
        ocftFaceDetectorResult.roll = paFaceDetectFrame.roll;
        ocftFaceDetectorResult.blurness = paFaceDetectFrame.blurness;
        ocftFaceDetectorResult.brightness = paFaceDetectFrame.brightness;
        // Only the array reference is assigned, so this result and the source frame share one byte
        // array, and a later write to either is seen by both.
        ocftFaceDetectorResult.frame = paFaceDetectFrame.frame;
        ocftFaceDetectorResult.frmaeWidth = paFaceDetectFrame.frmaeWidth;
        ocftFaceDetectorResult.frameHeight = paFaceDetectFrame.frameHeight;
        ocftFaceDetectorResult.frmaeOri = paFaceDetectFrame.frmaeOri;
        ocftFaceDetectorResult.eyeDistance = paFaceDetectFrame.eyeDistance;
        ocftFaceDetectorResult.liveScore = paFaceDetectFrame.liveScore;
        ocftFaceDetectorResult.orignalBitmap = BitmapUtil.getBitmap(paFaceDetectFrame.frmaeWidth, paFaceDetectFrame.frameHeight, paFaceDetectFrame.frame, paFaceDetectFrame.frmaeOri);
        // Assigned after orignalBitmap because that bitmap is passed in as the last argument;
        // swapping the two assignments would pass the field's initial null instead.
        ocftFaceDetectorResult.maskBitmap = BitmapUtil.getSmallBitmap(paFaceDetectFrame.frame,
                paFaceDetectFrame.rectX,
                paFaceDetectFrame.rectY,
                paFaceDetectFrame.rectW,
                paFaceDetectFrame.rectH,
                paFaceDetectFrame.frmaeWidth,
                paFaceDetectFrame.frameHeight,
                paFaceDetectFrame.frmaeOri,
                ocftFaceDetectorResult.orignalBitmap);
        return ocftFaceDetectorResult;
    }
}
