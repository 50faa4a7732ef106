/*
 * Runs an audit session screen configured by a JSON page config from the intent extra "h5Json". It
 * sets window flags and skin tint, parses the config, picks layout and orientation, and then
 * creates four collaborators: a session presenter (MockAuditImpl or AnyChatController), a question
 * controller, a gallery/upload presenter and a location presenter. Each collaborator calls back
 * into this activity through the contract interfaces it implements. onStart runs the location
 * presenter; its result either shows the Q&A in mock mode or starts the session presenter once,
 * and onReady hides the waiting view and begins the questions. One weak-referencing Handler drives
 * the elapsed clock, the pre-question countdown and the finish dialog, and every exit path sets
 * result code "000" or "100" before finish().
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bumptech.glide.Glide;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.core.upload.UploadStatus;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.feature.BaseActivity;
import com.gallarix.auditsdk.feature.DialogClickHandler;
import com.gallarix.auditsdk.feature.DialogFrag;
import com.gallarix.auditsdk.feature.gallery.ChoosePicDirPage;
import com.gallarix.auditsdk.feature.gallery.ChoosePicturePage;
import com.gallarix.auditsdk.feature.gallery.GalleryContract;
import com.gallarix.auditsdk.feature.gallery.GalleryPresenterImpl;
import com.gallarix.auditsdk.feature.location.LocationContract;
import com.gallarix.auditsdk.feature.location.LocationPresenterImpl;
import com.gallarix.auditsdk.feature.wiget.UploadingView;
import com.gallarix.auditsdk.loan.helper.AuditDialogs;
import com.gallarix.auditsdk.loan.helper.TimeFormatter;
import com.gallarix.auditsdk.loan.view.CountDownView;
import com.gallarix.auditsdk.loan.view.NetworkView;
import com.gallarix.auditsdk.loan.view.PaRadioGroup;
import com.gallarix.auditsdk.mock.MockAudit;
import com.gallarix.auditsdk.mock.MockAuditImpl;
import com.gallarix.auditsdk.mock.MockQuestionPresenter;
import com.gallarix.auditsdk.skin.SkinManager;
import com.gallarix.auditsdk.skin.TintColors;
import com.gallarix.auditsdk.util.ActivityUtils;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5使用
 * <pre>
 * 1，主界面
 * 3，行为日志
 * 5，引导到权限设置
 * </pre>
 */

