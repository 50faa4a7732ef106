/*
 * Runs one face liveness check on screen and returns the captured image to the caller. onCreate
 * reads feature flags from the launching intent, builds the views and adds the detector's camera
 * preview. onResume starts detection with the requested motion list and the optional 20-second
 * countdown. The detector reports back through the listener methods: tips and motion prompts
 * update the text and animation, and a completed result with motion type -1 shows the image, sends
 * it back as a Base64 extra and finishes. Timeout, start failure, pause and destroy each go
 * through stopAction, which halts the detector and the timer.
 */
package com.telravo.intelligentcertify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.telravo.facedetect.library.common.OcftTips;
import com.telravo.facedetect.library.facedetector.OcftFaceDetector;
import com.telravo.facedetect.library.facedetector.OcftFaceDetectorSurfaceView;
import com.telravo.facedetect.library.facedetector.listener.OcftFaceDetectorResult;
import com.telravo.facedetect.library.facedetector.listener.OnOcftFaceDetectorListener;
import com.telravo.intelligentcertify.utils.BitmapUtil;
import com.telravo.intelligentcertify.utils.ImageSaveUtils;
import com.telravo.intelligentcertify.utils.StatusBarUtil;
import com.telravo.intelligentcertify.views.CustomImageViewGif;
import com.evvino.factoring.R;

import java.io.File;
import java.util.ArrayList;

public class FaceDetectActivity extends AppCompatActivity implements OnOcftFaceDetectorListener {
    static {
        // Loaded in the static initializer, so the native library is in place before any instance
        // exists; if it cannot be loaded, loading this class fails.
        System.loadLibrary("face_detect");
    }

    /**
     * Only SUCCESS and OVERTIME have a case in setDetectResult; any other value shows the result
     * area without changing which of its panels is visible.
     */
    private final int DETECT_RESULT_SUCCESS = 1;
    private final int DETECT_RESULT_FAIL = 2;
    private final int DETECT_RESULT_OVERTIME = 3;

    // 启动参数，含需要检测的动作和顺序 userMotions
    private Intent intent;
    // 张嘴动作
    private final int ACTION_MOUTH = 1;
    // 眨眼动作
    private final int ACTION_EYE = 2;
    // 检测动作界面
    private FrameLayout frameView;
    // 显示当前要做的动作
    private TextView tv_motion;
    // 显示实时动作要求
    private TextView tv_action;
    private TextView tv_timer;

    // 返回键
    private ImageView iv_back;

    // 结果布局
    private LinearLayout layout_result;
    // 检测成功
    private RelativeLayout layout_result_success;
    //检测失败
    private RelativeLayout layout_result_fail;
    //超时
    private RelativeLayout layout_result_overtime;
    // 提示布局
    private RelativeLayout layout_tips;
    // 检测成功后入镜头头像
    private ImageView iv_success_head;
    // 动作提示动画
    private CustomImageViewGif gif_action;

    private OcftFaceDetector ocftFaceDetector;

    // 科大讯飞的语音合成组件
    private SpeechSynthesizer mTts;

    /**
     * isSpeaking stays true from the moment speech is requested until the synthesizer reports
     * completion; speakImmediately lets one following startSpeech call bypass that check.
     */
    private boolean isSpeaking = false;
    private boolean speakImmediately = false;

    // 是否显示计时器
    private boolean isClock = true;
    // 是否显示动作提示文字
    private boolean isWord = false;
    // 是否播放动作提示语音
    private boolean isVoice = false;
    // 是否显示动作提示动画
    private boolean isGif = false;


    private static final int TIMEOUT_MAX_MILLS = 20000; // 检测超时时间 20 秒

    private Window localWindow;

