/*
 * Runs a frame-by-frame face liveness check: camera frames handed to pushFrame are queued, taken
 * one at a time by a background DetectThread, and fed to processFrame. processFrame first needs a
 * steady, well-posed, live face, then works through a list of motion codes (head turns, blink,
 * mouth). Each detect method calls detectFaces to refill the shared detectFrame from the native
 * PFaceDetector, gates it through checkFaceValid, angle limits and checkBlurAndLight, and keeps
 * per-motion flags across frames until the motion completes. Results reach the listener only
 * through sendMessage and DetectHandler, which split codes into tips, motion types, per-motion
 * completion and overall completion. initFaceDetector must get past its model path check before
 * frames are processed, and setMotions supplies the list that processFrame consumes.
 */
package com.pingan.ai.face.detect;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.ai.b.b.a_2;
import com.pingan.ai.b.c.x;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.entity.PreviewFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.face.utils.DetectUtils;
import com.pingan.ai.face.utils.PaFaceLogger;
import com.pingan.ai.facelog.LogUploader;
import com.pingan.ai.log.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import pingan.ai.paverify.vertify.PFaceDetector;
import pingan.ai.paverify.vertify.PFaceDetector.AceFaceInfo;
import pingan.ai.paverify.vertify.PFaceDetector.FaceConfig;

import static com.pingan.ai.face.config.LiveFaceConfig.ACE_ALIVE;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_BRIGHTNESS;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_DARKNESS;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_EYE_CLOSE;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_EYE_CONFIDENCE;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_EYE_OPEN;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_FUZZY;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_MOUTH_CLOSE;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_MOUTH_CONFIDENCE;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_MOUTH_OPEN;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_SCREEN_RATIO_FAR;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_SCREEN_RATIO_NEAR;
import static com.pingan.ai.face.config.LiveFaceConfig.ACE_YRP;
import static com.pingan.ai.face.config.LiveFaceConfig.LIVE_MODEL_2M;
import static com.pingan.ai.face.config.LiveFaceConfig.THRESHOLD_COVERED_EYE;
import static com.pingan.ai.face.config.LiveFaceConfig.THRESHOLD_HEAD_LEFT;
import static com.pingan.ai.face.config.LiveFaceConfig.THRESHOLD_HEAD_RIGHT;
import static com.pingan.ai.face.config.LiveFaceConfig.THRESHOLD_RECOGNIZE;

/**
 * Detection state lives in instance fields touched by three threads: the caller (pushFrame, start,
 * stopDetect), the worker that runs processFrame, and the handler's thread that reads doneMotion
 * and the kept frames. processFrame is synchronized on the detector, and running is volatile.
 */
public class LiveFaceDetector {
    public int state = 0;
    private final int stateIdle = 0;
    private final int stateActive = 1;
    /**
     * Bounded to five frames when start creates it. pushFrame offers into it and the worker takes
     * from it. stopDetect sets it to null, after which pushFrame discards incoming frames.
     */
    private BlockingDeque<PreviewFrame> frameQueue = null;
    private DetectThread detectWorker = null;
    private Thread workerThread = null;
    /**
     * The worker re-reads this only after processFrame returns. Clearing it alone therefore leaves
     * the worker waiting in take until a frame arrives or stopDetect interrupts it.
     */
    private volatile boolean running = true; // 检测线程是否在运行
    /**
     * Created in start on the calling thread, so listener callbacks run on that thread's Looper.
     * Once stopDetect or the 1022 branch sets it to null, sendMessage drops every code.
     */
    private DetectHandler handler = null; // 消息
    private OnPaFaceDetectorListener listener; // 结果监听器

    /**
     * Id of the last frame accepted by pushFrame. It is read only when a message with code 6
     * reaches the handler, where it is paired with detectFrame.
     */
    private int frameId; // frame Id
    /**
     * Position snapshot that detectNormalFace takes whenever the face box jumps. Only lastRectX
     * and lastRectY are compared again; the rest are stored here and cleared by resetDetectState.
     */
    private int lastRectX = 0; // 上一帧人脸框坐标x
    private int lastRectY = 0; // 上一帧人脸框坐标y
    private int lastRectW = 0; // 上一帧人脸框宽度
    private int lastRectH = 0; // 上一帧人脸框高度
    private float lastYaw = 0; // 上一帧左右偏角度
    private float lastRoll = 0; // 上一帧转动偏角度
    private float lastPitch = 0; // 上一帧俯仰角度
    private float lastBlurness = 0; // 上一帧模糊度
    private float lastBrightness = 0; // 上一帧亮度
    private float lastEyeDistance = 0;// 上一帧眼距离
    /**
     * Sliding window of the last three tip codes from every check, fed by stableTip.
     * resetMotionState does not clear it; deInit does.
     */
    private List<Integer> recentCodes = new ArrayList<Integer>();// 最近的几次检测结果，完全一致时提示
    private long lastTipTimeMillis = 0L;// 最近一次提示消息时间
    /**
     * Counts calls to sendMessage outside the 2000 to 3999 range and is never reset. From the
     * second such call onward, prevTip follows lastTip for the life of the instance.
     */
    private int tipCount = 0;
    private Context mContext;
    /**
     * While false, processFrame sends every frame to detectNormalFace. It becomes true on the
     * first frame that passes, and resetMotionState sets it back to false.
     */
    private boolean initialized; // 是否进行了初始化检测，活体
    private boolean sessionActive;
    private boolean pendingFlag;
    /**
     * Motion being checked. The codes 2000, 2010, 2020, 2030 and 2040 each select a detect method;
     * the 0 set by resetMotionState selects none.
     */
    private int currentMotion; // 当前检测的动作
    /**
     * The caller's list from setMotions, used in place: processFrame removes codes from its head
     * as each motion starts.
     */
    private List<Integer> motionQueue; // 检测的动作
    /**
     * True means the next processed frame pulls a new code from motionQueue. It is set after each
     * initial face check, and from then on holds the result of the last motion method.
     */
    private boolean motionPending;
    /**
     * Lets only one frame be queued or in progress at a time. pushFrame sets it; the worker clears
     * it after processFrame, and so does resetDetectState.
     */
    private boolean frameBusy = false;
    /**
     * Single scratch record reused by every detection. Its fields are overwritten each frame, so
     * anything kept past the frame is taken with clone.
     */
    private PaFaceDetectFrame detectFrame;

    /**
     * Taken from the sharpest qualifying frame of the initial face check. Each motion's captured
     * feature is compared against it by isFeatureDistinct before the motion counts.
     */
    private float[] bestFeature;// 最清晰图片的特征，防连续攻击
    private float[] headFeature;
    private float[] eyeFeature;
    private float[] mouthFeature;
    private float[] rightHeadFeature;//右转头
    private float[] leftHeadFeature;//左转头

