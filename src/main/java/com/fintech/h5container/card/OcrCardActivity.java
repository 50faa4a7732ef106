/*
 * Runs a camera screen that photographs a card and returns the stored image path to the caller as
 * an activity result. process reads the intent extras and builds the views, the guide overlay, the
 * orientation listener and a background "save" thread. onResume checks that the camera opens, and
 * the surface callbacks then open CameraManager's driver and start the preview. A tap on the
 * capture button takes a picture whose JPEG bytes go to the save thread, where they are decoded
 * and either stored as they are ("fetchPhoto") or rotated, cropped to the on-screen frame, rotated
 * back and stored, possibly compressed. A stored picture leads to onCaptureResult, which finishes
 * once with the path, size and reverse flag; a failed write brings the preview back, and a camera
 * that cannot be opened ends the activity with result code -40.
 */
package com.fintech.h5container.card;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fintech.h5container.LoanSdk;
import com.fintech.h5container.R;
import com.fintech.h5container.fetchface.CaptureBaseActivity;
import com.fintech.h5container.fetchface.camera.CameraManager;
import com.fintech.h5container.fetchface.config.FetchFaceConfig;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StringUtil;
import com.fintech.h5container.view.FinderFrameView;
import com.fintech.h5container.view.ProportionRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bither.util.NativeUtil;