    /**
     * 1.0f forces full brightness, and a negative value such as the -1.0f used in onDestroy hands
     * control back to the system setting. localWindow must already be assigned, which onCreate
     * does before its first call.
     */
    public void setActivityBrightness(float brightness) {
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = brightness;
        localWindow.setAttributes(localLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //改变状态栏图标、字体颜色
        StatusBarUtil.setStatusBarLightMode(FaceDetectActivity.this);
        setContentView(R.layout.activity_face_detect);
        // initData must run before initView, because initView reads isWord; localWindow is then
        // set before setActivityBrightness dereferences it.
        initData();
        initView();
        // 保持屏幕常亮
        localWindow = getWindow();
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setActivityBrightness(1.0f);
    }

    /**
     * 初始化intent
     */
    private void initData() {
        // 取得是否开启的标识
        intent = getIntent();
        // Absent extras default to true here, so the false initial values of isWord, isVoice and
        // isGif only hold before this method runs.
        isClock = intent.getBooleanExtra("isClock", true);
        isWord = intent.getBooleanExtra("isWord", true);
        isVoice = intent.getBooleanExtra("isVoice", true);
        isGif = intent.getBooleanExtra("isGif", true);
        Log.i("FaceDetectActivity", "|isClock=" + isClock + "|isWord=" + isWord + "|isVoice=" + isVoice + "|isGif=" + isGif);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        frameView = (FrameLayout) findViewById(R.id.frame_view);
        tv_motion = (TextView) findViewById(R.id.detect_motion_tv);
        tv_action = (TextView) findViewById(R.id.tv_action);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        layout_result = (LinearLayout) findViewById(R.id.layout_result);
        layout_result_success = (RelativeLayout) findViewById(R.id.layout_result_success);
        layout_result_fail = (RelativeLayout) findViewById(R.id.layout_result_fail);
        layout_result_overtime = (RelativeLayout) findViewById(R.id.layout_result_overtime);
        layout_tips = (RelativeLayout) findViewById(R.id.layout_tips);
        gif_action = (CustomImageViewGif) findViewById(R.id.gif_action);

        //退出活体认证
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 初次进入隐藏结果布局
        layout_result.setVisibility(View.GONE);
        layout_tips.setVisibility(View.VISIBLE);

        // 配置动作提示文字
        if (!isWord) tv_action.setVisibility(View.GONE);
        // 配置动作提示动画
        gif_action.setVisibility(View.GONE);
        // The preview is added before iv_success_head, so the head image, a later child of the
        // same FrameLayout, is drawn above the camera preview.
        initSurfaceView();
        // 添加拍摄结果图片布局
        iv_success_head = new ImageView(this);
        frameView.addView(iv_success_head);
        iv_success_head.setVisibility(View.GONE);
    }

    /**
     * 显示动作提示动画
     *
     * @param action
     */
    private void showActionAnim(int action) {
        if (!isGif) return;
        // Codes map as 2000 eye, 2010 mouth, 2020 head, 2030 right head, 2040 left head. An
        // unlisted code loads nothing but still makes the view visible, showing whatever animation
        // was loaded before.
        switch (action) {
            case 2000:
                gif_action.setMovieResource(R.drawable.action_eye);
                break;
            case 2010:
                gif_action.setMovieResource(R.drawable.action_mouth);
                break;
            case 2020:
                gif_action.setMovieResource(R.drawable.action_head);
                break;
            case 2030:
                gif_action.setMovieResource(R.drawable.action_right_head);
                break;
            case 2040:
                gif_action.setMovieResource(R.drawable.action_left_head);
                break;
            default:
                break;
        }
        gif_action.setVisibility(View.VISIBLE);
    }

    /**
     * 显示检测结果
     *
     * @param type
     */
    private void setDetectResult(int type) {
        layout_result.setVisibility(View.VISIBLE);
        layout_tips.setVisibility(View.GONE);
        // Lets the next startSpeech call play at once even while an earlier prompt is still
        // speaking.
        speakImmediately = true;
        switch (type) {
            case DETECT_RESULT_SUCCESS:
                layout_result_success.setVisibility(View.VISIBLE);
                layout_result_fail.setVisibility(View.GONE);
                layout_result_overtime.setVisibility(View.GONE);
                break;
            case DETECT_RESULT_OVERTIME:
                layout_result_success.setVisibility(View.GONE);
                layout_result_fail.setVisibility(View.GONE);
                layout_result_overtime.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化检测预览界面
     */
    private void initSurfaceView() {
        ocftFaceDetector = new OcftFaceDetector(this, this);
        OcftFaceDetectorSurfaceView surfaceView = ocftFaceDetector.getSurfaceView();
        surfaceView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameView.addView(surfaceView);
        Log.i("detectActivity", "getVersion=" + OcftFaceDetector.getSDKInfo().getVersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a result is showing, coming back to the activity restarts neither detection nor the
        // countdown.
        if (layout_result.getVisibility() == View.VISIBLE) return;
        // 取得开启的标识，打开对应计时器
        if (isClock) startTimer();
        else tv_timer.setVisibility(View.GONE);

        // 传递用户输入的动作和顺序
        ocftFaceDetector.start(intent.getIntegerArrayListExtra("userMotions"));
        iv_success_head.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ocftFaceDetector.destroy();
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActivityBrightness(-1.0f);
        stopAction();
    }

    @Override
    public void onDetectTips(int tips) {
        tv_action.setText(OcftTips.getTipsDescription(tips));
    }

    @Override
    public void onDetectMotionType(int action) {
        // Clears the previous motion's live hint before the new motion prompt appears.
        tv_action.setText("");
        tv_motion.setText(OcftTips.getMotionTypeTips(action));
        showActionAnim(action);
    }

    @Override
    public void onDetectComplete(ArrayList<OcftFaceDetectorResult> motionResults) {
        // Only entries whose motionType is -1 are acted on; for each one the success panel and
        // image are shown, and processDetectResult sends the image back and finishes. Other
        // entries are skipped.
        for (int i = 0; i < motionResults.size(); i++) {
            if (motionResults.get(i).motionType == -1) {
                setDetectResult(DETECT_RESULT_SUCCESS);
                iv_success_head.setVisibility(View.VISIBLE);
                iv_success_head.setImageBitmap(BitmapUtil.getBitmap(motionResults.get(i).frmaeWidth, motionResults.get(i).frameHeight, motionResults.get(i).frame, motionResults.get(i).frmaeOri));
                // 业务处理
                processDetectResult(motionResults.get(i));
                // finish() does not end the activity at once, so these lines still run after
                // processDetectResult returns.
                stopAction();
                tv_motion.setText("");
            }
        }
    }

    @Override
    public void onRestartDetect() {

    }

    @Override
    public void onDetectStartFail(int failType) {
        // Codes 301 and 302 get their own toasts; any other code stops detection without a
        // message.
        if (failType == 301) {
            Toast.makeText(FaceDetectActivity.this, "请检查相机权限", Toast.LENGTH_LONG).show();
        } else if (failType == 302) {
            Toast.makeText(FaceDetectActivity.this, "SDK异常", Toast.LENGTH_LONG).show();
        }
        stopAction();
    }

    // 将动作序号转换为动作类型
    private int getMotionType(int index) {
        int randomAction;
        // Index 0 to 4 gives 2000, 2010, 2020, 2040, 2030, so 3 and 4 run opposite to the code
        // order: index 3 gives 2040, which showActionAnim shows as the left-head animation. Any
        // other index gives -1.
        switch (index) {
            case 0:
                randomAction = 2000;
                break;
            case 1:
                randomAction = 2010;
                break;
            case 2:
                randomAction = 2020;
                break;
            case 3:
                randomAction = 2040;
                break;
            case 4:
                randomAction = 2030;
                break;
            default:
                randomAction = -1;
                break;
        }
        return randomAction;
    }

    /**
     * 语音合成监听
     */
    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {//开始播放
            Log.i("FaceDetectActivity", "onSpeakBegin");
            // Set here as well as in startSpeech and cleared in onCompleted, so startSpeech skips
            // new prompts while one is playing.
            isSpeaking = true;
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {//缓冲进度
        }

        @Override
        public void onSpeakPaused() {//暂停播放
            Log.i("FaceDetectActivity", "onSpeakPaused");

        }

        @Override
        public void onSpeakResumed() {
            //继续播放
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
            // 播放进度
        }

        @Override
        public void onCompleted(SpeechError speechError) {//合成结束
            Log.i("FaceDetectActivity", "onCompleted");
            isSpeaking = false;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * 初始化语音
     */
    private void initSpeech() {
        // mTts stays null until this runs, and startSpeech uses it without a check, so initSpeech
        // must come first.
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        //设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "40");
        //设置合成音量
        mTts.setParameter("volume", "80");
        //云端合成
        mTts.setParameter("engine_type", "cloud");
    }

    /**
     * 开始语音合成
     *
     * @param text
     */
    private void startSpeech(String text) {
        Log.i("FaceDetectActivity", "startSpeech:" + text);
        // Speaks only when nothing is playing or a result has just set speakImmediately; with
        // isVoice off it returns before touching either flag.
        if (!isSpeaking || speakImmediately) {
            if (!isVoice) return;
            Log.i("FaceDetectActivity", "startSpeech, isSpeaking=" + isSpeaking + "|text=" + text);
            // Set at once rather than waiting for onSpeakBegin, so a second call arriving before
            // playback starts is dropped; speakImmediately is cleared so the bypass covers one
            // prompt only.
            isSpeaking = true;
            speakImmediately = false;
            //开始合成
            mTts.startSpeaking(text, synthesizerListener);
        }
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        countDownTimer.start();
    }

    /**
     * Counts down 20000 ms in 1000 ms ticks; reaching zero counts as a timeout.
     */
    CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT_MAX_MILLS, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 999 before dividing rounds up: 19990 ms left gives 20989 / 1000 = 20, and 1
            // ms left shows 1 instead of 0; plain division would show 19 and then 0.
            tv_timer.setText(String.format("%d秒", (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish() {
            // After the timeout panel is shown, onResume finds the result area visible and does
            // not restart detection.
            setDetectResult(DETECT_RESULT_OVERTIME);
            stopAction();
        }
    };

    /**
     * 停止
     */
    private void stopAction() {
        ocftFaceDetector.stop();
        // The timer is only started from onResume when isClock is set, so it is only cancelled in
        // that case.
        if (isClock) countDownTimer.cancel();
    }

    private void saveImage(final OcftFaceDetectorResult ocftFaceDetectorResult) {
        // Images go to an ocft folder under the shared Pictures directory; nothing is written when
        // that directory is null.
        File picsFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picsFile != null) {
            final File directory = new File(picsFile, "ocft");
            // Both bitmaps are written one after the other on a new thread, keeping encoding and
            // file writing off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveBitmap(ocftFaceDetectorResult.orignalBitmap, directory, "原图图");
                    saveBitmap(ocftFaceDetectorResult.maskBitmap, directory, "抠图");
                }
            }).start();
        }
    }

    private void saveBitmap(Bitmap bitmap, File directory, String fileName) {
        // The current time in milliseconds goes between the name and .jpg, so saves made at
        // different times get different file names.
        String savedPath = ImageSaveUtils.saveBitmap(bitmap, directory, fileName + System.currentTimeMillis() + ".jpg");
        // A null path means nothing was saved, so no scan is requested; otherwise the media
        // scanner broadcast makes the new file visible to gallery apps.
        if (savedPath != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(savedPath));
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }

    private void processDetectResult(OcftFaceDetectorResult ocftFaceDetectorResult) {
        // 获取到图片并返回给调用方
        //图片转base64
        Intent d = new Intent();
        // Only the full image is returned, as a Base64 string under the Image extra; maskBitmap is
        // not sent.
        String  imgData = BitmapUtil.bitmapToBase64(ocftFaceDetectorResult.orignalBitmap);
        d.putExtra("Image", imgData);
        setResult(RESULT_OK, d);
        finish();
    }
}
