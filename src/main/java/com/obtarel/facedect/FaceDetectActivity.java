/*
 * Runs one on-screen liveness check and hands its outcome back through the static mCallback.
 * onCreate reads feature flags and adds the OcftFaceDetector surface to the layout. Each onResume
 * starts detection and an optional 20-second countdown. The detector then reports tips, the motion
 * to perform and completion through the listener methods. On a pass the captured frame is
 * previewed, Base64-encoded, passed to mCallback, and the activity finishes. A timeout or start
 * failure passes a message string instead. onPause and onDestroy stop the detector and timer.
 */
package com.obtarel.facedect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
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
import com.obtarel.facedect.utils.BitmapUtil;
import com.obtarel.facedect.utils.ImageSaveUtils;
import com.obtarel.facedect.utils.StatusBarUtil;
import com.obtarel.facedect.view.CustomGifImageView;
import com.evvino.factoring.R;

import java.io.File;
import java.util.ArrayList;

public class FaceDetectActivity extends AppCompatActivity implements OnOcftFaceDetectorListener {

    static {
        // Loaded once when the class is initialised, before any detector is built. If the native
        // library is absent, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("face_detect");
    }

    private ImageView iv_back;
    private FrameLayout frameView;
    // 用户的动作文字提示
    private TextView tv_action;
    // 动作文字说明
    private TextView tv_motion;
    private TextView tv_timer;
    private LinearLayout layout_result;
    private RelativeLayout layout_result_success;
    private RelativeLayout layout_result_fail;
    private RelativeLayout layout_result_overtime;
    private RelativeLayout layout_tips;
    // 执行动作GIF
    private CustomGifImageView gif_action;
    private ImageView iv_success_head;

    private OcftFaceDetector ocftFaceDetector;

    /**
     * Result codes that setDetectResult switches on to choose which result panel is shown.
     */
    private final int DETECT_RESULT_SUCCESS = 1;
    private final int DETECT_RESULT_FAIL = 2;
    private final int DETECT_RESULT_OVERTIME = 3;

    private final int ACTION_MOUTH = 1;
    private final int ACTION_EYE = 2;

    private Intent intent;
    private Window localWindow;

    /**
     * isSpeaking and speakImmediately gate startSpeech. A new utterance starts only while nothing
     * is playing, unless speakImmediately was set by setDetectResult so a result message may cut
     * in.
     */
    private boolean isSpeaking = false;
    private boolean speakImmediately = false;
    /**
     * These defaults are overwritten in initData by intent extras.
     */
    private boolean isClock = true;
    private boolean isWord = false;
    private boolean isVoice = false;
    private boolean isGif = false;

    /**
     * Motion indices translated by getMotionType. onResume refills this with the single index 0,
     * so each run requests only motion 2000.
     */
    private ArrayList<Integer> mSelectIndexArray = new ArrayList<>();
    private SpeechSynthesizer mTts;

