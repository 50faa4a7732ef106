/*
 * Drives a camera-based liveness check: it opens the camera through CameraSurfaceView, feeds
 * preview frames to PaFaceDetectorManager, and relays the manager's callbacks to an
 * OnOcftFaceDetectorListener. The constructor copies thresholds into LiveFaceConfig, creates the
 * camera view and wires the manager to paListener; start then opens the camera, begins preview and
 * hands the requested motions to the manager. Each passed action and the final face frame are
 * collected in results, which is delivered only on completion and cleared whenever detection
 * restarts after no face, several faces or an illegal face is reported. The previewing and
 * detecting flags turn repeated start, stop, startPreview and stopPreview calls into no-ops.
 */
package com.telravo.facedetect.library.facedetector;

import android.app.Activity;

import com.telravo.facedetect.library.camera.CameraSurfaceView;
import com.telravo.facedetect.library.camera.PreviewCallback;
import com.telravo.facedetect.library.common.OcftSdkInfo;
import com.telravo.facedetect.library.common.OcftTips;
import com.telravo.facedetect.library.facedetector.listener.OcftFaceDetectorResult;
import com.telravo.facedetect.library.facedetector.listener.OnOcftFaceDetectorListener;
import com.pingan.ai.face.config.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.PaFaceDetectorManager;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

import java.util.ArrayList;

/**
 * ocft face detector
 */

public class OcftFaceDetector {

    // 记录preview状态
    private volatile boolean previewing = false;
    // 记录人脸检测状态
    private volatile boolean detecting = false;
    private Activity activity;
    // 摄像头预览view
    private CameraSurfaceView cameraView;
    // 人脸检测结果
    private ArrayList<OcftFaceDetectorResult> results;
    // 相机启动状态
    private boolean cameraOpened;
    // 平安人脸检测管理类
    private PaFaceDetectorManager manager;
    // 当前检测动作
    private ArrayList<Integer> motions;
    /**
     * Set once in init; the constructor rejects null, so the callbacks call it without checks.
     */
    private OnOcftFaceDetectorListener listener;