public class AuditActivity
extends BaseActivity
implements View.OnClickListener, View.OnTouchListener, AnyChatTextMsgEvent,
        MockAudit.MockAuditCallback, LocationContract.LocationView, GalleryContract.GalleryView,
        QuestionAnswerContract.QaView {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String tag2 = getClass().getSimpleName();
    private SurfaceView localSurface;
    private RelativeLayout qaLayout;
    private UploadingView uploadingView;
    private CountDownView countDownView;
    private TextView ttsText, timeText, startButton, faceLocationText;
    private ImageView cancelButton, faceBorderView, coolCircleView, coolDecorateView, headSetIcon, headSetBackground;
    AuditDialogs dialogBuilder;
    private NetworkView networkStatusView;
    private View waitingView;
    private AnimationDrawable waitingAnimation;

    /**
     * Kept as fields so that onDestroy can dismiss the leave and interrupt dialogs,
     * isDialogShowing can query the location dialog, and the finish and upload-type dialogs can be
     * reused.
     */
    private Dialog interruptDialog, leaveRoomDialog, locationDialog, finishDialog, uploadTypeDialog;
    /**
     * Flipped by the switch-camera button; while true the face border and the face hint are
     * hidden.
     */
    private boolean frontCamera = false;
    /**
     * Makes sure startWhenCountDownEnd runs at most once, even if location results arrive more
     * than once.
     */
    private boolean anychatConnected;

    /**
     * Assigned in parseIntentJson before super.onCreate; layout choice, dialogs, presenters and
     * views all read it afterwards.
     */
    private AuditPageConfig businessData;
    /**
     * Stays null when no tint colors are found, and initViews then shows the default decorative
     * images.
     */
    private SkinManager statusBarTint;
    private MockAudit qaPresenter;
    private QuestionAnswerContract.QaPresenter questionController;
    private GalleryContract.GalleryPresenter photoPicker;
    private LocationContract.Presenter locationPresenter;

    /**
     * Created during construction, so it uses the main thread's looper. Every delayed message and
     * every runnable from postDelayed goes through it.
     */
    private final MessageHandler handler = new MessageHandler(AuditActivity.this);
    private boolean waitingPaused = false;
    /**
     * Seconds shown in timeText. MSG_UP_TIME adds one per tick, starting from showVersionInfo.
     */
    private int elapsedSeconds = 0;
    /**
     * Set once by showQaView, so the countdown starts only on the first show even if the Q&A view
     * is shown again.
     */
    private volatile boolean hasQACountDown = false;
    /**
     * Remaining seconds before questions start. From 5, the button shows 5, 4, 3, 2, 1 one second
     * apart, and the next tick at 0 calls onCountDownEnd. The value is never reset.
     */
    private int countDownSeconds = 5;
    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * True between onResume and onPause; network indicator updates are dropped while it is false.
     */
    private boolean resumed = false;
    /**
     * Fallback for isActivityGone on API levels below 17, where Activity.isDestroyed does not
     * exist.
     */
    private boolean destroyed = false;
    private TintColors tintConfig = null;
    /**
     * Last network level shown (1 to 3), 0 until the first report; updateNetLevel uses it to skip
     * unchanged levels.
     */
    private int netLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.info(tag2, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Must run before super.onCreate. requestWindowFeature has to precede any content, and
        // businessData must exist before the layout, dialogs, presenters and views are built.
        initEnvironment(savedInstanceState);
        super.onCreate(savedInstanceState);
        initLayout();
        dialogBuilder = new AuditDialogs(this, businessData);
        // Comes before initViews, which passes the answers, surface and room setting to
        // qaPresenter.
        initQaPresenter();
        initViews();
        // Besides logging, this starts the once-per-second elapsed-time clock.
        showVersionInfo();
        initControllers();
        EventLogger.logNetwork("");
    }

    /**
     * Device type one uses the portrait layout with system UI hidden and no orientation lock.
     * Otherwise the config's landscape flag locks the orientation and picks the matching layout.
     */
    private void initLayout() {
        if(businessData.isDeviceTypeOne()) {
            Logger.info(tag2, "deviceType==1,一体机");
            ActivityUtils.hideSystemUi(this);
            setContentView(R.layout.activity_face_trial_qa);
        } else if(businessData.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_face_trial_qa_land);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_face_trial_qa);
        }
    }

    /**
     * The AuditSdk mock flag picks the implementation. This activity is passed for both listener
     * arguments, so all session callbacks land here.
     */
    private void initQaPresenter() {
        if(AuditSdk.get().isMockUI()) {
            qaPresenter = new MockAuditImpl();
        } else {
            qaPresenter = new AnyChatController(businessData);
        }
        qaPresenter.setListener(this, this);
    }

    /**
     * Window features come first because they must be requested before content is set. The config
     * is parsed next because the tint lookup reads businessData.
     */
    private void initEnvironment(Bundle bundle) {
        setupWindow();
        parseIntentJson(bundle);
        initTintBar();
    }

    private void setupWindow() {
        // no title bar, keep screen on, full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * In mock mode the colors come from the context; otherwise they come from the page config. A
     * null result leaves statusBarTint null and skips skin loading.
     */
    private void initTintBar() {
        if(AuditSdk.get().isMockUI()) {
            Logger.info(tag2, "mock tint color ? yes");
            tintConfig = TintColors.fromContext(AuditActivity.this);
        } else {
            Logger.info(tag2, "mock tint color? no");
            tintConfig = businessData.getPageStyle(AuditActivity.this);
        }
        if(tintConfig != null) {
            statusBarTint = new SkinManager.Builder()
                    .setThemeId(0)
                    .setTint(tintConfig)
                    .build();
            statusBarTint.loadSkin(AuditActivity.this, "light");
        }
    }

    /**
     * The intent extra wins, and the saved state is only read when the extra is missing. A
     * JSONException is rethrown as a RuntimeException, so a bad config aborts creation.
     */
    private void parseIntentJson(Bundle savedInstanceState) {
        String h5Json = getIntent().getStringExtra("h5Json");
        if(h5Json == null && savedInstanceState != null) {
            Logger.info(tag2, "audit activity is recreated ,use savedInstanceState");
            h5Json = savedInstanceState.getString("h5Json");
        }
        try {
            businessData = new AuditPageConfig(h5Json);
            // Registers the parsed config with the AuditSdk singleton after a successful parse.
            AuditSdk.get().setBusinessDataHelper(businessData);
        } catch (JSONException e) {
            throw new RuntimeException("h5 传入的json为空");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the intent extra so a recreated activity whose intent lacks it can still rebuild
        // businessData from the bundle.
        outState.putString("h5Json", getIntent().getStringExtra("h5Json"));
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the location presenter is started here; the session presenter is started later from
     * onLocationResult. Because onStart calls this, onStart2 runs again each time the activity
     * returns to the foreground.
     */
    private void startQaPresenter() {
        locationPresenter.onStart2();
    }

    private boolean isActivityGone() {
        // Activity.isDestroyed exists from API 17; older devices rely on the destroyed flag set in
        // onDestroy.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : destroyed;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
    }

    private void pauseWaiting() {
        if(!waitingPaused) {
            waitingPaused = true;
        }
    }

    private void resumeWaiting() {
        if(waitingPaused) {
            waitingPaused = false;
        }
    }

    private void showVersionInfo() {
        Logger.debug(tag2, "主版本号：" + qaPresenter.getMode() + "-->此版本号：" + qaPresenter.getTimeout() + "-->时间："
                + qaPresenter.getName());
        // MSG_UP_TIME reschedules itself each second. It stops only when onError removes it or the
        // handler finds the activity gone.
        handler.sendEmptyMessageDelayed(MSG_UP_TIME, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Re-initializes the session presenter before super whenever the activity comes back from the
     * stopped state, for example after a settings screen opened from the location dialog.
     */
    @Override
    protected void onRestart() {
        qaPresenter.init();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startQaPresenter();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set first so the handler ignores any message that still arrives on older API levels.
        destroyed = true;
        // A null token clears every pending message and runnable, including the clock, countdown
        // ticks and runnables posted through postDelayed.
        handler.removeCallbacksAndMessages(null);
        qaPresenter.start();
        questionController.release();
        photoPicker.release();
        // Dismissing showing dialogs before super.onDestroy keeps their windows from outliving the
        // activity.
        if(leaveRoomDialog != null && leaveRoomDialog.isShowing()) {
            leaveRoomDialog.dismiss();
            leaveRoomDialog = null;
        }
        if(interruptDialog != null && interruptDialog.isShowing()) {
            interruptDialog.dismiss();
            interruptDialog = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy, as the last step of teardown.
        EventLogger.logFlush("");
    }

    /**
     * Sizes the local surface to cover the screen at the configured video aspect ratio, letting it
     * overflow one axis rather than leaving bars. With zero width or height in the config it just
     * fills the screen.
     */
    public void adjustSurfaceSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float phoneWidth = displayMetrics.widthPixels;
        float phoneHeight = displayMetrics.heightPixels;
        Logger.info(tag2, "phone pixel：width：" + phoneWidth + "   height" + phoneHeight);
        int videoWidth = businessData.getWidth();
        int videoHeight = businessData.getHeight();
        Logger.info(tag2, "expected video pixel：videoWidth" + videoWidth + "   videoHeight" + videoHeight);
        // 本地视频流填充屏幕
        if(videoWidth != 0 && videoHeight != 0) {
            // a is the video width/height. In portrait it is compared with the screen
            // height/width, so the video is laid out rotated. Example: a 1080x1920 screen and a
            // 640x480 video give a=1.333 and b=1.778; since a<b, width becomes 1920/1.333=1440, so
            // the surface is 1440x1920.
            double b, a = (double) videoWidth / videoHeight;
            Logger.info(tag2, "视频宽高比=" + a);
            if(phoneWidth < phoneHeight) {
                b = (double) phoneHeight / phoneWidth;
                if(a >= b) {
                    phoneHeight = (float) (phoneWidth * a);
                    Logger.info(tag2, "with<height（phone瘦长)a>=b(视频比手机更胖),adjust height=" + phoneHeight);
                } else {
                    phoneWidth = (float) (phoneHeight / a);
                    Logger.info(tag2, "with<height（phone瘦长）a<b(视频比手机更瘦),adjust width=" + phoneWidth);
                }
            } else {
                // Landscape example: a 1920x1080 screen with a 640x480 video gives a=1.333 and
                // b=1.778; since a<b, height becomes 1920/1.333=1440, so the surface is 1920x1440.
                b = (double) phoneWidth / phoneHeight;
                if(a >= b) {
                    phoneWidth = (float) (phoneHeight * a);
                    Logger.info(tag2, "with<=height（pad矮胖）a>=b(视频比手机更胖),adjust with=" + phoneWidth);
                } else {
                    phoneHeight = (float) (phoneWidth / a);
                    Logger.info(tag2, "with<height（pad矮胖）a<b, adjust height=" + phoneHeight);
                }
            }
            Logger.info(tag2, "a:" + a + "  b:" + b);
        }
        View surfaceView = AuditActivity.this.findViewById(R.id.surface_local);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) phoneWidth;
        lp.height = (int) phoneHeight;
        Logger.info(tag2, "surfaceview's parent befor-->：lp.width：" + lp.width + ",lp.height" + lp.height);

        // When the config asks for landscape but the measured metrics are still portrait, width
        // and height are swapped so the surface matches the landscape screen.
        if(businessData.isLandscape() && phoneWidth < phoneHeight) {
            Logger.info(tag2, "change lp width height 对调");
            lp.width = (int) phoneHeight;
            lp.height = (int) phoneWidth;
        }
        Logger.info(tag2, "surfaceview's parent' after-->：lp.width：" + lp.width + ",lp.height" + lp.height);
        // Centering only applies under a FrameLayout parent, so an oversized surface overflows
        // equally on both sides.
        if(lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;

        surfaceView.setLayoutParams(lp);
    }

    private void noopAdjust() {}

    private void initViews() {
        // Device type one keeps the surface at its layout size and skips the aspect-ratio
        // adjustment.
        if(businessData.isDeviceTypeOne()) {
            noopAdjust();
        } else {
            adjustSurfaceSize();
        }
        faceLocationText = (TextView) findViewById(R.id.tv_face_location);
        faceBorderView = (ImageView) findViewById(R.id.face_border_linear);

        ImageView backCamera = (ImageView) findViewById(R.id.switch_camera);
        backCamera.setOnClickListener(this);
        headSetIcon = (ImageView) findViewById(R.id.icHeadSet);
        headSetBackground = (ImageView) findViewById(R.id.bgHeadSet);

        localSurface = (SurfaceView) findViewById(R.id.surface_local);
        timeText = (TextView) findViewById(R.id.tv_time);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);

        // Other devices play the waiting GIF through Glide. Device type one instead casts the
        // ImageView's background to AnimationDrawable and starts it, which requires that layout to
        // give it a frame-animation background.
        if(!businessData.isDeviceTypeOne()) {
            waitingView = findViewById(R.id.interView_waiting);
            ImageView waiImageView = (ImageView) findViewById(R.id.img_waiting_gif);
            Glide.with(AuditActivity.this).asGif().load(R.drawable.icon_waiting).into(waiImageView);
        } else {
            waitingView = findViewById(R.id.interView_waiting);
            ImageView waiImageView = (ImageView) findViewById(R.id.img_waiting_gif);
            waitingAnimation = (AnimationDrawable) waiImageView.getBackground();
            startWaitingAnim();
        }
        waitingView.setVisibility(View.VISIBLE);
        qaLayout = (RelativeLayout) findViewById(R.id.rl_quest_answer);
        coolCircleView = (ImageView) findViewById(R.id.bgQaCoolCircle);
        coolDecorateView = (ImageView) findViewById(R.id.bgQaCoolDecorate);
        // The built-in decorative images show only when no skin was loaded.
        coolCircleView.setVisibility(statusBarTint == null ? View.VISIBLE : View.INVISIBLE);
        coolDecorateView.setVisibility(statusBarTint == null ? View.VISIBLE : View.INVISIBLE);
        countDownView = (CountDownView) findViewById(R.id.my_count_down);
        ttsText = (TextView) findViewById(R.id.tv_smartqa_tts);
        startButton = (TextView) findViewById(R.id.btn_start_qa);
        // Tapping start skips the rest of the countdown and ends it at once.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountDownEnd();
            }
        });
        qaLayout = (RelativeLayout) findViewById(R.id.rl_quest_answer);
        networkStatusView = (NetworkView) findViewById(R.id.network_status);
        uploadingView = (UploadingView) findViewById(R.id.uploadingView);
        // The upload entry is always visible in mock mode; otherwise the config's file-upload flag
        // decides.
        uploadingView.setVisibility(isUploadEnabled() ? View.VISIBLE : View.INVISIBLE);
        uploadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while an upload is running, so a second type dialog cannot
                // start another selection.
                if(photoPicker.isUploading()) {
                    return;
                }
                showTypeDialog(isUploadEnabled(), businessData.getAttachmentTypes());
            }
        });
        ttsText = (TextView) findViewById(R.id.tv_smartqa_tts);
        // Hands the config values and the local surface to the session presenter before any
        // session starts.
        qaPresenter.setAnswers(businessData.getDpiArray());
        qaPresenter.notifyAfterDelay(localSurface);
        qaPresenter.setRoomName(businessData.getScreenSetting());
        // Page tip 5, when non-empty, replaces the default face-position hint.
        String poseTip = businessData.getPageTip(5);
        if(!TextUtils.isEmpty(poseTip)) {
            faceLocationText.setText(poseTip);
        }
    }

    /** 是否要启用上传按钮 */
    private boolean isUploadEnabled() {
        return AuditSdk.get().isMockUI() ? true : businessData.isFileUploadEnabled();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.switch_camera) {
            frontCamera = !frontCamera;
            qaPresenter.onAuditResult(frontCamera,businessData.getScreenSetting());
            faceBorderView.setVisibility(frontCamera ? View.INVISIBLE : View.VISIBLE);
            faceLocationText.setVisibility(frontCamera ? View.INVISIBLE : View.VISIBLE);
        } else if(id == R.id.iv_cancel) {
            if(businessData.isVideoCall()) {
                View view = createEvaluationView();
                interruptDialog = dialogBuilder.createEvaluationDialog(true, view);
            } else {
                interruptDialog = dialogBuilder.createFinishDialog(true, businessData.getPageTip(6));
            }
            interruptDialog.show();
        }
    }

    /**
     * Only sets RESULT_OK with the code and a fixed message; each caller calls finish() itself
     * afterwards.
     */
    public void finishWithCode(final String code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        data.putExtra("message", "视频断开");
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so normal handling continues.
        return false;
    }

    // {---------- 问答 ---------
    /** 显示问答部分 */
    private void showQaView() {
        // Shows the Q&A panel on every call. The first call sends MSG_TIMING with no delay, so the
        // first tick displays immediately, and it also starts the CountDownView animation.
        Logger.debug(tag2, "showQuestionAnswerView is called--->hasQACountDown:" + hasQACountDown);
        qaLayout.setVisibility(View.VISIBLE);
        if(!hasQACountDown) {
            hasQACountDown = true;
            handler.sendEmptyMessage(MSG_TIMING);
            countDownView.startCountDown();
        }
    }

    /** 开启倒计时 */
    private void tickCountDown() {
        // Each tick shows the current value, schedules the next tick one second later, then
        // decrements. Ticks continue until a tick finds zero or fewer seconds.
        if(countDownSeconds >0 && startButton != null) {
            String value = String.format(getResources().getString(R.string.count_down_button_text), countDownSeconds);
            startButton.setText(value);
            handler.sendEmptyMessageDelayed(MSG_TIMING, 1000);
            countDownSeconds--;
        } else if(countDownSeconds <= 0) {
            onCountDownEnd();
        }
    }

    private void onCountDownEnd() {
        // Removing the pending tick keeps a manual start from being followed by a second end when
        // the scheduled tick fires.
        handler.removeMessages(MSG_TIMING);
        startButton.setVisibility(View.INVISIBLE);
        countDownView.setVisibility(View.INVISIBLE);
        headSetIcon.setVisibility(View.VISIBLE);
        Toast.makeText(this, "倒计时结束", Toast.LENGTH_SHORT).show();
        // Hands control to the question controller once the countdown UI is hidden.
        questionController.onCountDownFinished();
    }

    @Override
    public void showQuestion(QuestionItem item, boolean isFirst) {
        // Only the first question's text is set here; for later items, or a null item, this does
        // nothing.
        if(isFirst && item != null) {
            ttsText.setText(item.question);
        }
    }
