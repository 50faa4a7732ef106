package com.pingan.ai.face.entity;

/**
 * One analysed camera frame: the face found in it, its pose and quality, and the NV21 data.
 */
public class PaFaceDetectFrame implements Cloneable {
    public int frmaeWidth;
    public int frameHeight;
    public int frmaeOri;
    public int faceNum;
    public int rectX;
    public int rectY;
    public int rectW;
    public int rectH;
    public float eyeDistance;
    public float yaw;
    public float roll;
    public float pitch;
    public float blurness;
    public float brightness;
    public float liveScore;
    public byte[] frame;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