@SuppressWarnings("deprecation")
public class OcrCardActivity extends CaptureBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private RelativeLayout mContainer = null;
    private LinearLayout mButtom = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private Bitmap mTipBitmap;
    private String mTip;
    private String mIvBitmapPath;
    /**
     * Size returned as card_size: the "size" extra, with 2048 used when it is missing or 0.
     */
    private int mSize;
    /**
     * Output path from the "path" extra, returned as card_path and handed to setPath in process.
     */
    private String storePath = "";
    private FinderFrameView finderFrame;
    private ProportionRelativeLayout mCropLayout;
    private LinearLayout mLlContainCapture;
    /**
     * True while the preview surface exists; surfaceCreated sets it, surfaceDestroyed clears it,
     * and onResume reads it to choose between opening the camera now or waiting for the callback.
     */
    private boolean hasSurface;
    private boolean flag = true;
    private SurfaceView mSurfaceView;
    private Button caputureBtn;
    private TextView rightBtn;
    /**
     * The "cardStatus" extra: "fetchPhoto" stores the uncropped picture, "fetchCard" skips the
     * size check, and any other value or null takes the crop and compress path.
     */
    private String mCardStatus;
    private LinearLayout mLoad;
    private boolean isFontCamera = false;
    /**
     * Whether the cancel button is currently turned to landscape; the orientation listener flips
     * it so each turn animates only once.
     */
    private boolean isOrientation;
    private OrientationEventListener mOrientationListener;
    /**
     * Set by the first onCaptureResult, so later calls return without setting a second result.
     */
    private boolean isClicked = false;
    private Camera mCamera;

    private ImageView mIvTopMask;
    private RelativeLayout mRlBottomMask;

    /**
     * Handler on the "save" thread; decoding, cropping and writing run there instead of on the UI
     * thread.
     */
    private Handler mThreadHandler;
    private HandlerThread mThread;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("surfaceCreated", "surfaceCreated");
        // The flag keeps a repeated callback from opening the driver again while the surface
        // lives.
        if (!hasSurface) {
            LogUtil.debug("surfaceCreated", "hasSurface");
            hasSurface = true;
            initCamera(holder);
            CameraManager.get().startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next surfaceCreated opens the camera again.
        hasSurface = false;
        LogUtil.debug("surfaceDestroyed", "surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("surfaceChanged", "surfaceChanged");
        // Restarts the preview on every size or format change and runs one autofocus pass; its
        // callback switches the focus mode to continuous video and cancels the pass only when it
        // succeeded. Camera errors are logged and ignored.
        if (CameraManager.get().getCamera() != null) {
            try {
                CameraManager.get().getCamera().startPreview();
                CameraManager.get().getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        initCameraParams();
                        if (success) {
                            camera.cancelAutoFocus();
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.error("exp", e.toString());
            }
        }
    }

    @Override
    protected int initPageLayout() {
        return R.layout.yys_activity_ocr_card;
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // A missing or empty "path" extra falls back to the value FetchFaceConfig.getFaceAppSecret
        // returns.
        storePath = getIntent().getStringExtra("path");
        if (StringUtil.isEmpty(storePath)) {
            storePath = FetchFaceConfig.getFaceAppSecret(this);
        }
        super.setPath(storePath);

        initView();
        isClicked = false;
        CameraManager.init(getApplication());
        hasSurface = false;
        setNeedLock(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        addGuideView();
        orientationHandle();

        // The save thread has to exist before any picture arrives, because the JPEG callback posts
        // straight to mThreadHandler.
        initThread();
        mCardStatus = getIntent().getStringExtra("cardStatus");

        // In "fetchPhoto" mode the top mask and capture frame are hidden and the bottom mask is
        // made transparent, leaving the whole preview uncovered; this mode also stores the picture
        // without cropping.
        if (TextUtils.equals(mCardStatus, "fetchPhoto")) {
            mIvTopMask.setVisibility(View.GONE);
            mLlContainCapture.setVisibility(View.GONE);
            mRlBottomMask.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Adds a guide image and a rotated tip text to the crop frame only when the "tip" or "bitmap"
     * extra is non-empty; the image comes from a bundled drawable that "isReverse" selects.
     */
    private void addGuideView() {
        Intent intent = getIntent();
        boolean isReverse = intent.getBooleanExtra("isReverse", false);
        int size = intent.getIntExtra("size", 2048);
        // A "size" of 0 is treated like a missing one, so mSize is 2048 in both cases; for
        // example, size=1024 stays 1024.
        mSize = size == 0 ? 2048 : size;
        mIvBitmapPath = intent.getStringExtra("bitmap");
        mTip = intent.getStringExtra("tip");
        if (!TextUtils.isEmpty(mTip) || !TextUtils.isEmpty(mIvBitmapPath)) {
            ImageView iv = new ImageView(this);
            TextView tv = new TextView(this);

            final RelativeLayout.LayoutParams lp = setImageParams(iv);
            final RelativeLayout.LayoutParams lpText = setTextParams(tv);
            // Both views start invisible; the text becomes visible only inside its post, after the
            // first layout has measured it, so it never shows at its unadjusted position.
            iv.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            if (!isReverse) {
                // Front side: the image sits at the top right with 28dp top and 20dp right
                // margins, and the tip text is centred vertically as well as horizontally.
                lp.setMargins(0, AppInfoUtils.dp2px(this, 28.0F), AppInfoUtils.dp2px(this, 20.0F), 0);
                iv.setLayoutParams(lp);
                iv.setImageResource(R.drawable.yys_guohui);
                mCropLayout.addView(iv);
                mCropLayout.addView(tv);
                iv.setVisibility(View.VISIBLE);
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("BaseCommonActivity", "run:tvitvtv getHeight==" + tv.getHeight() + "==width==" + tv.getWidth());

                        lpText.addRule(RelativeLayout.CENTER_VERTICAL);
                        tv.setLayoutParams(lpText);
                        tv.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Reverse side: the image is aligned to the bottom right with a 30dp right margin.
                lp.setMargins(0, 0, AppInfoUtils.dp2px(this, 30.0F), 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                iv.setLayoutParams(lp);
                iv.setImageResource(R.drawable.yys_rentou);
                mCropLayout.addView(iv);
                mCropLayout.addView(tv);
                iv.setVisibility(View.VISIBLE);
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("BaseCommonActivity", "run:texttexttext getHeight==" + tv.getHeight() + "==width==" + tv.getWidth());

                        // Rotation is about the centre, so the rotated text's top sits at margin +
                        // height/2 - width/2; a margin of width/2 (100px for a 200px wide text)
                        // puts it at height/2, inside the frame.
                        lpText.setMargins(0, tv.getWidth() / 2, 0, 0);
                        tv.setLayoutParams(lpText);
                        tv.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Builds the tip text as white 14sp, rotated 90 degrees, centred horizontally and left empty
     * when no tip was given; callers add the vertical placement.
     */
    private RelativeLayout.LayoutParams setTextParams(TextView tv) {
        final RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setRotation(90);
        tv.setText("");
        if (!TextUtils.isEmpty(mTip)) {
            tv.setText(mTip);
        }
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return lpText;
    }

    /**
     * Right-aligned wrap-content params; the caller adds margins and, for the reverse side, bottom
     * alignment.
     */
    private RelativeLayout.LayoutParams setImageParams(ImageView iv) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return lp;
    }


    /**
     * Must run before initFinderFrame, which sets caputureBtn's background.
     */
    private void initResource() {
        caputureBtn = (Button) findViewById(R.id.caputureBtn);
        caputureBtn.setOnClickListener(this);
    }

    /**
     * On failure it sets result -40, finishes and returns before setNeedCapture(true), so this
     * call does not enable capture.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(-40);
            finish();
            return;
        }
        setNeedCapture(true);
    }


    /**
     * Called from the autofocus callback; reads the camera held by CameraManager and switches it
     * to continuous video focus.
     */
    protected void initCameraParams() {
        mCamera = CameraManager.get().getCamera();
        Camera.Parameters params = mCamera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        mCamera.setParameters(params);
    }

    /**
     * The handler acts only on what == -1 with a non-null payload, decoding the bytes into a
     * bitmap and passing it to pictureDecode, all on the save thread.
     */
    private void initThread() {
        mThread = new HandlerThread("save");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    if (msg.obj != null) {
                        byte[] data = (byte[]) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        pictureDecode(bitmap);
                    }
                }
            }
        };
    }

    private void initView() {
        initResource();
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mLlContainCapture = (LinearLayout) findViewById(R.id.llyt_containcapture);
        mCropLayout = (ProportionRelativeLayout) findViewById(R.id.capture_crop_layout);
        finderFrame = (FinderFrameView) findViewById(R.id.finder_frame);
        mButtom = (LinearLayout) findViewById(R.id.llyt_buttom);
        mCropLayout.setScale(1.585f, true);
        mSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        mLoad = (LinearLayout) findViewById(R.id.loading);
        mIvTopMask = (ImageView) findViewById(R.id.top_mask);
        mRlBottomMask = (RelativeLayout) findViewById(R.id.rl_bottom_mask);
        // Runs after initResource and the finder lookup, because it configures caputureBtn and
        // finderFrame.
        initFinderFrame();
        initTitleBar();
    }

    private void initFinderFrame() {
        // Intent extras take priority over LoanSdk settings: the "btnPath" image file comes first,
        // else a non-zero SDK button resource; the "lineColor" string comes first, else a
        // non-empty SDK colour. With neither, the layout defaults stay.
        String btnPath = getIntent().getStringExtra("btnPath");
        if (!TextUtils.isEmpty(btnPath)) {
            Bitmap map = BitmapUtil.loadImage(btnPath);
            caputureBtn.setBackgroundDrawable(new BitmapDrawable(map));
        } else {
            if (LoanSdk.getInstance().getOcrButton() != 0) {
                caputureBtn.setBackgroundResource(LoanSdk.getInstance().getOcrButton());
            }
        }

        String lineColor = getIntent().getStringExtra("lineColor");
        if (!TextUtils.isEmpty(lineColor)) {
            finderFrame.setColor(lineColor);
        } else {
            if (!TextUtils.isEmpty(LoanSdk.getInstance().getLineColor())) {
                finderFrame.setColor(LoanSdk.getInstance().getLineColor());
            }
        }

    }


    private void initTitleBar() {
        rightBtn = (TextView) findViewById(R.id.cancel_capture);
        rightBtn.setOnClickListener(this);
    }

    private void doCapture() {
        takePicture2Save();
        // Disabled right after the request so repeated taps cannot start a second takePicture
        // while one is pending; it is enabled again only when the shot can't be written
        // (dropShot), as the activity finishes on the result.
        caputureBtn.setClickable(false);
    }

    /** A shot whose file can't be written is dropped: the preview and the button come back. */
    private void dropShot() {
        // dropShot is called from the save thread, so the view changes are posted to the UI
        // thread; takePicture leaves the preview stopped, so it is stopped and started again here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoad.setVisibility(View.GONE);
                CameraManager.get().stopPreview();
                CameraManager.get().startPreview();
                caputureBtn.setClickable(true);
            }
        });
    }


    /**
     * Runs on the save thread. Nothing is stored unless isNeedCapture() is true, which initCamera
     * sets after opening the camera.
     */
    private void pictureDecode(Bitmap bmp) {

        if (isNeedCapture()) {
            if (TextUtils.equals(mCardStatus, "fetchPhoto")) {
                // fetchPhoto keeps the full picture at quality 100, with no rotation or crop.
                boolean saved = BitmapUtil.save(bmp, getPath(), 100);
                BitmapUtil.recycleBitmap(bmp);
                if (saved) onCaptureResult(); else dropShot();
            } else {
                // Rotate upright, crop to the frame, then rotate back
                Bitmap rotaingBmp = isFrontCamera() ? BitmapUtils.rotaingImageView(-90, bmp) :
                        BitmapUtils.rotaingImageView(90, bmp);
                BitmapUtil.recycleBitmap(bmp);

                // Crops in the upright orientation so the frame's screen coordinates line up with
                // the picture's.
                Bitmap desBitmap = rawByteArray2RGBABitmap(rotaingBmp);

                // Rotates back by the opposite angle, so a back-camera shot goes +90 then -90 and
                // the stored image keeps the orientation it was decoded in.
                Bitmap desRotaingBmp = isFrontCamera() ? BitmapUtils.rotaingImageView(90, desBitmap) :
                        BitmapUtils.rotaingImageView(-90, desBitmap);

                BitmapUtil.recycleBitmap(desBitmap);

                String desPath = getPath();
                // The limit is in KB (8192 KB) and is compared with the in-memory bitmap size, not
                // the file size; for example, 3000x2000 at 4 bytes per pixel is 24,000,000 bytes,
                // or 23437 KB, which exceeds it.
                int desSize = 8 * 1024;
                // fetchCard never takes the native compression branch; it always saves at quality
                // 100.
                if (!TextUtils.equals(mCardStatus, "fetchCard")) {
                    int size = desRotaingBmp.getByteCount() / 1024;
                    LogUtil.debug("OcrCardActivity", "pictureDecode(OcrCardActivity.java:441)desSize!!" + size);
                    if (size > desSize) {
                        // Oversized bitmaps are written by NativeUtil.compressBitmap to getPath()
                        // with desSize as its third argument and reported straight away.
                        NativeUtil.compressBitmap(desRotaingBmp, desPath, desSize);
                        onCaptureResult();
                        return;
                    }
                }
                // Below the limit, or for fetchCard, the bitmap is saved at quality 100; a failed
                // write keeps the activity open through dropShot.
                boolean saved = BitmapUtil.save(desRotaingBmp, getPath(), 100);
                BitmapUtil.recycleBitmap(desRotaingBmp);
                if (saved) onCaptureResult(); else dropShot();

            }
        }
    }

    /**
     * Crops the bitmap to the finder frame and returns the input unchanged when the mapped
     * rectangle would run past its right or bottom edge.
     */
    private Bitmap rawByteArray2RGBABitmap(Bitmap mBitmap) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // The left edge comes from the crop layout and the top from its container, each relative
        // to its own parent.
        int clipx = mCropLayout.getLeft();
        int clipy = mLlContainCapture.getTop();
        int clipw = mCropLayout.getWidth();
        int cliph = mCropLayout.getHeight();

        // Map the on-screen crop frame onto the picture's pixel coordinates
        float scale = (float) w / mScreenWidth;
        // One scale, taken from the width, serves both axes; for example, w=2160 on a 1080px
        // screen gives 2, so a frame at (40, 300) sized 1000x631 becomes x=80, y=600, 2000x1262.
        int x = (int) (clipx * scale);
        int y = (int) (clipy * scale);
        int width = (int) (clipw * scale);
        int height = (int) (cliph * scale);
        // Only the right and bottom edges are checked; when the rectangle doesn't fit, the
        // uncropped bitmap is returned.
        if (x + width <= w && y + height <= h) {
            mBitmap = Bitmap.createBitmap(mBitmap, x, y, width, height, null, false);
        }
        return mBitmap;
    }

    @Override
    public void onCaptureResult() {
        // Guarded so only the first call sets a result and finishes; the call can come from the
        // save thread.
        if (isClicked) {
            return;
        }
        isClicked = true;
        Intent intentFetch = new Intent();
        // Returns the requested size, the path from the intent (or its fallback) and the isReverse
        // extra echoed back.
        intentFetch.putExtra("card_size", mSize);
        intentFetch.putExtra("card_path", storePath);
        intentFetch.putExtra("isReverse", getIntent().getBooleanExtra("isReverse", false));
        setResult(Activity.RESULT_OK, intentFetch);
        finish();
    }

    /**
     * Requests a picture in which only the JPEG callback does work: it shows the loading view with
     * the drawable from the "loadDrawable" extra (default yys_load_progressbar) and hands the
     * bytes to the save thread as a what = -1 message. Any error in the request is only printed.
     */
    private void takePicture2Save() {
        try {
            CameraManager.get().getCamera().takePicture(null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mLoad.setVisibility(View.VISIBLE);
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_progress);
                    int anInt = getIntent().getIntExtra("loadDrawable", R.drawable.yys_load_progressbar);
                    Drawable drawable = getResources().getDrawable(anInt);
                    progressBar.setIndeterminateDrawable(drawable);
                    // Message.obtain(handler) sets the target, and sendMessage queues it on the
                    // save thread's looper.
                    Message msg = Message.obtain(mThreadHandler);
                    msg.obj = data;
                    msg.what = -1;
                    mThreadHandler.sendMessage(msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes raw bytes to path, replacing any existing file; when StringUtil.isNotEmpty(path) is
     * false it writes capture.jpg under a capture directory on external storage, creating the
     * directory first. Null data writes nothing, and errors are printed while the stream is still
     * closed in finally.
     */
    public static void saveFile(byte[] data, String path) {
        if (data == null) {
            return;
        }
        FileOutputStream b = null;
        if (!StringUtil.isNotEmpty(path)) {
            try {
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/capture/";
                File fileP = new File(sdPath);
                if (!fileP.exists()) {
                    fileP.mkdirs();
                }
                File file = new File(sdPath + "capture.jpg");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                b = new FileOutputStream(file);

                b.write(data, 0, data.length);

                b.flush();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("sdh", "saveFile: error");
            } finally {
                try {
                    if (b != null) {
                        b.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                b = new FileOutputStream(file);

                b.write(data, 0, data.length);

                b.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (b != null) {
                        b.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.debug("sdh", "saveFile: =====");

    }

    /**
     * Turns the cancel button with a 200ms rotation between 0 and 90 degrees. It turns to
     * landscape only for readings 225..315 and back only for 315 and up or 45 and below, so
     * readings from 46 to 224 change nothing and the button doesn't flip back and forth.
     */
    private void orientationHandle() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!isOrientation) {
                    if (orientation >= 225 && orientation <= 315) {
                        isOrientation = true;
                        LogUtil.debug("BaseCommonActivity", "onOrientationChanged: 往横屏方向旋转");
                        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(rightBtn, "rotation", 0f, 90f);
                        valueAnimator.setDuration(200);
                        valueAnimator.start();

                    }
                } else {
                    // ORIENTATION_UNKNOWN is -1, so a device lying flat also counts as portrait
                    // here.
                    if (orientation >= 315 || orientation <= 45) {
                        isOrientation = false;
                        LogUtil.debug("BaseCommonActivity", "onOrientationChanged: 往竖屏方向旋转");
                        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(rightBtn, "rotation", 90f, 0f);
                        valueAnimator.setDuration(200);
                        valueAnimator.start();
                    }
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The capture button starts the shot; the cancel view finishes without setting a result,
        // leaving RESULT_CANCELED.
        if (id == R.id.caputureBtn) {
            doCapture();
        } else if (id == R.id.cancel_capture) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCameraUseable runs here before the driver is opened; a camera that fails to open ends
        // the activity with -40.
        if (!isCameraUseable()) {
            setResult(-40);
            finish();
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.enable();
            }
            // Showing the SurfaceView again after onPause hid it lets a new surface be created,
            // which surfaceCreated then opens.
            if (mSurfaceView != null) {
                if (mSurfaceView.getVisibility() == View.INVISIBLE) {
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            }
            if (mSurfaceView != null) {
                mSurfaceView.setFocusable(true);
                SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                // If the surface survived, the camera is opened directly; otherwise the activity
                // waits for surfaceCreated. The push-buffers type is needed by older platform
                // versions for camera preview.
                if (hasSurface) {
                    initCamera(surfaceHolder);
                } else {
                    surfaceHolder.addCallback(this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            }
        }
    }

    /**
     * Probes the default camera by opening it, round-tripping its parameters and releasing it;
     * Camera.open() returns null when there is no back camera, and the resulting exception also
     * gives false. The local mCamera shadows the field.
     */
    public boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }

        // Released whether or not the probe passed, so CameraManager can open the camera
        // afterwards.
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Locks on the CameraManager singleton while stopping the preview and closing the driver,
        // so the camera is released when the activity leaves the foreground.
        synchronized (CameraManager.get()) {
            CameraManager.get().stopPreview();
            CameraManager.get().closeDriver();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // Hiding the SurfaceView releases its surface; onResume shows it again.
        if (mSurfaceView != null) {
            if (mSurfaceView.getVisibility() == View.VISIBLE) {
                mSurfaceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Deletes path only when it names an existing regular file; null paths and directories are
     * left alone.
     */
    private void deleteImgFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the loading view before the base class tears down.
        if (mLoad != null) {
            if (mLoad.getVisibility() == View.VISIBLE) {
                mLoad.setVisibility(View.GONE);
            }
        }
        super.onDestroy();

    }
}