    // 记录tips出现次数
    private int tipsCount = 0;
    //检测回调
    private OnPaFaceDetectorListener paListener = new OnPaFaceDetectorListener() {
        // Only code 1022 delivers results; any other completion code is ignored and nothing
        // reaches the listener.
        @Override
        public void onDetectComplete(int code, PaFaceDetectFrame paFaceDetectFrame) {
            // 1022: detection finished successfully
            if (code == 1022) {
                // The final frame, when present, is appended as MOTION_NORMAL_FACE after all
                // action frames, so it is the last element the listener sees.
                if (paFaceDetectFrame != null) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_NORMAL_FACE, paFaceDetectFrame));
                }
                // Passes the live list, not a copy; a later restart clears this same list object.
                listener.onDetectComplete(results);
            }
        }

        // Per-frame face info is ignored.
        @Override
        public void onDetectFaceInfo(int i, PaFaceDetectFrame paFaceDetectFrame) {

        }

        // Translates the manager's action code into the MOTION_* index stored with the frame, e.g.
        // code 2010 (MOUTH) is recorded as MOTION_MOUTH 1. A null frame or an unlisted code
        // records nothing and the listener is not told.
        @Override
        public void onDetectMotionDone(int code, PaFaceDetectFrame paFaceDetectFrame) {
            // 动作检测是否通过
            if (paFaceDetectFrame != null) {
                if (code == OcftTips.MotionType.EYE) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_EYE, paFaceDetectFrame));
                } else if (code == OcftTips.MotionType.HEAD) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_HEAD, paFaceDetectFrame));
                } else if (code == OcftTips.MotionType.MOUTH) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_MOUTH, paFaceDetectFrame));
                } else if (code == OcftTips.MotionType.LEFT_HEAD) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_LEFT_HEAD, paFaceDetectFrame));
                } else if (code == OcftTips.MotionType.RIGHT_HEAD) {
                    results.add(OcftFaceDetectorResult.getFromFaceDetectorResult(OcftFaceDetectorConfig.MOTION_RIGHT_HEAD, paFaceDetectFrame));
                }
            }
        }

        // For NO_FACE, MULTI_FACE or FACE_ILLEGAL it discards collected frames, stops the manager
        // and restarts with the same motions, then reports onRestartDetect; every code, restart or
        // not, is afterwards forwarded through onDetectMotionType.
        @Override
        public void onDetectMotionType(int code) {
            if (code == OcftTips.EnvironmentalTips.MULTI_FACE
                    || code == OcftTips.EnvironmentalTips.NO_FACE
                    || code == OcftTips.EnvironmentalTips.FACE_ILLEGAL) {
                results.clear();
                // 人脸丢失或不合格时重新开始检测
                stopFaceDetect();
                // Reuses the motions stored by the last startDetect, which also resets tipsCount
                // to 0.
                startDetect(motions);
                listener.onRestartDetect();
            }
            listener.onDetectMotionType(code);
        }

        @Override
        public void onDetectTips(int code) {
            // The first four tips after each startDetect only advance tipsCount and are dropped;
            // from the fifth on, each tip is forwarded. Example: tips 1 to 4 move tipsCount from 0
            // to 4, tip 5 reaches the else branch. A restart code resets tipsCount through
            // startDetect, so the four-tip grace period begins again.
            if (tipsCount < 4) {
                tipsCount++;
            } else {
                // 人脸丢失或不合格时重新开始检测
                if (code == OcftTips.EnvironmentalTips.MULTI_FACE
                        || code == OcftTips.EnvironmentalTips.NO_FACE
                        || code == OcftTips.EnvironmentalTips.FACE_ILLEGAL) {
                    results.clear();
                    stopFaceDetect();
                    startDetect(motions);
                    listener.onRestartDetect();
                }
                // Runs after any restart, so the listener sees onRestartDetect before the tip that
                // caused it.
                listener.onDetectTips(code);
            }
        }
    };


    /**
     * camera preview update call back, record frame number,
     * skip the first 14 frames, then pass every frame to the detector
     */
    private PreviewCallback previewCallback = new PreviewCallback() {
        // Counts every frame since this detector was built; it is never reset, so the 14-frame
        // warm-up happens once per detector, not on each start.
        private int frameCount = 0;

        @Override
        public void onPreviewFrame(byte[] bytes) {
            frameCount++;
            if (frameCount >= 15) {
                // The running count doubles as the frame index, so the first frame the manager
                // receives is numbered 15; camera mode, orientation and size are read from the
                // view on every frame.
                manager.detectPreviewFrame(frameCount, bytes, cameraView.getCameraMode(),
                        cameraView.getCameraOri(), cameraView.getCameraWidth(), cameraView.getCameraHeight());
            }
        }
    };

    /**
     * Throws IllegalArgumentException for a null listener before touching the camera or manager;
     * after that, thresholds are copied, the result list and camera view are created, and only
     * then is the manager initialised and the listener attached.
     */
    public OcftFaceDetector(Activity activity, OnOcftFaceDetectorListener detectorListener) {
        if (detectorListener == null) {
            throw new IllegalArgumentException("detectorListener should not be null!");
        }
        this.activity = activity;
        // Copies thresholds before the manager is initialised; because they go into static
        // LiveFaceConfig fields, later edits to OcftFaceDetectorConfig take effect only when the
        // next detector is constructed.
        applyConfig();
        results = new ArrayList<OcftFaceDetectorResult>();
        cameraView = new CameraSurfaceView(activity);
        manager = PaFaceDetectorManager.getInstance();
        init(activity, cameraView, detectorListener);
    }


    private void applyConfig() {
        LiveFaceConfig.ACE_ALIVE = OcftFaceDetectorConfig.ACE_ALIVE;
        LiveFaceConfig.ACE_EYE_CONFIDENCE = OcftFaceDetectorConfig.ACE_EYE_CONFIDENCE;
        LiveFaceConfig.ACE_EYE_OPEN = OcftFaceDetectorConfig.ACE_EYE_OPEN;
        LiveFaceConfig.ACE_EYE_CLOSE = OcftFaceDetectorConfig.ACE_EYE_CLOSE;
        LiveFaceConfig.THRESHOLD_HEAD_LEFT = OcftFaceDetectorConfig.THRESHOLD_HEAD_LEFT;
        LiveFaceConfig.THRESHOLD_HEAD_RIGHT = OcftFaceDetectorConfig.THRESHOLD_HEAD_RIGHT;
        LiveFaceConfig.ACE_MOUTH_OPEN = OcftFaceDetectorConfig.ACE_MOUTH_OPEN;
        LiveFaceConfig.ACE_MOUTH_CLOSE = OcftFaceDetectorConfig.ACE_MOUTH_CLOSE;
        LiveFaceConfig.ACE_MOUTH_CONFIDENCE = OcftFaceDetectorConfig.ACE_MOUTH_CONFIDENCE;
        LiveFaceConfig.ACE_YRP = OcftFaceDetectorConfig.ACE_YRP;
        LiveFaceConfig.ACE_DARKNESS = OcftFaceDetectorConfig.ACE_DARKNESS;
        LiveFaceConfig.ACE_BRIGHTNESS = OcftFaceDetectorConfig.ACE_BRIGHTNESS;
        LiveFaceConfig.ACE_FUZZY = OcftFaceDetectorConfig.ACE_FUZZY;
        LiveFaceConfig.ACE_SCREEN_RATIO_FAR = OcftFaceDetectorConfig.ACE_SCREEN_RATIO_FAR;
        LiveFaceConfig.ACE_SCREEN_RATIO_NEAR = OcftFaceDetectorConfig.ACE_SCREEN_RATIO_NEAR;
        LiveFaceConfig.THRESHOLD_RECOGNIZE = OcftFaceDetectorConfig.THRESHOLD_RECOGNIZE;
    }

    /**
     * 初始化检测
     *
     * @param activity
     * @param view
     */
    private void initDetector(Activity activity, CameraSurfaceView view) {
        // init detector
        manager.initFaceDetector(activity);
        //set is live detect 设置是否使用活体
        manager.setIsDetectAlive(true);
        //set live model 2m or 900k
        manager.setLiveModel(LiveFaceConfig.LIVE_MODEL_900K);
        // Routes all manager callbacks to paListener, which fills results and calls the client
        // listener.
        manager.setOnFaceDetectorListener(paListener);
        //set log enable
        manager.setLoggerEnable(false);
    }

    /**
     * 初始化
     *
     * @param activity
     * @param view
     */
    private void init(Activity activity, CameraSurfaceView view, OnOcftFaceDetectorListener detectorListener) {
        // Initialises the detector before the camera preview is set up.
        initDetector(activity, view);
        // init camera preview
        cameraView.initPreview(1);
        // The listener is set last; start still checks it for null.
        setListener(detectorListener);
    }

    /**
     * 设置监听
     *
     * @param detectorListener detector listener
     */
    private void setListener(OnOcftFaceDetectorListener detectorListener) {
        this.listener = detectorListener;
    }

    /**
     * 启动检测
     *
     * @param motions 检测动作
     */
    private void startDetect(ArrayList<Integer> motions) {
        // reset tips counter
        tipsCount = 0;
        // Clears results so a new run never mixes frames from an earlier one.
        results.clear();
        // 取出检测动作
        this.motions = motions;
        // Keeps the caller's list in motions for restarts but gives the manager a separate list
        // object.
        ArrayList<Integer> detectMotions = new ArrayList<Integer>();
        // A null list throws NullPointerException here, which start reports as SDK_FAIL; an empty
        // list hands the manager no actions.
        for (int i = 0; i < motions.size(); i++) {
            detectMotions.add(motions.get(i));
        }
        manager.setMotions(detectMotions);
        // 启动检测
        manager.startFaceDetect();
    }

    /**
     * 相机启动
     *
     * @return 是否启动成功
     */
    private boolean openCamera() {
        return cameraView.openCamera();
    }

    /**
     * begin preview
     */
    private void beginPreview() {
        cameraView.startPreview();
        // Attaches the callback that feeds frames to the manager.
        cameraView.setPreviewCallback(previewCallback);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Detaches the frame callback before stopping preview and releasing the camera, so no
        // frame is passed to the manager during teardown.
        cameraView.setPreviewCallback(null);
        cameraView.stopPreview();
        cameraView.relaseCamera();
    }

    /**
     * 停止检测
     */
    private void stopFaceDetect() {
        manager.stopFaceDetect();
    }

    /**
     * release ocft face detector resource
     */
    private void release() {
        manager.relase();
    }

    /**
     * get sdk info
     *
     * @return get sdk info
     */
    public static OcftSdkInfo getSDKInfo() {
        return new OcftSdkInfo();
    }

    /**
     * release detector resource
     */
    public void destroy() {
        // Releases only the detector manager; the camera is released through stop or stopPreview.
        release();
    }

    /**
     * 获取OcftFaceDetectorSurfaceView，用以预览
     *
     * @return OcftFaceDetectorSurfaceView
     */
    public OcftFaceDetectorSurfaceView getSurfaceView() {
        // Returns the preview view held by the camera view, for the caller to place in its layout.
        return cameraView.getSurfaceView();
    }

    /**
     * 启动人脸检测流程
     *
     * @param motions 检测动作
     */
    public void start(ArrayList<Integer> motions) {
        // Does nothing while a run is active; stop clears detecting. The camera is reopened on
        // every start because stopPreview releases it.
        if (!detecting) {
            cameraOpened = openCamera();
            if (cameraOpened) {
                startPreview();
                // A failure inside startDetect is reported as SDK_FAIL; detecting is still set
                // below, so stop is needed before start will try again.
                try {
                    startDetect(motions);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onDetectStartFail(OcftTips.FailedType.SDK_FAIL);
                    }
                }
                detecting = true;
            } else {
                // A camera open failure leaves detecting false, so start can be called again.
                if (listener != null) {
                    listener.onDetectStartFail(OcftTips.FailedType.CAMERA_AUTH_FAIL);
                }
            }
        }
    }

    /**
     * start preview
     */
    public void startPreview() {
        // The previewing flag makes repeated calls no-ops.
        if (!previewing) {
            beginPreview();
        }
        previewing = true;
    }

    /**
     * stop face detect,relase camera resource and so on
     */
    public void stop() {
        // Acts only on a run that start began with an open camera; otherwise it does nothing and
        // leaves the flags as they are.
        if (detecting && cameraOpened) {
            stopFaceDetect();
            stopPreview();
            detecting = false;
        }
    }

    /**
     * stop preview
     */
    public void stopPreview() {
        // Releases the whole camera, not just the preview, so the next start has to reopen it.
        if (previewing) {
            releaseCamera();
        }
        previewing = false;
    }
}