//----------------问答 }--------------------------------------

    @Override
    public void hideQaView() {
        qaLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void postDelayed(Runnable runnable, int delaySeconds) {
        // Converts seconds to milliseconds on the main-thread handler; for example, 3 becomes 3000
        // ms. onDestroy cancels anything still pending.
        handler.postDelayed(runnable, delaySeconds * 1000);
    }

    @Override
    public void onShowQuestionAnswer() {
        showQaView();
    }

    /**
     * Any positive level shows the indicator, and 0 or below hides it. Levels map in reverse to
     * view states: 3 gives 0, 2 gives 1 and 1 gives 2. The call is ignored while the activity is
     * not resumed.
     */
    public void showNetStatus2(int netStatus) {
        Logger.info(tag2,"showNetStatus() called with: netStatus = [" + netStatus + "],isResume="+resumed);
        if(resumed){
            networkStatusView.setVisibility(netStatus>0?View.VISIBLE:View.INVISIBLE);
            if(netStatus == 3) {
                networkStatusView.setStatus(0);
            }else if(netStatus ==2){
                networkStatusView.setStatus(1);
            }else if(netStatus==1){
                networkStatusView.setStatus(2);
            }
        }
    }

    // {------------控制器----------------
    private void initControllers() {
        // The question controller is started right away. The location presenter is created here in
        // onCreate, so it exists before onStart calls onStart2.
        if(AuditSdk.get().isMockUI()) {
            questionController = new MockQuestionPresenter(this);
        } else {
            questionController = new QuestionAnswerPresenter(this, businessData);
        }
        questionController.start();
        photoPicker = new GalleryPresenterImpl(this, businessData);

        locationPresenter = new LocationPresenterImpl(this, businessData);
        // Passes this activity, which implements AnyChatTextMsgEvent, to the session presenter so
        // remote text messages reach OnAnyChatTextMessage.
        qaPresenter.onTextMessage(this);
    }
    //----------控制器 }-------------

    //-----------位置---------------------
    @Override
    public void onLocationResult(boolean hasCached) {
        // In mock mode, a location result goes straight to the Q&A view. Otherwise it starts the
        // session presenter on the first result only.
        Logger.info(tag2, "onLocationUploadOver() called with: success = [" + hasCached + "]");
        EventLogger.logCache(String.valueOf(hasCached));
        if(AuditSdk.get().isMockUI()) {
            Logger.info(tag2, "onLocationUploadOver() mock ui,OnAnyChatEnterRoomMessage");
            onShowQuestionAnswer();
        } else if(!anychatConnected) {
            Logger.info(tag2, "onLocationUploadOver() connectAnychat");
            anychatConnected = true;
            qaPresenter.startWhenCountDownEnd();
        }
    }

    @Override
    public void showError(String message, final boolean isSwitchOff) {
        // Builds a new non-cancelable dialog on each call and replaces the stored reference. OK
        // opens location settings when the switch is off and the app-details screen otherwise.
        // Cancel stops the questions, sets result "000" and finishes.
        Logger.info(tag2, "showLocationDialog() called with: msg = [" + message + "], isSwitchOff = [" + isSwitchOff + "]");
        locationDialog = new Dialog(AuditActivity.this, R.style.Dialog_FullScreen);
        View dialogView = createFinishView();
        locationDialog.setContentView(dialogView);
        locationDialog.setCancelable(false);
        locationDialog.setCanceledOnTouchOutside(false);
        centerDialog(locationDialog);
        TextView no = (TextView) dialogView.findViewById(R.id.cancel_finish);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok_finish);
        TextView msg = (TextView) dialogView.findViewById(R.id.title_finish);
        msg.setText(message);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing dismiss is logged and swallowed, so the settings screen still opens.
                try {
                    locationDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(isSwitchOff) {
                    openLocationSettings();
                } else {
                    openAppSettings();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                questionController.stop();
                finishWithCode("000");
                AuditActivity.this.finish();
            }
        });
        locationDialog.show();
    }

    @Override
    public boolean isDialogShowing() {
        // True only while the most recently built location dialog is showing.
        return locationDialog != null && locationDialog.isShowing();
    }
    //--------------位置-------------------------------

    private static final int MSG_TIMING = 0x0009;
    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity reachable.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<AuditActivity> activityRef;

        public MessageHandler(AuditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AuditActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or destroyed are dropped, so no
            // view is touched after teardown.
            if(activity == null || activity.isActivityGone()) {
                return;
            }
            switch (msg.what) {
                case MSG_UP_TIME:
                    activity.elapsedSeconds++;
                    activity.timeText.setText(TimeFormatter.formatDuration(activity.elapsedSeconds));
                    sendEmptyMessageDelayed(MSG_UP_TIME, 1000);
                    break;
                case MSG_RESUME_WAITING:
                    activity.resumeWaiting();
                    break;
                case MSG_SHOW_EVALUATION:
                    activity.showFinishDialog();
                    break;
                case MSG_PAUSE_WAITING:
                    activity.pauseWaiting();
                    break;
                case MSG_TIMING:
                    activity.tickCountDown();
                    break;
            }
        }
    }

    /**
     * Dismisses and finishes without setting a result.
     */
    public void dismissAndFinish(Dialog dialog) {
        dialog.dismiss();
        AuditActivity.this.finish();
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings; onActivityResult only forwards to
        // super, so the return is not acted on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 7534);
    }

    public void openLocationSettings() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, 7534);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The thumbnail page is the only fragment added with addToBackStack, so a back-stack entry
        // means it is on top and super pops it.
        int pop = fragmentManager.getBackStackEntryCount();
        if(pop>0){
            Logger.info(tag2,"onBackPressed,pop entry count>0,="+pop+",call super.onBackPressed()");
            super.onBackPressed();
        } else {
            // The folder page is added without a back stack, so it has to be removed by hand;
            // removing it also clears the chosen photos. With no fragment showing, Back asks
            // whether to leave.
            Fragment frag = fragmentManager.findFragmentById(android.R.id.content);
            if(frag != null) {
                fragmentManager.beginTransaction().remove(frag).commit();
                if(frag instanceof ChoosePicDirPage){
                    photoPicker.clearPhotos();
                }
                Logger.info(tag2,"onBackPressed,pop entry count==0,fragment != null, call remove");
            } else {
                Logger.info(tag2,"onBackPressed,pop entry count==0,fragment == null, call warnQuit)");
                showExitConfirm();
            }
        }
    }

    private void showExitConfirm() {
        // Cancel only closes the dialog; OK sets result "000" and finishes.
        Logger.info(tag2,"warnQuit() called");
        final Dialog dialog = new Dialog(this, R.style.Dialog_FullScreen);
        View view = getLayoutInflater().inflate(R.layout.dialog_finish_check, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        centerDialog(dialog);
        TextView no = (TextView) view.findViewById(R.id.cancel_finish);
        TextView ok = (TextView) view.findViewById(R.id.ok_finish);
        TextView msg = (TextView) view.findViewById(R.id.title_finish);
        msg.setText(R.string.finish_check);
        dialog.show();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithCode("000");
                AuditActivity.this.finish();
            }
        });
    }

    // ------icamera--------
    @Override
    public void warnNoPicChosen() {
        ToastUtils.show(AuditActivity.this,getString(R.string.warn_no_pic_choose),true);
    }

    @Override
    public void warnPhotoLimitExceeded() {
        ToastUtils.show(AuditActivity.this,getString(R.string.warn_exceed_photo_num),true);
    }

    @Override
    public void onUploadStart() {
        // Logs an "upPicStart" event and passes true to the upload view status.
        EventLogger.logUploadError("upPicStart");
        enableUploadButton2(true);
    }

    @Override
    public void onUploadFail(@Nullable final Queue<UploadStatus> finalQueue, boolean hasFailed) {
        Logger.info(tag2, "notifyUploadFail() retry=" + hasFailed);
        if(!hasFailed) {
            enableUploadButton2(false);
        } else {
            if(finalQueue != null) {
                EventLogger.logUploadFailures(finalQueue);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "有" + finalQueue.size() + "张图片上传失败";
                        // The id 300 is passed back in onPositiveClick, and only that id triggers
                        // a resubmit. The negative button resets the view and calls
                        // retryUpload(false).
                        DialogFrag frag = DialogFrag.newInstance(300, message);
                        frag.setListener(new DialogClickHandler(frag) {
                            @Override
                            public void onPositiveClick(int which) {
                                super.onPositiveClick(which);
                                if(which == 300) {
                                    // 重新提交
                                    photoPicker.retryUpload(true);
                                }
                            }

                            @Override
                            public void onNegativeClick(int which) {
                                super.onNegativeClick(which);
                                enableUploadButton2(false);
                                photoPicker.retryUpload(false);
                            }
                        });
                        frag.showSafely(AuditActivity.this, getSupportFragmentManager(), "dialog");
                    }
                });
            }
        }
    }

    @Override
    public void onUploadSuccess() {
        Logger.info(tag2, "notifyUploadSuccess() called");
        // Posted to the UI thread, so upload code may report success from any thread. Device type
        // one shows the toast at a fixed offset of 0, 90.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableUploadButton2(false);
                if(businessData.isDeviceTypeOne()) {
                    ToastUtils.showAt(AuditActivity.this, "上传图片成功", true, 0, 90);
                } else {
                    ToastUtils.show(AuditActivity.this, "上传图片成功", true);
                }
            }
        });
    }

    private void enableUploadButton2(final boolean uploadFailed) {
        Logger.info(tag2, "enableUploadButton() activated = " + uploadFailed);
        // Posted to the UI thread because the upload callbacks that call this may run elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadingView.setUploadStatus(uploadFailed);
            }
        });
    }

    /**
     * Added without a back stack; Back and closeDirFragment remove it by hand.
     */
    public void showPicFolder() {
        Logger.info(tag2, "showPicFolderFromActivity() called");
        ChoosePicDirPage frag = ChoosePicDirPage.newInstance();
        fragmentManager.beginTransaction()
                .add(android.R.id.content, frag)
                .show(frag)
                .commit();
    }

    public void onBackFromPhotoFrag2(boolean requestFinish) {
        Logger.info(tag2, "onBackFromPhotoFrag() called");
        // Pops the thumbnail page synchronously, so findFragmentById in closeDirFragment then sees
        // the restored folder page.
        fragmentManager.popBackStackImmediate();
        if(requestFinish) {
            closeDirFragment(false);
        }
    }

    public void closeDirFragment(boolean clearPhotos) {
        // Acts only when the folder page is the top content fragment; the selection is kept unless
        // clearPhotos is true.
        Fragment frag = fragmentManager.findFragmentById(android.R.id.content);
        if(frag instanceof ChoosePicDirPage) {
            fragmentManager.beginTransaction().remove(frag).commit();
            if(clearPhotos) {
                Logger.info(tag2, "closeDirFrag() called with: clearPhoto = [" + clearPhotos + "]");
                photoPicker.clearPhotos();
            }
            Logger.info(tag2, "onBackFromPhotoFrag,fragment != null, call remove");
        }
    }

    public void showBucketPics(String bucketId) {
        Logger.info(tag2, "showCertainerFolderPics() called with: bucketId = [" + bucketId + "]");
        Bundle bundle = new Bundle();
        bundle.putString("key_pic_bucket", bucketId);
        bundle.putBoolean("isLand", businessData.isLandscape());
        ChoosePicturePage frag = ChoosePicturePage.newInstance(bundle, photoPicker.getSelection());
        // replace plus addToBackStack lets a pop bring the folder page back. The current selection
        // from photoPicker is handed to the new page.
        fragmentManager.beginTransaction().replace(android.R.id.content, frag).addToBackStack("frag_pic_thumbnail").commit();
    }

    public void resetPhotoPicker() {
        // Closes both picker pages while keeping the selection, then starts uploading it.
        onBackFromPhotoFrag2(true);
        photoPicker.startUpload();
    }
    // ----icamera----------------

    View createEvaluationView() {
        // Each call inflates a fresh view, so no two dialogs share view instances.
        return getLayoutInflater().inflate(R.layout.dialog_evaluation, null);
    }

    View createFinishView() {
        return getLayoutInflater().inflate(R.layout.dialog_finish_check, null);
    }

    View createUploadTypeView() {
        return getLayoutInflater().inflate(R.layout.layout_dialog_upload_type, null);
    }

    private void showTypeDialog(boolean uploadEnabled, JSONArray types) {
        // When upload is disabled, this only logs. Otherwise the type list is read into parallel
        // arrays, and mock mode substitutes a fixed two-entry list.
        if(!uploadEnabled) {
            Logger.info(tag2, "canUpload=" + uploadEnabled);
        } else {
            try {
                if(AuditSdk.get().isMockUI()) {
                    types = new JSONArray("[{\"code\":\"01\",\"createdBy\":\"admin\",\"createdTime\":1553861987036,\"id\":1,\"name\":\"\u9ed8\u8ba4----------------------------------\",\"updatedBy\":\"admin\",\"updatedTime\":1553861987036},\n" +
                            "{\"code\":\"02\",\"createdBy\":\"admin\",\"createdTime\":1553861987036,\"id\":1,\"name\":\"\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\",\"updatedBy\":\"admin\",\"updatedTime\":1553861987036}\n" +
                            "]");
                }
                // Index i holds the same entry in both arrays: the name is shown in the radio
                // group and the code is sent to the picker.
                final String attachmentTypes[] = new String[types.length()];
                final String attachmentNames[] = new String[types.length()];
                for(int i = 0; i < types.length(); i++) {
                    final JSONObject jsonObject = types.getJSONObject(i);
                    attachmentTypes[i] = jsonObject.getString("code");
                    attachmentNames[i] = jsonObject.getString("name");
                }
                // The dialog is built only once. Later calls reuse it with the options and codes
                // captured on the first build.
                if(uploadTypeDialog == null) {
                    Dialog typeDialog = new Dialog(AuditActivity.this, R.style.Dialog_FullScreen);
                    View view = createUploadTypeView();
                    final PaRadioGroup radioGroup = (PaRadioGroup) view.findViewById(R.id.type_group);
                    radioGroup.setString(attachmentNames);
                    radioGroup.setType(0);
                    typeDialog.setContentView(view);
                    centerDialog(typeDialog);
                    typeDialog.setCancelable(false);
                    typeDialog.setCanceledOnTouchOutside(false);
                    final TextView no = (TextView) view.findViewById(R.id.cancel_finish);
                    TextView ok = (TextView) view.findViewById(R.id.ok_finish);
                    uploadTypeDialog = typeDialog;
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(uploadTypeDialog != null) {
                                uploadTypeDialog.dismiss();
                            }
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(uploadTypeDialog != null) {
                                uploadTypeDialog.dismiss();
                            }
                            // The radio index selects the code directly; in mock mode, picking the
                            // second option sends code "02".
                            int type = radioGroup.getType();
                            String attachmentType = attachmentTypes[type];
                            Logger.info(tag2, "onclick file Type=" + attachmentType);
                            photoPicker.setFileType(attachmentType);
                            showPicFolder();
                        }
                    });
                }
                uploadTypeDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void centerDialog(Dialog dialog) {
        // Only the window gravity is set; the style and content decide the dialog size.
        final Window window = dialog.getWindow();
        if(dialog != null && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if(params != null) {
                params.gravity = Gravity.CENTER;
            }
        }
    }

    public void startWaitingAnim() {
        waitingView.setVisibility(View.VISIBLE);
        if(waitingAnimation != null) {
            waitingAnimation.start();
        }
    }

    public void stopWaitingAnim() {
        // GONE removes the waiting view from layout, unlike INVISIBLE.
        waitingView.setVisibility(View.GONE);
        if(waitingAnimation != null){
            waitingAnimation.stop();
        }
    }

    // {------------audit core回调---------------------------------
    @Override
    public void onReady() {
        // The controller learns the remote side is ready before the waiting view goes away and the
        // questions begin.
        questionController.onRemoteReady();
        stopWaitingAnim();
        questionController.startQuestions();
    }

    @Override
    public void onStart3() {
        requestFinishDialog();
    }

    @Override
    public void onPause2() {
        requestFinishDialog();
    }

    @Override
    public void onResume2() {
        requestFinishDialog();
    }

    @Override
    public void onError() {
        Logger.info(tag2, "remoteLeaveRoom() called");
        // Skipped while the user's own cancel dialog is showing. Otherwise a leave dialog matching
        // the call type is shown and the elapsed clock stops.
        if(interruptDialog == null || !interruptDialog.isShowing()) {
            if(businessData.isVideoCall()) {
                View view = createEvaluationView();
                leaveRoomDialog = dialogBuilder.createEvaluationDialog(false, view);
            } else {
                leaveRoomDialog = dialogBuilder.createFinishDialog(false, (String) null);
            }
            leaveRoomDialog.show();
            handler.removeMessages(MSG_UP_TIME);
        }
    }

    @Override
    public void onFinish() {
        // Ignored in mock mode. Confirming dialog 106 sets result "100" and finishes.
        if(!AuditSdk.get().isMockUI()) {
            Logger.info(tag2, "remoteNotInRoom() called");
            DialogFrag frag = DialogFrag.newInstance(106, "视频连接失败，坐席已挂断");
            frag.setListener(new DialogClickHandler(frag) {
                @Override
                public void onConfirmClick(int which) {
                    super.onConfirmClick(which);
                    finishWithCode("100");
                    AuditActivity.this.finish();
                }
            });
            frag.showSafely(AuditActivity.this, getSupportFragmentManager(), String.valueOf(106));
        }
    }

    @Override
    public void onStateChanged(int errorCode) {
        Logger.info(tag2, "linkLost,errorCode=" + errorCode);
        requestFinishDialog();
    }
    // }-------------audit 回调 ---------------------------------------
    //--------------------AnyChatTextMsgEvent-------------------------------------------------

    @Override
    public void OnAnyChatTextMessage(int i, int i1, boolean b, String message) {
        //初步筛查是json
        if(message == null || message.length() < 4) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            if(jsonObject == null) {
                return;
            }
            String type = jsonObject.optString("type");
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if(dataJson == null) {
                return;
            }
            if("network".equals(type)) {
                int loss = dataJson.optInt("packetLossRate");
                updateNetLevel(loss);
                qaPresenter.release3();
            } else if("location".equals(type)) {
                // The acknowledgement goes out before the new location request starts.
                if(dataJson.optBoolean("request")) {
                    replyLocationAck();
                    locationPresenter.requestLocation(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"data":{"ack":true},"type":"location"} as a string through qaPresenter.setUserId; a
     * JSONException is rethrown unchecked.
     */
    private void replyLocationAck() {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.putOpt("ack", true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("data", dataJson);
            jsonObject.putOpt("type", "location");
            qaPresenter.setUserId(jsonObject.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void updateNetLevel(int loss) {
        int level = mapPacketLossToLevel(loss);
        // Negative levels and repeats of the current level are ignored, so the indicator only
        // redraws on a real change.
        if(level > 0 && netLevel != level) {
            netLevel = level;
            if(resumed) {
                showNetStatus2(netLevel);
            }
        }
    }

    private int mapPacketLossToLevel(int lossRate) {
        // Bounds are inclusive: 3% gives 3, 5% gives 3, 10% gives 2, 15% gives 2, 40% gives 1, and
        // a negative rate gives -1.
        return lossRate < 0 ? -1 : lossRate <= 5 ? 3 : lossRate <= 15 ? 2 : 1;
    }

    // ---------------------------------------------------------------------------------------

    private void requestFinishDialog() {
        // Posted through the handler so the dialog is built on the main thread and is dropped once
        // the activity is gone.
        handler.sendEmptyMessage(MSG_SHOW_EVALUATION);
    }

    /**
     * These codes and MSG_TIMING share one handler, so each needs a distinct value.
     */
    private static final int MSG_UP_TIME = 0x0002;
    private static final int MSG_RESUME_WAITING = 0x0005;
    private static final int MSG_SHOW_EVALUATION = 0x0006;
    private static final int MSG_PAUSE_WAITING = 0x0007;

    private void showFinishDialog() {
        // The Dialog object is reused. Its content is rebuilt only when it is not showing, so
        // repeated requests while it is up change nothing.
        if(finishDialog == null) {
            finishDialog = new Dialog(AuditActivity.this, R.style.Dialog_FullScreen);
        }
        if(!finishDialog.isShowing()) {
            View view = createFinishView();
            finishDialog.setContentView(view);
            finishDialog.setCancelable(false);
            finishDialog.setCanceledOnTouchOutside(false);
            centerDialog(finishDialog);
            TextView no = (TextView) view.findViewById(R.id.cancel_finish);
            TextView ok = (TextView) view.findViewById(R.id.ok_finish);
            View line = view.findViewById(R.id.view_line);
            TextView msg = (TextView) view.findViewById(R.id.title_finish);
            no.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            msg.setText(R.string.finish_video_2);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDialog.dismiss();
                    // Questions are stopped only when the config asks for it; the result is "000"
                    // either way.
                    if(businessData.shouldStopOnFinish()) {
                        questionController.stop();
                    }
                    finishWithCode("000");
                    AuditActivity.this.finish();
                }
            });
            finishDialog.show();
        }
    }

    //---------------------------------------------------------------------------------------
}