    /**
     * Static so it can be set by launchFaceDetectActivity before the activity exists. It must be
     * set before any result path runs, because those paths call it directly.
     */
    static Callback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarLightMode(this);
        setContentView(R.layout.activity_face_dect);
        // initData must run before initView, because initView reads isWord.
        initData();
        initView();
        // localWindow has to be assigned before setActivityBrightness, which reads it.
        localWindow = getWindow();
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActivityBrightness(1.0f);
    }

    /**
     * Values 0 to 1 force the window brightness. A negative value such as -1, used in onDestroy,
     * returns control to the system setting.
     */
    public void setActivityBrightness(float paramFloat) {
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = paramFloat;
        localWindow.setAttributes(localLayoutParams);
    }

    private void initData() {
        intent = getIntent();
        // Each extra falls back to true when absent. launchFaceDetectActivity sets all four to
        // true anyway.
        isClock = intent.getBooleanExtra("isClock", true);
        isWord = intent.getBooleanExtra("isWord", true);
        isVoice = intent.getBooleanExtra("isVoice", true);
        isGif = intent.getBooleanExtra("isGif", true);
        Log.i("FaceDetectActivity", "|isClock=" + isClock + "|isWord=" + isWord + "|isVoice=" + isVoice+"|isGif="+isGif);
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
        gif_action = (CustomGifImageView) findViewById(R.id.gif_action);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // layout_result starts hidden. onResume uses its visibility to decide whether detection
        // should restart.
        layout_result.setVisibility(View.GONE);
        layout_tips.setVisibility(View.VISIBLE);
        if (!isWord) {
            tv_action.setVisibility(View.GONE);
        }
        gif_action.setVisibility(View.GONE);
        // The surface is added before iv_success_head, so the success image, as a later
        // FrameLayout child, is drawn over the camera preview.
        initSurfaceView();
        iv_success_head = new ImageView(this);
        frameView.addView(iv_success_head);
        iv_success_head.setVisibility(View.GONE);
    }


    /**
     * Motion codes 2000–2040 match those produced by getMotionType. An unknown code leaves the
     * previous GIF in place but still makes the view visible.
     */
    private void showActionAnim(int motionType) {
        if (!isGif) {
            return;
        }
        switch (motionType) {
            // 眨眼
            case 2000:
                gif_action.setMovieResource(R.drawable.action_eye);
                break;
            // 张嘴
            case 2010:
                gif_action.setMovieResource(R.drawable.action_mouth);
                break;
            // 抬头
            case 2020:
                gif_action.setMovieResource(R.drawable.action_head);
                break;
            // 右摇头
            case 2030:
                gif_action.setMovieResource(R.drawable.action_right_head);
                break;
            // 左摇头
            case 2040:
                gif_action.setMovieResource(R.drawable.action_left_head);
                break;
        }
        gif_action.setVisibility(View.VISIBLE);
    }

    private static final int TIMEOUT_MAX_MILLS = 20 * 1000;
    /**
     * Ticks once per second for 20 s. onFinish treats expiry as a timeout.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT_MAX_MILLS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up to whole seconds. For example, 500 ms left gives (500+999)/1000 = 1, and
            // 19,001 ms gives 20.
            tv_timer.setText(String.format("%d秒", (millisUntilFinished + 999) / 1000));//这里+999是为了不出现0秒的现象
        }

        @Override
        public void onFinish() {
            setDetectResult(DETECT_RESULT_OVERTIME);
            stopAction();
        }
    };

    /**
     * Swaps the tips panel for the result panel and sets speakImmediately so the next startSpeech
     * is not blocked by speech in progress.
     */
    private void setDetectResult(int result) {
        layout_result.setVisibility(View.VISIBLE);
        layout_tips.setVisibility(View.GONE);
        speakImmediately = true;
        switch (result) {
            case DETECT_RESULT_SUCCESS:
                layout_result_success.setVisibility(View.VISIBLE);
                layout_result_fail.setVisibility(View.GONE);
                layout_result_overtime.setVisibility(View.GONE);
                break;
            case DETECT_RESULT_FAIL:
                break;
            case DETECT_RESULT_OVERTIME:
                layout_result_success.setVisibility(View.GONE);
                layout_result_fail.setVisibility(View.GONE);
                layout_result_overtime.setVisibility(View.VISIBLE);
                // Keeps the timeout panel visible for 2 s. After that, the caller receives the
                // timeout message and the activity closes. The Handler posts to the looper of the
                // thread creating it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.callback("检测超时");

                        finish();
                    }
                }, 2000);
                break;
        }
    }

    private void initSurfaceView() {
        // The activity is passed both as context and as the listener that receives the onDetect
        // callbacks.
        ocftFaceDetector = new OcftFaceDetector(this, this);
        OcftFaceDetectorSurfaceView surfaceView = ocftFaceDetector.getSurfaceView();
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameView.addView(surfaceView);
        Log.i("detectActivity", "getVersion=" + OcftFaceDetector.getSDKInfo().getVersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a result is showing, returning to the activity does not restart detection or the
        // timer.
        if (layout_result.getVisibility() != View.VISIBLE) {
            //开始倒计时
            if (isClock) {
                // CountDownTimer.start restarts from the full 20 s, so every resume resets the
                // countdown.
                startTimer();
            } else {
                tv_timer.setVisibility(View.GONE);
            }
            mSelectIndexArray.clear();
            mSelectIndexArray.add(0);

            ArrayList<Integer> userMotionArr = new ArrayList<>();
            for (int i = 0; i < mSelectIndexArray.size(); i++) {
                // Index 5 is skipped. With the list [0], the result here is [2000].
                if (mSelectIndexArray.get(i) != 5) {
                    userMotionArr.add(getMotionType(mSelectIndexArray.get(i)));
                }
            }
            ocftFaceDetector.start(userMotionArr);
            iv_success_head.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the detector and timer while in the background. onResume starts both again from
        // scratch.
        stopAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the detector, then undoes the keep-screen-on flag and brightness override set
        // in onCreate.
        ocftFaceDetector.destroy();
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActivityBrightness(-1.0f);
        stopAction();
    }

    @Override
    public void onDetectTips(int i) {
        tv_action.setText(OcftTips.getTipsDescription(i));
    }

    @Override
    public void onDetectMotionType(int i) {
        // Clears any earlier tip text when a new motion is prompted, then shows that motion's
        // description and animation.
        tv_action.setText("");
        tv_motion.setText(OcftTips.getMotionTypeTips(i));
        showActionAnim(i);
    }

    @Override
    public void onDetectComplete(ArrayList<OcftFaceDetectorResult> arrayList) {

        for (int i = 0; i < arrayList.size(); i++) {
            // Only entries whose motionType is -1 count as a pass. Every other entry in the list
            // is ignored.
            if (arrayList.get(i).motionType == -1) {
                //活体检测动作通过
                setDetectResult(DETECT_RESULT_SUCCESS);
                iv_success_head.setVisibility(View.VISIBLE);
                // Builds the preview from the raw frame data using its width, height and
                // orientation.
                iv_success_head.setImageBitmap(BitmapUtil.getBitmap(arrayList.get(i).frmaeWidth,
                        arrayList.get(i).frameHeight,
                        arrayList.get(i).frame,
                        arrayList.get(i).frmaeOri));
                //返回检测结果
                processDetectResult(arrayList.get(i));
                // finish() in processDetectResult only schedules closing, so stopping detection
                // and clearing the text still take place here.
                stopAction();
                tv_motion.setText("");
            }
        }
    }

    @Override
    public void onRestartDetect() {
    }

    @Override
    public void onDetectStartFail(int i) {
        // Codes 301 and 302 both send "fail" to the caller, each with its own toast. Any other
        // code only stops detection, with no callback and no message.
        if (i == 301) {
            mCallback.callback("fail");
            Toast.makeText(this, "请检查相机权限", Toast.LENGTH_LONG).show();
        } else if (i == 302) {
            mCallback.callback("fail");
            Toast.makeText(this, "SDK异常", Toast.LENGTH_LONG).show();
        }
        stopAction();
    }

    /**
     * Maps an index to a motion code, so 0 → 2000 and 1 → 2010. Index 3 gives 2040 and 4 gives
     * 2030, so these two are not in numeric order. Any other index yields -1.
     */
    private int getMotionType(int index) {
        int motionType = -1;
        switch (index) {
            case 0:
                motionType = 2000;
                break;
            case 1:
                motionType = 2010;
                break;
            case 2:
                motionType = 2020;
                break;
            case 3:
                motionType = 2040;
                break;
            case 4:
                motionType = 2030;
                break;
        }
        return motionType;
    }

    private void initSpeech() {
        // mTts is created here with cloud synthesis. startSpeech uses mTts, so this must run
        // first.
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "40");
        mTts.setParameter("volume", "80");
        mTts.setParameter("engine_type", "cloud");
    }

    private void startSpeech(String text) {
        Log.i("FaceDetectActivity", "startSpeech:" + text);
        // While a phrase plays (isSpeaking true), new text is dropped, unless speakImmediately is
        // set. That flag is consumed by the first utterance that uses it. Nothing is spoken at all
        // when isVoice is false.
        if (!isSpeaking || speakImmediately) {//避免重复语音
            if (isVoice) {
                Log.i("FaceDetectActivity", "startSpeech, isSpeaking="+isSpeaking+"|text="+text);
                isSpeaking = true;
                speakImmediately = false;
                mTts.startSpeaking(text, synthesizerListener);
            }
        }

    }

    private void startTimer() {
        countDownTimer.start();
    }

    private void stopAction() {
        ocftFaceDetector.stop();
        // The countdown is cancelled only when isClock is set, matching onResume, which starts it
        // only in that case.
        if (isClock) {
            countDownTimer.cancel();
        }
    }

    private void processDetectResult(OcftFaceDetectorResult ocftFaceDetectorResult) {
        // The caller receives the full original bitmap as Base64, not the preview built from the
        // frame.
        String bitmapBase64 = BitmapUtil.bitmapToBase64(ocftFaceDetectorResult.orignalBitmap);
        mCallback.callback(bitmapBase64);

        finish();

    }

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.i("FaceDetectActivity", "onSpeakBegin");
            // Together with onCompleted, this flag decides whether startSpeech may begin a new
            // phrase.
            isSpeaking = true;
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {
            Log.i("FaceDetectActivity", "onSpeakPaused");
        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            Log.i("FaceDetectActivity", "onCompleted");
            // onCompleted receives a SpeechError argument, and isSpeaking is cleared here
            // regardless of it, so later text can be spoken again.
            isSpeaking = false;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Writes the original and mask bitmaps into an "ocft" folder under the public Pictures
     * directory, using a background thread. If that directory is null, nothing is saved.
     */
    private void saveImage(final OcftFaceDetectorResult result) {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (externalStoragePublicDirectory != null) {
            final File file = new File(externalStoragePublicDirectory, "ocft");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveBitmap(result.orignalBitmap, file, "原图图");
                    saveBitmap(result.maskBitmap, file, "抠图");
                }
            }).start();
        }
    }

    private void saveBitmap(Bitmap bitmap, File folder, String tag) {
        // The file name is the tag followed by the current time in milliseconds and ".jpg", so
        // repeated saves do not share names.
        String path = ImageSaveUtils.saveBitmap(bitmap, folder, tag + System.currentTimeMillis() + ".jpg");
        if (path != null) {
            // Asks the media scanner to index the new file, but only when the save returned a
            // path.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            intent.setData(contentUri);
            sendBroadcast(intent);
        }
    }

    /**
     * Stores the callback in the static field before starting the activity, so the result paths
     * can reach it.
     */
    public static void launchFaceDetectActivity(Activity activity, Callback callback) {
        mCallback = callback;
        Intent intent = new Intent(activity, FaceDetectActivity.class);
        intent.putExtra("isClock", true);
        intent.putExtra("isWord", true);
        intent.putExtra("isVoice", true);
        intent.putExtra("isGif", true);
        activity.startActivity(intent);
    }


}