    /**
     * Code of the motion that just finished. The handler reads it on 1021 to pick which kept frame
     * goes to the listener.
     */
    private int doneMotion;
    /**
     * Replaced whenever a sharper frame passes the initial check, and given the live score. It is
     * the frame delivered on 1022.
     */
    private PaFaceDetectFrame bestFrame; // 最清晰帧
    private PaFaceDetectFrame headFrame; // 转头帧
    private PaFaceDetectFrame eyeFrame; // 眨眼帧
    private PaFaceDetectFrame mouthFrame; // 张嘴帧
    private PaFaceDetectFrame rightHeadFrame; // 右转头帧
    private PaFaceDetectFrame leftHeadFrame; // 左转头帧
    /**
     * Qualifying initial frames since the last live-score failure. Zero means the next qualifying
     * frame starts a fresh bestFrame.
     */
    private int goodFrameCount; // 合格帧数
    /**
     * Counts initial frames whose box stayed within 30 pixels of the snapshot. Once it reaches 3,
     * the position test is skipped until resetMotionState.
     */
    private int fuzzyCount;//模糊帧
    /**
     * lastTip and prevTip hold the last two non-motion codes passed to sendMessage, which uses
     * them in place of 1001.
     */
    private int lastTip;//最后一次提示
    private int prevTip;
    private float lastAngle;
    private float lastScore;
    /**
     * Set by the first successful nativeInitialize. Once true, initFaceDetector skips native setup
     * and just returns true.
     */
    private boolean isInitSuccess;
    // 默认为活体检测
    private boolean detectAlive = true;

    /**
     * Last native live score from detectNormalFace. It is compared with ACE_ALIVE and copied into
     * bestFrame.
     */
    private float liveScore;
    /**
     * These flags, together with the eye flags and the left and right seen flags, record the first
     * half of a motion across frames. They are cleared on completion, on a feature mismatch, on a
     * lost face for that motion, or by resetMotionState.
     */
    private boolean headTurned;
    private boolean mouthOpened;
    private boolean mouthClosed;
    private boolean eyeClosed;
    private boolean eyeOpened;
    /**
     * Yaw at which the free head turn started; 0 means no start yet. checkFaceValid also resets it
     * to 0 when the face is lost.
     */
    private float headStartYaw;
    private boolean leftHeadSeen;
    private boolean rightHeadSeen;
    /**
     * Latched by checkHeadForward once the face is back within 8 degrees of yaw. The three head
     * motions share it, and it is cleared when one of them completes.
     */
    private boolean headForward;
    /**
     * Chooses between the two live threshold sets in initFaceDetector.
     */
    private int liveModel;
    /**
     * Set on every pushFrame, even for dropped frames. checkFaceValid uses these values for the
     * 60-pixel edge margin.
     */
    private int previewWidth;
    private int previewHeight;
    private int previewRotation;
    private String logTag;
    /**
     * Created by start and emptied by stopDetect. appendLog writes to it only when a log collector
     * is set.
     */
    private StringBuilder logBuffer;
    private LogUploader logCollector;
    /**
     * These tags label the logs. They also tell checkFaceValid which motion's progress to clear
     * when the face is lost.
     */
    private final String normalFaceTag = "detect normal face";
    private final String eyeTag = "detect eye";
    private final String mouthTag = "detect mouth";
    private final String headTag = "detect head";
    private final String rightHeadTag = "detect right head";
    private final String leftHeadTag = "detect left head";

    public LiveFaceDetector() {
    }

    /**
     * Holder-class idiom: the instance is built on the first call, and class initialization runs
     * that only once even with concurrent callers. The public constructor still allows separate
     * instances.
     */
    public static LiveFaceDetector getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final LiveFaceDetector instance = new LiveFaceDetector();
    }

    /**
     * Read only during initFaceDetector's first successful setup, so it must be set before that
     * call to have any effect.
     */
    public void setLiveModel(int model) {
        this.liveModel = model;
    }

    /**
     * 添加预览帧数据到检测队列
     *
     * @param data 图像数据
     */
    public void pushFrame(int frameId, byte[] data, int mode, int ori, int width,
                          int height) {
        // Preview size and rotation are stored before the busy test, so checkFaceValid sees the
        // latest values even when this frame is dropped.
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewRotation = ori;
        // Frames arriving while one is queued or being processed are dropped, not buffered. With a
        // 30 fps camera and a 100 ms processFrame, about two of every three frames are skipped.
        if (!this.frameBusy) {
            this.frameBusy = true;
            this.frameId = frameId;
            if (frameQueue != null) {
                PreviewFrame frame = new PreviewFrame(data, mode, ori, width, height);
                // offer does not block. If the queue already holds five frames, this frame is
                // discarded.
                this.frameQueue.offer(frame);
            }
        }
    }

    /**
     * 设置检测器结果监听器
     */
    public void setListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    /**
     * 启用日志采集
     */
    public void addLogCollector(Application context, String appKey, String secretKey, String pPYBizId) {
        // Only the first call sets up the uploader. Later calls are ignored because logCollector
        // stays set, even after removeLogCollector.
        if (logCollector == null) {
            a_2.p().a(context);
            x.a builder = new x.a();
            builder.b(10 * 1000L, TimeUnit.MILLISECONDS);
            builder.c(10 * 1000L, TimeUnit.MILLISECONDS);
            builder.a(10 * 1000L, TimeUnit.MILLISECONDS);
            a_2.p().a(builder.bD());
            logCollector = LogUploader.getInstance();
            logCollector.init(context, appKey, secretKey, pPYBizId);
        }
    }

    /**
     * 增加一条日志数据
     *
     * @param log
     */
    public void appendLog(String log) {
        // Text is accumulated only while a log collector is set; flushLog sends it.
        if (logCollector != null) {
            logBuffer.append(log);
        }
    }

    /**
     * 释放检测接口
     */
    public void deInit() {
        // Drops the listener and the tip window but leaves the worker, queue and handler running;
        // stopDetect shuts those down.
        if (recentCodes != null) {
            recentCodes.clear();
        }
        if (listener != null) {
            listener = null;
        }
        PaFaceLogger.error("deInit");
    }

    /**
     * 提交日志数据
     */
    public void flushLog() {
        // Sends everything buffered so far together with the current detectFrame. Only stopDetect
        // empties the buffer.
        if (logCollector != null) {
            logCollector.writeFrameLog(logBuffer.toString(), this.detectFrame);
        }
    }

    /**
     * 初始化检测器
     */
    public boolean initFaceDetector(Context context) {
        // The time string saved as logTag is written at the head of the log by start.
        this.mContext = context;
        this.logTag = DeviceInfo.getTimeString();
        Log.e("PaFaceDetector", "sdk version 4.4");
        PaFaceLogger.error("init");
        // Native setup runs only until it succeeds once. A false return leaves isInitSuccess
        // false, so the next call retries.
        if (!isInitSuccess) {
            String path = DetectUtils.getModelPath(context);
            PFaceDetector.setValue(255);
            PFaceDetector.nativeClassInit();
            // An empty model path returns false before nativeInitialize runs, and detectFrame is
            // then still not created.
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // The config below is applied even when nativeInitialize returns false.
            isInitSuccess = PFaceDetector.nativeInitialize(path);
            FaceConfig faceConfig = new FaceConfig();
            // LIVE_MODEL_2M gets its own live thresholds; any other liveModel value gets the
            // second set.
            if (liveModel == LIVE_MODEL_2M) {
                faceConfig.liveThreshold100 = 0.481242;
                faceConfig.liveThreshold1000 = 0.998310;
                faceConfig.liveThreshold10000 = 0.999990;
            } else {
                faceConfig.liveThreshold100 = 0.900000;
                faceConfig.liveThreshold1000 = 0.998650;
                faceConfig.liveThreshold10000 = 0.999997;
            }
            PFaceDetector.setConfig(faceConfig);
            // detectFrame is created only here. detectFaces therefore needs a prior
            // initFaceDetector call that got past the model path check.
            if (detectFrame == null) {
                detectFrame = new PaFaceDetectFrame();
            }
            Log.e("PaFaceDetector", "initFaceDetector: isInitSuccess    " + isInitSuccess);
        }
        return isInitSuccess;
    }

    private AceFaceInfo[] detectFaces(PreviewFrame frame, boolean needPose, boolean needBlur,
                                      boolean needBrightness) {
        // Twenty slots with 216-float landmark buffers are handed to nativeDetectFaces. Afterwards
        // only slot 0 is read, including its faceNum.
        AceFaceInfo[] info = new AceFaceInfo[20];
        for (int i = 0; i < 20; i++) {
            info[i] = new AceFaceInfo();
            info[i].landmarkposition = new float[216];
        }
        // Camera mode and orientation are folded into one mode value. It is used for native
        // detection and stored as frmaeOri.
        int mode = DetectUtils.getOrientation(frame.getCameraMode(), frame.getCameraOri());
        PFaceDetector.nativeDetectFaces(frame.getData(), mode, frame.getWidth(),
                frame.getHeight(), info);

        // These fields are overwritten on every call. Pose, blur and brightness below change only
        // when requested, so otherwise they keep the previous frame's values.
        detectFrame.frmaeWidth = frame.getWidth();
        detectFrame.frameHeight = frame.getHeight();
        detectFrame.frmaeOri = mode;
        detectFrame.faceNum = info[0].faceNum;
        detectFrame.rectX = info[0].left;
        detectFrame.rectY = info[0].top;
        // Box size comes from the edges: left 100 and right 340 give rectW 240.
        detectFrame.rectW = info[0].right - info[0].left;
        detectFrame.rectH = info[0].bottom - info[0].top;
        detectFrame.eyeDistance = Math.round(info[0].eye_dist);
        detectFrame.frame = frame.getData();
        // 获取人脸质量信息
        if (needPose) {
            // The pose array is read as yaw, roll, pitch, in that order.
            float[] pose = PFaceDetector.nativeGetPose();
            detectFrame.yaw = pose[0];
            detectFrame.roll = pose[1];
            detectFrame.pitch = pose[2];
        }
        if (needBlur) {
            detectFrame.blurness = PFaceDetector.nativeGetBlur();
        }
        if (needBrightness) {
            detectFrame.brightness = PFaceDetector.nativeGetIllumination();
        }

        return info;
    }

    /**
     * @return 提示码，-1代表不提示
     */
    private int stableTip(int tip) {
        // Returns a code only when the same code arrives three times in a row across all checks.
        // For example, 1008, 1008, 1008 returns 1008, while 1008, 1012, 1008 returns -1; a fourth
        // 1008 after three returns it again.
        if (recentCodes.size() == 3) {
            recentCodes.remove(0);
        }
        recentCodes.add(tip);
        if (recentCodes.size() == 3 && recentCodes.get(0).equals(recentCodes.get(1))
                && recentCodes.get(1).equals(recentCodes.get(2))) {
            return recentCodes.get(2);
        }
        return -1;
    }

    /**
     * 发送提示，两次提示间隔至少750毫秒，-1不发送
     */
    private void sendTip(int tip) {
        // Tips closer than 750 ms to the last sent tip are dropped, not deferred. If a tip is sent
        // at 0 ms, one at 500 ms is lost and one at 800 ms goes out.
        if (tip != -1) {
            long now = System.currentTimeMillis();
            if (now - lastTipTimeMillis > 750L) {
                sendMessage(tip);
                lastTipTimeMillis = now;
            }
        }
    }

    /**
     * 启动动作检测
     */
    public void start() {
        // Motion state and frameBusy are reset before the worker starts, and running is set before
        // start so the loop runs. Calling start twice without stopDetect in between would start
        // the same Thread object again, which Java rejects with IllegalThreadStateException.
        if (logBuffer == null) {
            logBuffer = new StringBuilder();
        }
        // getMotionQueue returns this same field, so this keeps the list given to setMotions.
        motionQueue = getMotionQueue();
        resetMotionState();
        if (detectWorker == null) {
            detectWorker = new DetectThread();
        }
        if (workerThread == null) {
            workerThread = new Thread(detectWorker);
        }
        if (frameQueue == null) {
            frameQueue = new LinkedBlockingDeque<>(5);
        }
        // The handler binds to the Looper of the thread calling start, so that thread needs one.
        if (handler == null) {
            handler = new DetectHandler();
        }
        running = true;
        workerThread.start();
        appendLog(logTag + " initState:" + isInitSuccess + "\r\n");
        appendLog(DeviceInfo.getTimeString() + " " + "startFaceDetect" + "\r\n");
    }

    /**
     * 获取动作检测队列
     *
     * @return 检测动作数组
     */
    public List<Integer> getMotionQueue() {
        return this.motionQueue;
    }

    /**
     * 停止检测器
     */
    public void stopDetect() {
        // Clearing running and then interrupting the worker makes its blocked take throw, which
        // ends the run loop. Pending handler messages are removed, so queued callbacks are not
        // delivered.
        if (logBuffer != null) {
            logBuffer.delete(0, logBuffer.length());
        }
        PaFaceLogger.error("stopDetect");
        try {
            // This also clears frameBusy, so pushFrame accepts frames again once a new queue
            // exists.
            resetMotionState();
            running = false;
            if (detectWorker != null) {
                if (workerThread != null && workerThread.isAlive()) {
                    workerThread.interrupt();
                }
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (frameQueue != null) {
                frameQueue.clear();
                frameQueue = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Setting both to null lets the next start build a fresh thread, since a finished
            // Thread cannot be restarted.
            workerThread = null;
            detectWorker = null;
        }
    }

    /**
     * 释放日志采集器
     */
    public void removeLogCollector() {
        // Releases the uploader but keeps the reference, so appendLog and flushLog still treat it
        // as set.
        if (logCollector != null) {
            logCollector.release();
        }
    }

    /**
     * 重置动作检测状态
     */
    public void resetMotionState() {
        // Leaves motionQueue, motionPending, recentCodes, doneMotion and the kept frames
        // untouched. resetDetectState also clears the position snapshot and frameBusy.
        initialized = false;
        sessionActive = false;
        currentMotion = 0;
        pendingFlag = false;
        bestFeature = null;
        eyeFeature = null;
        headFeature = null;
        mouthFeature = null;
        rightHeadFeature = null;
        leftHeadFeature = null;
        headStartYaw = 0;
        headTurned = false;
        leftHeadSeen = false;
        rightHeadSeen = false;
        mouthOpened = false;
        mouthClosed = false;
        eyeOpened = false;
        eyeClosed = false;
        headForward = false;
        lastAngle = 0;
        lastScore = 0;
        goodFrameCount = 0;
        fuzzyCount = 0;
        lastTip = 0;
        prevTip = 0;
        resetDetectState();
    }

    /**
     * 是否活体检测
     */
    public void setIsDetectAlive(boolean isAlive) {
        // When false, detectNormalFace passes on the first qualifying frame without computing a
        // live score.
        detectAlive = isAlive;
    }

    /**
     * 设置动作检测队列
     *
     * @param motions 需要检测的动作列表
     */
    public void setMotions(List<Integer> motions) {
        // The list is stored, not copied, and processFrame removes entries from it as motions
        // start.
        this.motionQueue = motions;
    }

    /**
     * Called only by the worker. Example with motions [2000, 2010]: the first passing frame sets
     * initialized. The next frame takes 2000, leaving [2010], and blink frames run until
     * detectEyes returns true. The next frame takes 2010, leaving the queue empty, and when the
     * mouth motion passes, 1022 is sent. With an empty list, the first frame after initialization
     * sends 1022 at once, since currentMotion 0 matches no branch.
     */
    private synchronized void processFrame(PreviewFrame frame) {
        if (!initialized) {
            initialized = detectNormalFace(frame);
            // Set on every initial frame, passing or not, so the first frame after the pass pulls
            // a code.
            motionPending = true;
        } else { // 已经通过初始化状态
            if (motionPending && motionQueue.size() != 0) {
                currentMotion = motionQueue.get(0);
                motionQueue.remove(0);
                motionPending = false;
            }
            // A code other than these five leaves motionPending false. No later code is pulled and
            // 1022 is never sent.
            if (currentMotion == 2020) {
                motionPending = detectHead(frame);
            } else if (currentMotion == 2000) {
                motionPending = detectEyes(frame);
            } else if (currentMotion == 2010) {
                motionPending = detectMouth(frame);
            } else if (currentMotion == 2040) {
                motionPending = detectLeftHead(frame);
            } else if (currentMotion == 2030) {
                motionPending = detectRightHead(frame);
            }
            // Later frames may queue 1022 again before the handler runs. Its 1022 branch removes
            // those repeats and sets handler to null, so sendMessage drops further ones.
            if (motionPending && motionQueue.size() == 0) {
                sendMessage(1022);
            }
        }
    }

    /**
     * Right turn in two stages. A frame with yaw above THRESHOLD_HEAD_RIGHT sets rightHeadSeen;
     * then the face must return to the front, where checkHeadForward needs one frame within 8
     * degrees to latch and returns true from the next frame. The feature is captured on a frontal
     * frame with acceptable blur and light, and the motion counts only if that feature matches
     * bestFeature. Yaw is not gated here because it is the motion itself.
     */
    private boolean detectRightHead(PreviewFrame frame) {
        appendLog(DeviceInfo.getTimeString() + "detectRightHead start" + "\r\n");
        PaFaceLogger.error("detectRightHead");
        AceFaceInfo[] info = detectFaces(frame, true, false, false);
        if (!checkFaceValid(info, rightHeadTag)) {
            return false;
        }
        // Pitch and roll must each stay within ±ACE_YRP. The first limit violated gives the tip
        // and rejects the frame, without clearing rightHeadSeen.
        if (detectFrame.pitch < -ACE_YRP) {
            int tip = stableTip(1008);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchUp,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_UP " + rightHeadTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.pitch > ACE_YRP) {
            int tip = stableTip(1009);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchDown,pitch=" + detectFrame
                    .pitch + "\r\n");
            PaFaceLogger.error("FACE_PITCH_DOWN " + rightHeadTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + rightHeadTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + rightHeadTag + " roll=" + detectFrame.roll);
            return false;
        } else {
            // Motion type 2030 is sent on every frame that passes the angle gate.
            sendMessage(2030);
            if (detectFrame.yaw > THRESHOLD_HEAD_RIGHT) {
                rightHeadSeen = true;
            }
            // checkHeadForward is reached only once the turn has been seen, so headForward cannot
            // latch before the turn.
            if (rightHeadSeen && checkHeadForward()) {
                // If this frame is past 8 degrees, rightHeadFeature stays null and the frame is
                // rejected; a blur or light failure also rejects it. In both cases headForward
                // stays latched, so the next frontal frame can try again.
                if (Math.abs(detectFrame.yaw) < 8.0f) {
                    if (!checkBlurAndLight(rightHeadTag)) {
                        return false;
                    }
                    rightHeadFeature = PFaceDetector.nativeGetFeature();
                    rightHeadFrame = new PaFaceDetectFrame();
                    try {
                        rightHeadFrame = (PaFaceDetectFrame) detectFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                if (rightHeadFeature == null) {
                    return false;
                }
                // A feature that does not match the initial best frame cancels the turn, so the
                // user must turn right again. headForward is left latched.
                boolean brokenFeature = isFeatureDistinct(bestFeature, rightHeadFeature);
                if (brokenFeature) {
                    appendLog(DeviceInfo.getTimeString() + "rightHead" + " " + "featureAttack" + " \r\n");
                    rightHeadSeen = false;
                    rightHeadFeature = null;
                    return false;
                }
                // doneMotion is set before 1021 is queued, so the handler picks rightHeadFrame.
                doneMotion = 2030;
                sendMessage(1021);
                headForward = false;
                rightHeadSeen = false;
                rightHeadFeature = null;
                return true;
            }
            return false;
        }
    }

    /**
     * Mirror of detectRightHead. Here the turn is seen when yaw drops below THRESHOLD_HEAD_LEFT;
     * the return to the front, feature capture and match against bestFeature follow the same steps
     * with the left flags.
     */
    private boolean detectLeftHead(PreviewFrame frame) {
        appendLog(DeviceInfo.getTimeString() + "detectLeftHead start" + "\r\n");
        PaFaceLogger.error("detectLeftHead");
        AceFaceInfo[] info = detectFaces(frame, true, false, false);
        if (!checkFaceValid(info, leftHeadTag)) {
            return false;
        }
        if (detectFrame.pitch < -ACE_YRP) {
            int tip = stableTip(1008);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchUp,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_UP " + leftHeadTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.pitch > ACE_YRP) {
            int tip = stableTip(1009);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchDown,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_DOWN " + leftHeadTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + leftHeadTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + leftHeadTag + " roll=" + detectFrame.roll);
            return false;
        } else {
            sendMessage(2040);
            if (detectFrame.yaw < THRESHOLD_HEAD_LEFT) {
                leftHeadSeen = true;
            }
            if (leftHeadSeen && checkHeadForward()) {
                if (Math.abs(detectFrame.yaw) < 8.0f) {
                    if (!checkBlurAndLight(leftHeadTag)) {
                        return false;
                    }
                    leftHeadFeature = PFaceDetector.nativeGetFeature();
                    leftHeadFrame = new PaFaceDetectFrame();
                    try {
                        leftHeadFrame = (PaFaceDetectFrame) detectFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                if (leftHeadFeature == null) {
                    return false;
                }
                boolean brokenfeature = isFeatureDistinct(bestFeature, leftHeadFeature);
                if (brokenfeature) {
                    appendLog(DeviceInfo.getTimeString() + "leftHead" + " " + "featureAttack" + " \r\n");
                    leftHeadSeen = false;
                    leftHeadFeature = null;
                    return false;
                }
                doneMotion = 2040;
                sendMessage(1021);
                headForward = false;
                leftHeadSeen = false;
                leftHeadFeature = null;
                return true;
            }
            return false;
        }
    }

    /**
     * 检测人脸
     *
     * @param frame 预览帧
     * @return 是否检测到合格人脸
     */
    private boolean detectNormalFace(PreviewFrame frame) {
        // Initial gate that runs until one frame passes. A frame must show position stability, one
        // well-placed face of the right size, acceptable blur and light, and yaw, roll and pitch
        // within ±ACE_YRP, then optionally a sufficient native live score. Each qualifying frame
        // replaces bestFrame and bestFeature when it is sharper.
        PaFaceLogger.error("detectNormalFace");
        appendLog(DeviceInfo.getTimeString() + "detectNormalFace" + " " + "start" + "\r\n");
        AceFaceInfo[] face = detectFaces(frame, true, true, true);
        // 连续三帧人脸位置稳定后才继续检测，否则记录当前帧位置
        if (fuzzyCount != 3) {
            // Until three steady frames are counted, every frame also sends 1016.
            sendMessage(1016);
            // A zero box x, an empty snapshot, or a move over 30 pixels on either axis retakes the
            // snapshot and restarts the count. Trace with box x 200, 215, 210, 205: the first
            // frame takes the snapshot and fails. The next three are within 30 of 200 and raise
            // the count to 3, and each still continues to the checks below. From then on this test
            // is skipped, and steady frames never move the snapshot.
            if (detectFrame.rectX == 0 || lastRectX == 0
                    || Math.abs(detectFrame.rectX - lastRectX) > 30
                    || Math.abs(detectFrame.rectY - lastRectY) > 30) {
                lastRectX = detectFrame.rectX;
                lastRectY = detectFrame.rectY;
                lastRectW = detectFrame.rectW;
                lastRectH = detectFrame.rectH;
                lastYaw = detectFrame.yaw;
                lastRoll = detectFrame.roll;
                lastPitch = detectFrame.pitch;
                lastBlurness = detectFrame.blurness;
                lastBrightness = detectFrame.brightness;
                lastEyeDistance = detectFrame.eyeDistance;
                appendLog(DeviceInfo.getTimeString() + " " + "errorFace:TOO_FUZZY" + ", " +
                        "judged by last position");
                PaFaceLogger.error("TOO_FUZZY " + normalFaceTag + " judged by last position");
                fuzzyCount = 0;
                return false;
            }
            fuzzyCount++;
        }
        if (!checkFaceValid(face, normalFaceTag)) {
            return false;
        }
        if (!checkBlurAndLight(normalFaceTag)) {
            return false;
        }
        // Yaw, roll and pitch are tested in that order against ±ACE_YRP; only the first
        // out-of-range angle yields a tip.
        if (detectFrame.yaw < -ACE_YRP) {
            int tip = stableTip(1005);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawRight,yaw=" + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_RIGHT " + normalFaceTag + " yaw=" + detectFrame.yaw);
            return false;
        } else if (detectFrame.yaw > ACE_YRP) {
            int tip = stableTip(1004);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawLeft,yaw=" + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_LEFT " + normalFaceTag + " yaw=" + detectFrame.yaw);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll
                    + "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + normalFaceTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll
                    + "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + normalFaceTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.pitch < -ACE_YRP) {
            int tip = stableTip(1008);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchUp,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_UP " + normalFaceTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.pitch > ACE_YRP) {
            int tip = stableTip(1009);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchDown,pitch=" + detectFrame.pitch
                    + "\r\n");
            PaFaceLogger.error("FACE_PITCH_DOWN " + normalFaceTag + " pitch=" + detectFrame.pitch);
            return false;
        } else {
            // Code 1001 goes through sendMessage's substitution, so the listener may receive the
            // previous tip instead.
            sendMessage(1001);
            // Starting a new best frame with maximum blurness lets the first qualifying frame
            // replace it.
            if (goodFrameCount == 0) {
                bestFrame = new PaFaceDetectFrame();
                bestFrame.blurness = Float.MAX_VALUE;
            }
            // Lower blurness counts as sharper: frames with blurness 0.30, 0.20 and 0.25 leave the
            // 0.20 frame and its feature as best. If clone throws, bestFeature is not updated
            // either.
            if (detectFrame.blurness < bestFrame.blurness) {
                try {
                    bestFrame = (PaFaceDetectFrame) detectFrame.clone();
                    bestFeature = PFaceDetector.nativeGetFeature();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            goodFrameCount++;
            // The counter was just incremented, so liveness is scored on every qualifying frame.
            if (goodFrameCount >= 1) {
                if (detectAlive) {
                    long time = System.currentTimeMillis();
                    liveScore = PFaceDetector.nativeLive();
                    long curTime = System.currentTimeMillis();
                    if (bestFrame != null) {
                        // The score is attached to bestFrame, which may be an earlier, sharper
                        // frame than the one scored.
                        bestFrame.liveScore = liveScore;
                    }
                    appendLog(DeviceInfo.getTimeString() + " " + "nativeDetectLiveTime:" + (curTime - time) +
                            "\r\n");
                    appendLog(DeviceInfo.getTimeString() + " " + "liveScore:" + liveScore + "\r\n");
                    // Above ACE_ALIVE the initial check passes and 1020 is sent. Otherwise
                    // goodFrameCount returns to 0, so the next qualifying frame starts a new best
                    // frame.
                    if (liveScore > ACE_ALIVE) {
                        sendMessage(1020);
                        return true;
                    }
                    logWarning("非活体分数 : " + liveScore);
                    goodFrameCount = 0;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One-frame latch. While headForward is false, a frame with yaw within ±8 sets it but still
     * returns false. From the next call it returns true whatever the yaw, until a completed motion
     * clears the flag. Example: yaws 20, 5, 12 return false, false, true.
     */
    private boolean checkHeadForward() {
        boolean ok = false;
        if (!headForward) {
            if (detectFrame.yaw < -8.0f) {
                appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yaw,yaw=" + detectFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_RIGHT " + "headForward" + " yaw=" + detectFrame.yaw);
            } else if (detectFrame.yaw > 8.0f) {
                appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yaw,yaw=" + detectFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_LEFT " + "headForward" + " yaw=" + detectFrame.yaw);
            } else {
                headForward = true;
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Free turn to either side. The first frame with yaw beyond half of either side's threshold
     * fixes headStartYaw, and the turn counts once yaw has the opposite sign and differs from it
     * by more than 30 degrees. Example: a start of -20 followed by yaw 15 gives a product below 0
     * and a gap of 35, so headTurned is set. The return to the front, feature capture and
     * bestFeature match then follow as for the one-sided turns.
     */
    private boolean detectHead(PreviewFrame frame) {
        appendLog(DeviceInfo.getTimeString() + "detectHead start" + "\r\n");
        PaFaceLogger.error("detectHead");
        AceFaceInfo[] info = detectFaces(frame, true, false, false);
        if (!checkFaceValid(info, headTag)) {
            return false;
        }
        if (detectFrame.pitch < -ACE_YRP) {
            int tip = stableTip(1008);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchUp,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_UP " + headTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.pitch > ACE_YRP) {
            int tip = stableTip(1009);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchDown,pitch=" + detectFrame.pitch
                    + "\r\n");
            PaFaceLogger.error("FACE_PITCH_DOWN " + headTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + headTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + headTag + " roll=" + detectFrame.roll);
            return false;
        } else {
            sendMessage(2020);
            if (headStartYaw != 0) {
                // headStartYaw stays fixed during the turn. Only completion, or a lost face in
                // checkFaceValid, sets it back to 0.
                if (headStartYaw * detectFrame.yaw < 0 && Math.abs(headStartYaw - detectFrame.yaw)
                        > 30) {
                    headTurned = true;
                }
                if (headTurned && checkHeadForward()) {
                    if (Math.abs(detectFrame.yaw) < 8.0f) {
                        if (!checkBlurAndLight(headTag)) {
                            return false;
                        }
                        headFeature = PFaceDetector.nativeGetFeature();
                        headFrame = new PaFaceDetectFrame();
                        try {
                            headFrame = (PaFaceDetectFrame) detectFrame.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (headFeature == null) {
                        return false;
                    }
                    boolean brokenfeature = isFeatureDistinct(bestFeature, headFeature);
                    if (brokenfeature) {
                        appendLog(DeviceInfo.getTimeString() + "head" + " " + "featureAttack" + " \r\n");
                        headTurned = false;
                        headFeature = null;
                        return false;
                    }
                    doneMotion = 2020;
                    sendMessage(1021);
                    headStartYaw = 0;
                    headForward = false;
                    headTurned = false;
                    headFeature = null;
                    return true;
                }
                return false;
            }
            // Frames near the front leave headStartYaw at 0, so the turn must begin clearly to one
            // side.
            if (detectFrame.yaw < (THRESHOLD_HEAD_LEFT / 2.0f)
                    || detectFrame.yaw > (THRESHOLD_HEAD_RIGHT / 2.0f)) {
                headStartYaw = detectFrame.yaw;
            }
        }
        return false;
    }

    /**
     * Blink check. The frame needs one face within all three angle limits, then passes the native
     * eye scores, a faceScore limit and an eye-covered test. A score above ACE_EYE_CLOSE followed
     * by one below ACE_EYE_OPEN completes the blink. The blink flags survive rejected frames and
     * are cleared only on completion, a feature mismatch or a lost face.
     */
    private boolean detectEyes(PreviewFrame frame) {
        appendLog(DeviceInfo.getTimeString() + "detectEyes start" + "\r\n");
        PaFaceLogger.error("detectEyes Begin");
        AceFaceInfo[] info = detectFaces(frame, true, false, false);
        if (!checkFaceValid(info, eyeTag)) {
            return false;
        }
        if (detectFrame.yaw < -ACE_YRP) {
            int tip = stableTip(1005);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawRight,yaw=" + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_RIGHT " + eyeTag + " yaw=" + detectFrame.yaw);
            return false;
        } else if (detectFrame.yaw > ACE_YRP) {
            int tip = stableTip(1004);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawLeft,yaw=" + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_LEFT " + eyeTag + " yaw=" + detectFrame.yaw);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + eyeTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + eyeTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.pitch < -ACE_YRP) {
            int tip = stableTip(1008);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchUp,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_UP " + eyeTag + " pitch=" + detectFrame.pitch);
            return false;
        } else if (detectFrame.pitch > ACE_YRP) {
            int tip = stableTip(1009);
            sendTip(tip);
            appendLog(DeviceInfo.getTimeString() + " " + "errorFace:pitchDown,pitch=" + detectFrame.pitch +
                    "\r\n");
            PaFaceLogger.error("FACE_PITCH_DOWN " + eyeTag + " pitch=" + detectFrame.pitch);
            return false;
        } else {
            long time = System.currentTimeMillis();
            // The result is read as [closeOrOpenScore, faceScore, eyeScore]; eyeScore is only
            // logged.
            float[] eyes = PFaceDetector.nativeActionEyes();
            long curTime = System.currentTimeMillis();
            appendLog(DeviceInfo.getTimeString() + " " + "nativeDetectEyesTime:" + (curTime - time) + "\r\n");
            PaFaceLogger.error("nativeDetectEyesTime " + (curTime - time));
            float closeOrOpenScore = eyes[0];
            float faceScore = eyes[1];
            float eyeScore = eyes[2];
            // Here a faceScore above ACE_EYE_CONFIDENCE rejects the frame, the opposite direction
            // from the mouth check.
            if (faceScore > ACE_EYE_CONFIDENCE) {
                logWarning("眨眼判断非纸张置信度分数 :" + faceScore);
                appendLog(DeviceInfo.getTimeString() + "ace paper,errorFace:faceIllegal,faceScore=" +
                        faceScore + "\r\n");
                PaFaceLogger.error("ACE_PAPER,FACE_ILLEGAL_" + "faceScore=" + faceScore);
                return false;
            } else {
                appendLog(DeviceInfo.getTimeString() + " " + "eyesInfo:" + "eyeScore:" + eyeScore +
                        ",faceScore:" + faceScore + ",closeOrOpenScore:" + closeOrOpenScore + "\r\n");
                sendMessage(2000);
                // Index 0 of nativeFaceCovered(0) must reach THRESHOLD_COVERED_EYE; lower values
                // reject the frame before any blink flag changes.
                float[] mouthCovered = PFaceDetector.nativeFaceCovered(0);
                if (mouthCovered[0] < THRESHOLD_COVERED_EYE) {
                    appendLog(DeviceInfo.getTimeString() + "detect eye covered " + mouthCovered[0] + "\r\n");
                    return false;
                }
                // eyeOpened is set by a score above ACE_EYE_CLOSE. eyeClosed is set only on that
                // frame or a later one scoring below ACE_EYE_OPEN, so the two states must be seen
                // in this order.
                if (closeOrOpenScore > ACE_EYE_CLOSE) {
                    eyeOpened = true;
                }
                if (eyeOpened && closeOrOpenScore < ACE_EYE_OPEN) {
                    eyeClosed = true;
                }
                if (eyeClosed && eyeOpened) {
                    if (!checkBlurAndLight(eyeTag)) {
                        return false;
                    }
                    // Unlike the head motions, the feature is captured on the frame that completes
                    // the blink, with no yaw check beyond the ±ACE_YRP gate.
                    eyeFeature = PFaceDetector.nativeGetFeature();
                    eyeFrame = new PaFaceDetectFrame();
                    try {
                        eyeFrame = (PaFaceDetectFrame) detectFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (eyeFeature == null) {
                        return false;
                    }
                    boolean brokenfeature = isFeatureDistinct(bestFeature, eyeFeature);
                    if (brokenfeature) {
                        appendLog(DeviceInfo.getTimeString() + "eye" + " " + "featureAttack" + " \r\n");
                        eyeOpened = false;
                        eyeClosed = false;
                        eyeFeature = null;
                        return false;
                    }
                    doneMotion = 2000;
                    sendMessage(1021);
                    eyeOpened = false;
                    eyeClosed = false;
                    eyeFeature = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors detectEyes using the mouth scores: a score above ACE_MOUTH_OPEN followed by one
     * below ACE_MOUTH_CLOSE completes the motion. Only yaw and roll are gated, and there is no
     * covered test.
     */
    private boolean detectMouth(PreviewFrame frame) {
        appendLog(DeviceInfo.getTimeString() + "detectMouth start" + "\r\n");
        PaFaceLogger.error("detectMouth");
        AceFaceInfo[] info = detectFaces(frame, true, false, false);
        if (!checkFaceValid(info, mouthTag)) {
            return false;
        }
        if (detectFrame.yaw < -ACE_YRP) {
            int tip = stableTip(1005);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawRight,yaw= " + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_RIGHT " + mouthTag + " yaw= " + detectFrame.yaw);
            return false;
        } else if (detectFrame.yaw > ACE_YRP) {
            int tip = stableTip(1004);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:yawLeft,yaw=" + detectFrame.yaw +
                    "\r\n");
            PaFaceLogger.error("FACE_YAW_LEFT " + mouthTag + " yaw=" + detectFrame.yaw);
            return false;
        } else if (detectFrame.roll < -ACE_YRP) {
            int tip = stableTip(1007);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollLeft,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_RIGHT " + mouthTag + " roll=" + detectFrame.roll);
            return false;
        } else if (detectFrame.roll > ACE_YRP) {
            int tip = stableTip(1006);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:rollRight,roll=" + detectFrame.roll +
                    "\r\n");
            PaFaceLogger.error("FACE_ROLL_LEFT " + mouthTag + " roll=" + detectFrame.roll);
            return false;
        } else {
            // Read as [closeOrOpenScore, faceScore, landmarkScore]; landmarkScore is only logged.
            float[] mouth = PFaceDetector.nativeActionMouth();
            float closeOrOpenScore = mouth[0];
            float faceScore = mouth[1];
            float landmarkScore = mouth[2];
            // A faceScore below ACE_MOUTH_CONFIDENCE rejects the frame and leaves the mouth flags
            // as they are.
            if (faceScore < ACE_MOUTH_CONFIDENCE) {
                appendLog(DeviceInfo.getTimeString() + " " + "errorFace:faceIllegal,faceScore=" + faceScore +
                        "\r\n");
                PaFaceLogger.error("FACE_ILLEGAL_" + "faceScore=" + faceScore);
                return false;
            } else {
                appendLog(DeviceInfo.getTimeString() + " " + "normalFace" + "\r\n");
                PaFaceLogger.error("NORMAL");
                appendLog(DeviceInfo.getTimeString() + " " + "mouthInfo:" + "landmark score:" + landmarkScore +
                        ",faceScore:" + faceScore + "," + "closeOrOpenScore:" + closeOrOpenScore +
                        "\r\n");
                sendMessage(2010);
                if (closeOrOpenScore > ACE_MOUTH_OPEN) {
                    mouthOpened = true;
                }
                if (mouthOpened && closeOrOpenScore < ACE_MOUTH_CLOSE) {
                    mouthClosed = true;
                }
                if (mouthOpened && mouthClosed) {
                    if (!checkBlurAndLight(mouthTag)) {
                        return false;
                    }
                    mouthFeature = PFaceDetector.nativeGetFeature();
                    mouthFrame = new PaFaceDetectFrame();
                    try {
                        mouthFrame = (PaFaceDetectFrame) detectFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (mouthFeature == null) {
                        return false;
                    }
                    boolean brokenfeature = isFeatureDistinct(bestFeature, mouthFeature);
                    if (brokenfeature) {
                        appendLog(DeviceInfo.getTimeString() + "mouth" + " " + "featureAttack" + " \r\n");
                        mouthClosed = false;
                        mouthOpened = false;
                        mouthFeature = null;
                        return false;
                    }
                    doneMotion = 2010;
                    sendMessage(1021);
                    mouthClosed = false;
                    mouthOpened = false;
                    mouthFeature = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测人脸质量，模糊或光照过强或过弱
     *
     * @param item 检测项
     * @return true-质量可接受；false-质量不可接受；使用false情况下，说明当前帧不合格，需要检测下一帧；
     */
    private boolean checkBlurAndLight(String item) {
        // Re-reads blur and illumination into detectFrame, so frames cloned after this carry fresh
        // values. Blur is tested first, then darkness, then brightness, and only the first failure
        // produces a tip.
        detectFrame.blurness = PFaceDetector.nativeGetBlur();
        detectFrame.brightness = PFaceDetector.nativeGetIllumination();
        if (detectFrame.blurness > ACE_FUZZY) {
            int tip = stableTip(1012);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:tooFuzzy,blurness=" + detectFrame
                    .blurness + "\r\n");
            PaFaceLogger.error("TOO_FUZZY " + item + " blurness=" + detectFrame.blurness);
            return false;
        } else if (detectFrame.brightness < ACE_DARKNESS) {
            int tip = stableTip(1010);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:tooDark,brightness=" + detectFrame
                    .brightness + "\r\n");
            PaFaceLogger.error("TOO_DARK " + item + " brightness=" + detectFrame.brightness);
            return false;
        } else if (detectFrame.brightness > ACE_BRIGHTNESS) {
            int tip = stableTip(1011);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:tooBright,brightness=" + detectFrame
                    .brightness + "\r\n");
            PaFaceLogger.error("TOO_BRIGHT " + item + " brightness=" + detectFrame.brightness);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断人脸是否符合规范，人脸数目，人脸位置，人脸大小
     *
     * @param faces 检测到的人脸信息
     * @param item  检测项
     * @return true-合格；false-不合格，对应错误码已通过listener返回
     */
    private boolean checkFaceValid(AceFaceInfo[] faces, String item) {
        // Face count is tested first. Only zero faces clears the current motion's partial
        // progress, chosen by the tag; several faces just reject the frame, and normalFaceTag
        // matches no branch.
        if (detectFrame.faceNum < 1) {
            sendMessage(1016);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:noFace" + "\r\n");
            PaFaceLogger.error("NO_FACE" + item + "faceNum=" + detectFrame.faceNum);
            if (item.equals(headTag)) {
                headStartYaw = 0;
                headFeature = null;
            } else if (item.equals(leftHeadTag)) {
                leftHeadSeen = false;
                leftHeadFeature = null;
            } else if (item.equals(rightHeadTag)) {
                rightHeadSeen = false;
                rightHeadFeature = null;
            } else if (item.equals(eyeTag)) {
                eyeClosed = eyeOpened = false;
                eyeFeature = null;
            } else if (item.equals(mouthTag)) {
                mouthOpened = mouthClosed = false;
                mouthFeature = null;
            }
            return false;
        } else if (detectFrame.faceNum > 1) {
            sendMessage(1017);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:" + "multiFace" + "," + "faceNum:" +
                    detectFrame.faceNum + "\r\n");
            PaFaceLogger.error("MULTI_FACE " + item + " faceNum = " + detectFrame.faceNum);
            return false;
        }
        // stanard is the longer frame side: a 640 by 480 frame gives 640.
        int stanard = detectFrame.frmaeWidth;
        if (detectFrame.frameHeight > detectFrame.frmaeWidth) {
            stanard = detectFrame.frameHeight;
        }

        // 人脸需离画面边缘超过60像素
        if (previewRotation % 180 == 0) {
            // Every face edge must be more than 60 pixels inside the preview. At rotation 0 or
            // 180, right is compared with the height and bottom with the width; otherwise the
            // other way round. With a 640 by 480 preview at rotation 90, right must be under 580
            // and bottom under 420; at rotation 0, right under 420 and bottom under 580. This
            // failure sends 1016 directly, bypassing stableTip and sendTip.
            if (faces[0].left <= 60 || faces[0].right >= previewHeight - 60 || faces[0].top <= 60
                    || faces[0].bottom >= previewWidth - 60) {
                Log.e("xxxxxx", "" + previewRotation);
                sendMessage(1016);
                this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:noFace" + "\r\n");
                PaFaceLogger.error("CENTER NO_FACE " + ",faceNum=" + detectFrame.faceNum);
                return false;
            }
        } else {
            if (faces[0].left <= 60 || faces[0].right >= previewWidth - 60 || faces[0].top <= 60
                    || faces[0].bottom >= previewHeight - 60) {
                Log.e("xxxxxx", "" + previewRotation);
                sendMessage(1016);
                this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:noFace" + "\r\n");
                PaFaceLogger.error("CENTER NO_FACE " + ",faceNum=" + detectFrame.faceNum);
                return false;
            }
        }
        // Face width over the longer side measures distance. For example, rectW 240 on a 640-wide
        // frame gives 0.375, which must lie between ACE_SCREEN_RATIO_FAR and
        // ACE_SCREEN_RATIO_NEAR.
        float distanceRatio = (float) detectFrame.rectW / (float) stanard;
        if (distanceRatio < ACE_SCREEN_RATIO_FAR) {
            int tip = stableTip(1014);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:tooFar,eyeDistance=" + detectFrame
                    .eyeDistance + "\r\n");
            PaFaceLogger.error("TOO_FAR " + item + " eyeDistance= " + faces[0].eye_dist);
            return false;
        } else if (distanceRatio > ACE_SCREEN_RATIO_NEAR) {
            int tip = stableTip(1013);
            sendTip(tip);
            this.appendLog(DeviceInfo.getTimeString() + " " + "errorFace:tooClose,eyeDistance=" + detectFrame
                    .eyeDistance + "\r\n");
            PaFaceLogger.error("TOO_CLOSE " + item + " eyeDistance= " + faces[0].eye_dist);
            return false;
        }
        return true;
    }

    private void logWarning(String msg) {
    }

    private void resetDetectState() {
        lastRectX = 0;
        lastRectY = 0;
        lastRectW = 0;
        lastRectH = 0;
        lastYaw = 0;
        lastRoll = 0;
        lastPitch = 0;
        lastBlurness = 0;
        lastBrightness = 0;
        lastEyeDistance = 0;
        // Clearing frameBusy here lets pushFrame accept a frame right after a reset.
        frameBusy = false;
    }

    /**
     * Returns true, so the motion is rejected, when the native similarity of the two features is
     * below THRESHOLD_RECOGNIZE. A null on either side returns false, so the motion passes without
     * a comparison.
     */
    private boolean isFeatureDistinct(float[] bestFeature, float[] checkFeature) {
        if (bestFeature != null && checkFeature != null) {
            float score = PFaceDetector.nativeCompareFeature(bestFeature, checkFeature);
            if (score < THRESHOLD_RECOGNIZE) {
                logWarning("非连续性攻击分数" + score);
                return true;
            }
        }
        return false;
    }

    /**
     * Used only as the Runnable of workerThread. Each loop blocks in take, runs processFrame, then
     * clears frameBusy so the next pushed frame is accepted. Any exception ends the loop,
     * including the InterruptedException from stopDetect's interrupt.
     */
    private class DetectThread extends Thread {

        @Override
        public synchronized void run() {
            try {
                while (running) {
                    // If running was cleared without an interrupt, the worker still waits here and
                    // processes one more frame before it sees the flag.
                    PreviewFrame frame = frameQueue.take();
                    processFrame(frame);
                    frameBusy = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes codes to the listener on the handler's thread. 1021 delivers the frame kept for
     * doneMotion; 1022 stops the worker loop, reports bestFrame and drops the handler; other codes
     * from 1000 to 1999 are tips; 2000 to 2999 are motion types; 6 delivers frameId with
     * detectFrame. Anything else is ignored, including the 0 that sendMessage can substitute, and
     * so is every code once the listener is null.
     */
    private class DetectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (listener != null) {
                if ((what > 999 && what < 2000)) {
                    if (what == 1021) {
                        // The worker writes doneMotion and the kept frames, so this reads
                        // whichever motion last completed when the message is handled.
                        if (doneMotion == 2010) {
                            listener.onDetectMotionDone(doneMotion, mouthFrame);
                        } else if (doneMotion == 2000) {
                            listener.onDetectMotionDone(doneMotion, eyeFrame);
                        } else if (doneMotion == 2020) {
                            listener.onDetectMotionDone(doneMotion, headFrame);
                        } else if (doneMotion == 2040) {
                            listener.onDetectMotionDone(doneMotion, leftHeadFrame);
                        } else if (doneMotion == 2030) {
                            listener.onDetectMotionDone(doneMotion, rightHeadFrame);
                        }
                    } else if (what == 1022) {
                        running = false;
                        listener.onDetectComplete(what, bestFrame);
                        // Removing messages drops any repeated 1022 or tips queued behind this
                        // one.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                    } else {
                        listener.onDetectTips(what);
                    }
                } else if (what > 1999 && what < 3000) {
                    listener.onDetectMotionType(what);
                } else if (what == 6) {
                    listener.onDetectFaceInfo(frameId, detectFrame);
                }
            }
        }
    }

    /**
     * Codes 2000 to 3999 are sent unchanged. A 1001 is replaced by lastTip if that is not 1001,
     * otherwise by prevTip if that is not 1001, so 1001 reaches the listener only after repeated
     * 1001s. Trace from a reset: 1016 then 1001 sends 1016 twice. With lastTip and prevTip both 0,
     * the first 1001s send 0, which the handler ignores.
     */
    private void sendMessage(int what) {
        if (handler != null) {
            if (what >= 2000 && what < 4000) {
                handler.sendEmptyMessage(what);
            } else {
                if (what == 1001 && lastTip != 1001) {
                    handler.sendEmptyMessage(lastTip);
                } else if (what == 1001 && prevTip != 1001) {
                    handler.sendEmptyMessage(prevTip);
                } else {
                    handler.sendEmptyMessage(what);
                }
                // tipCount only holds back prevTip's first update, and resetMotionState does not
                // reset it. After the first call, prevTip always takes the old lastTip.
                tipCount++;
                if (tipCount > 1) {
                    prevTip = lastTip;
                }
                // lastTip stores the requested code, not the substituted one.
                lastTip = what;
            }
        }
    }
}
