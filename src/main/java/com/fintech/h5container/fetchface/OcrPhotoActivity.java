/*
 * Runs a camera capture screen: CameraManager streams the preview into a TextureView, and the
 * capture button takes a JPEG whose raw bytes are written to the target path on a background task.
 * The decoded bitmap returns to the main thread as handler message 0. There pictureDecode turns it
 * a quarter turn, crops it to the on-screen frame and overwrites the same path; message 1 then
 * returns RESULT_OK with STORE_PATH and closes. The handler exists only between onResume and
 * onPause, and the camera is stopped and released on pause, on surface destruction and before each
 * camera switch.
 */
package com.fintech.h5container.fetchface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fintech.h5container.R;
import com.fintech.h5container.fetchface.camera.CameraManager;
import com.fintech.h5container.fetchface.config.FetchFaceConfig;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StringUtil;
import com.fintech.h5container.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OcrPhotoActivity extends CaptureBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Created in each onResume and set to null in onPause; what 0 carries the decoded shot into
     * pictureDecode, what 1 triggers onCaptureResult.
     */
    public Handler handler;
    private RelativeLayout mContainer = null;
    private LinearLayout mCropLayout = null;
    private LinearLayout mButtom = null;
    private TextView leftBtn, rightBtn;
    private ImageView rightIcon, caputureBtn;

    private Camera mCamera;
    /**
     * Taken from the STORE_PATH extra, or from the FetchFaceConfig app id when that extra is
     * empty; it is passed to setPath and returned unchanged in the result.
     */
    private String storePath = "";
    /**
     * True means the next light() call turns the flash on.
     */
    private boolean flag = true;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; onResume and
     * switchCamera reuse mSurfaceTexture only while it is set.
     */
    private boolean hasSurface;
    /**
     * Starts on the front camera; switchCamera flips it and initCamera reads it.
     */
    private boolean isFontCamera = true;
    private boolean isUploadPPS;

    /**
     * Makes onCaptureResult set the result and finish at most once.
     */
    private boolean isClicked = false;

    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;

    /**
     * The button is disabled once the capture request is issued. It is enabled again only when the
     * shot is dropped (a failed write, or a shot that lands after onPause).
     */
    private void doCapture() {
        takePicture2Save();
        caputureBtn.setClickable(false);
    }

    /**
     * Starts the chosen camera's preview on the texture, then maps the crop frame from view pixels
     * into preview pixels and stores it in the base class for later cropping. Example: a 1280x720
     * preview gives width 720 and height 1280. With a 1080x1920 container and a crop frame at left
     * 90, top 300, size 900x600, x = 720*90/1080 = 60, y = 1280*300/1920 = 200, wi = 600 and h =
     * 400, all by truncating integer division.
     */
    private void initCamera(SurfaceTexture surfaceHolder) {
        try {
            LogUtil.debug("kevin", "isFontCamera=" + isFontCamera);
            if (isFontCamera) {
                CameraManager.getInstance().setFrontPreview(surfaceHolder);
                super.setFrontCamera(true);
            } else {
                CameraManager.getInstance().setBackPreview(surfaceHolder);
                super.setFrontCamera(false);
            }

            // The preview size's x and y are swapped, so width takes point.y and height point.x;
            // handleMessage swaps the same way, so both sides use one frame.
            Point point = CameraManager.getInstance().getPreviewSize();
            int width = point.y;
            int height = point.x;
            LogUtil.debug("kevin", "initCamera width=" + width + ",height=" + height);

            int x = width * mCropLayout.getLeft() / mContainer.getWidth();
            int y = height * mCropLayout.getTop() / mContainer.getHeight();
            LogUtil.debug("kevin", "initCamera x=" + x + ",y=" + y);

            int wi = width * mCropLayout.getWidth() / mContainer.getWidth();
            int h = height * mCropLayout.getHeight() / mContainer.getHeight();

            setX(x);
            setY(y);
            setCropWidth(wi);
            setCropHeight(h);
            // Enables the crop-and-save branch in pictureDecode, which does nothing while this is
            // false.
            setNeedCapture(true);

            // A failing setPreviewTexture is only logged here, so the screen stays open without a
            // preview. Other failures reach the outer catch, which shows a toast and finishes;
            // these include an ArithmeticException from a zero-width or zero-height container.
            try {
                Camera camera = CameraManager.getInstance().getCamera();
                if (camera != null) {
                    if (isFontCamera) {
                        camera.setPreviewTexture(surfaceHolder);
                        camera.startPreview();
                    } else {
                        camera.setPreviewTexture(surfaceHolder);
                        camera.startPreview();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast(this, "capture error", Toast.LENGTH_SHORT);
            finish();
        }

    }

    private void initResource() {
        caputureBtn = findViewById(R.id.caputureBtn);
        caputureBtn.setOnClickListener(this);
    }

    /**
     * Ties camera setup to the texture's lifecycle; onResume registers it again when no surface is
     * held.
     */
    private void initTextureViewCallback() {
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Kept so onResume and switchCamera can restart the camera on the same texture
                // without waiting for another availability callback.
                mSurfaceTexture = surface;
                hasSurface = true;
                initCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The camera is stopped and released first; returning true tells the TextureView
                // to release the SurfaceTexture itself.
                hasSurface = false;
                CameraManager.getInstance().stopPreview();
                CameraManager.getInstance().release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void initTitleBar() {
        leftBtn = findViewById(R.id.btn_title_left_button);
        rightBtn = findViewById(R.id.btn_title_right_button);
        rightIcon = findViewById(R.id.btn_title_right_icon);

        leftBtn.setTextColor(getResources().getColor(R.color.white));

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);

        leftBtn.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    private void initView() {
        initTitleBar();
        initResource();
    }

    private void onBackBtnClick() {
        finish();
    }

    /**
     * Runs on the main thread from message 0 with the preview dimensions. The shot is turned -90
     * degrees for the front camera and 90 for the back one, cropped with the stored frame, and
     * written as a quality-100 JPEG over the raw file at getPath(). With an empty path nothing is
     * written, yet message 1 is still sent, so the screen closes with a result.
     */
    private void pictureDecode(Bitmap bitmap, int width, int height) {
        if (isNeedCapture()) {
            Bitmap rotated;
            if (isFrontCamera()) {
                rotated = BitmapUtils.rotaingImageView(-90, bitmap);
            } else {
                rotated = BitmapUtils.rotaingImageView(90, bitmap);
            }

            // The preview dimensions serve as the reference size, so the crop frame stored by
            // initCamera is rescaled to the rotated bitmap's pixels.
            Bitmap dst = rawByteArray2RGBABitmap(rotated, this.getX(), this.getY(), this.getCropWidth(), this.getCropHeight(), width, height);

            try {
                String path = getPath();
                if (StringUtil.isNotEmpty(path)) {
                    File file = new File(path);
                    // Replaces the raw JPEG that saveFile wrote earlier for this shot.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);

                    dst.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // takePicture stopped the preview; it is started again for the next shot.
                CameraManager.getInstance().stopPreview();
                CameraManager.getInstance().startPreview();
                caputureBtn.setClickable(true);
                return;
            } finally {
                // Runs on both the success and the failure path, after compress is done with dst.
                dst.recycle();
            }
            LogUtil.error("SparoJ", "pictureDecode2save bitmap+getByteCount==" + bitmap.getByteCount() + "====" + (System.currentTimeMillis()));
            final Message msg = Message.obtain();
            msg.what = 1;
            // Message 1 triggers onCaptureResult, so the screen closes with a result. A failed
            // write returns above instead. handler is null after onPause, so this must run on the
            // main thread before pause.
            handler.sendEmptyMessage(msg.what);
        }
    }

    /**
     * Scales a rectangle given in a screenWidth x screenHeight frame onto the bitmap and cuts it
     * out. Example: a 1080x1920 bitmap, a 720x1280 frame and a rectangle at 60,200 of size 600x400
     * give a start of 1080*60/720 = 90 and 1920*200/1280 = 300, and a size of 900x600.
     */
    private Bitmap rawByteArray2RGBABitmap(Bitmap bitmap, int x, int y, int w, int h, int screenWidth, int screenHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int startX = width * x / screenWidth;
        int startY = height * y / screenHeight;

        int newWidth = width * w / screenWidth;
        int newHeight = height * h / screenHeight;

        // Bitmap.createBitmap rejects a width or height of zero, which truncation yields for very
        // small frames.
        if (newWidth == 0) {
            newWidth = 1;
        }
        if (newHeight == 0) {
            newHeight = 1;
        }

        // Each start offset is capped at the crop's own width or height before cutting.
        return Bitmap.createBitmap(bitmap, startX > newWidth ? newWidth : startX, startY > newHeight ? newHeight : startY, newWidth, newHeight, null, false);
    }


    /**
     * Runs on the AsyncTask worker thread with the camera's JPEG bytes, and writes nothing for
     * null data. It replaces the file at getPath(), or capture/capture.jpg under external storage
     * when that path is empty. Errors are only logged, and the stream from either branch is closed
     * in the finally block.
     */
    private void saveFile(byte[] data) {
        FileOutputStream fos = null;
        if (data != null) {
            try {
                String path = getPath();
                if (StringUtil.isNotEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);

                    fos.write(data, 0, data.length);
                    fos.flush();
                } else {
                    try {
                        // Fallback location, used only when getPath() is empty; the directory is
                        // created if absent.
                        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/capture/";
                        File file = new File(storePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        File file2 = new File(storePath + "capture.jpg");
                        if (file2.exists()) {
                            file2.delete();
                        }

                        file2.createNewFile();
                        fos = new FileOutputStream(file2);
                        fos.write(data, 0, data.length);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug("sdh", "saveFile: error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            LogUtil.debug("sdh", "saveFile: =====");
        }
    }

    /**
     * Flips between the front and back camera only when the device reports the back-facing camera
     * feature; otherwise it shows a toast and returns with the camera untouched.
     */
    private void switchCamera() {
        try {
            if (!super.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                ToastUtils.showToast(this, "error code 0, no back camera", Toast.LENGTH_SHORT);
                return;
            } else {
                if (isFontCamera) {
                    isFontCamera = false;
                } else {
                    isFontCamera = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same CameraManager monitor guards the stop-and-release in onPause, so the two
        // sequences never interleave.
        synchronized (CameraManager.getInstance()) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().release();
        }
        // Without a surface, the camera is reopened later by onSurfaceTextureAvailable, which
        // reads the new isFontCamera.
        if (hasSurface) {
            initCamera(mSurfaceTexture);
        }
    }

    /**
     * Requests a shot with no shutter or postview callback and an empty raw callback, so only the
     * JPEG callback does work. Its bytes are saved and decoded on a background task, and the
     * bitmap is posted to the main thread as message 0. Any Throwable, such as a missing camera,
     * is only logged.
     */
    private void takePicture2Save() {
        try {
            CameraManager.getInstance().getCamera().takePicture(null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                }
            }, null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(final byte[] data, Camera camera) {
                            new AsyncTask<Void, String, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(Void... params) {
                                    saveFile(data);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    return bitmap;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    Message msg = Message.obtain();
                                    msg.what = 0;
                                    msg.obj = bitmap;
                                    // handler is null after onPause, so a capture that finishes
                                    // after pausing is dropped and the button is enabled again.
                                    if (handler != null) {
                                        handler.sendMessage(msg);
                                    } else {
                                        caputureBtn.setClickable(true);
                                    }
                                }
                            }.execute();
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the autofocus callback: switches the current camera to continuous-video focus
     * and restarts its preview.
     */
    protected void initCameraParams() {
        mCamera = CameraManager.getInstance().getCamera();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        mCamera.setParameters(parameters);
        mCamera.startPreview();

    }

    @Override
    protected int initPageLayout() {
        return R.layout.yys_activity_ocr_person_capture;
    }

    /**
     * Probes the default camera by opening it and writing its own parameters back. Any exception
     * gives false, including the one that follows when Camera.open() returns null on a device
     * without a back-facing camera. The probe camera is released before returning.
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
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Each call toggles the flash and flips flag.
     */
    protected void light() {
        if (flag) {
            flag = false;
            CameraManager.getInstance().turnOnFlash();
        } else {
            flag = true;
            CameraManager.getInstance().turnOffFlash();
        }
    }

    /**
     * storePath is returned as the intent or fallback gave it, whether or not a file was written
     * there.
     */
    @Override
    public void onCaptureResult() {
        if (!isClicked) {
            isClicked = true;

            Intent intent = new Intent();
            intent.putExtra("STORE_PATH", storePath);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes without setting a result, the capture button goes through doCapture, and
        // the right icon switches cameras.
        if (id == R.id.btn_title_left_button) {
            onBackBtnClick();
        } else if (id == R.id.caputureBtn) { //拍照时按钮不可响应
            doCapture();
        } else if (id == R.id.btn_title_right_icon) {
            switchCamera();
        }
    }

    /**
     * Pending messages are removed before handler is cleared, so a queued message 0 or 1 cannot
     * run while paused; results arriving later see the null handler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        synchronized (CameraManager.getInstance()) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().release();
        }
    }

    /**
     * A busy or missing camera ends the screen with result code -10, and no handler is created.
     * Otherwise a surface that survived the pause is reused directly, since no availability
     * callback will fire for it. A fresh handler on the main thread's looper then replaces the one
     * onPause cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isCameraUseable()) { // 检查是否占用
            setResult(-10); // 打开失败
            finish();
        } else {
            if (hasSurface) {
                initCamera(mSurfaceTexture);
            } else {
                initTextureViewCallback();
            }
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        onCaptureResult();
                    } else if (msg.what == 0) {
                        // Same swap as in initCamera, so pictureDecode scales against the frame
                        // the crop values were measured in.
                        Point point = CameraManager.getInstance().getPreviewSize();
                        int width = point.y;
                        int height = point.x;
                        Bitmap bmp = (Bitmap) msg.obj;
                        LogUtil.debug("BaseCommonActivity", "handleMessage: ===bitmap===" + bmp);
                        pictureDecode(bmp, width, height);
                    }
                }
            };
        }
    }

    /**
     * The path is set before any shot can be saved. CameraManager.init and the container views are
     * ready before the texture listener is registered, because its callback runs initCamera, which
     * uses all of them.
     */
    @Override
    protected void process(Bundle savedInstanceState) {
        Intent intent = getIntent();
        storePath = intent.getStringExtra("STORE_PATH");
        isUploadPPS = intent.getBooleanExtra("upload_pps", false);
        if (StringUtil.isEmpty(storePath)) {
            storePath = FetchFaceConfig.getFaceAppId(getApplicationContext());
        }
        super.setPath(storePath);

        initView();

        isClicked = false;
        CameraManager.init(getApplication());
        hasSurface = false;
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (LinearLayout) findViewById(R.id.llyt_containcapture);
        mButtom = (LinearLayout) findViewById(R.id.llyt_buttom);
        super.setNeedLock(false);

        mTextureView = findViewById(R.id.capture_preview);
        initTextureViewCallback();
    }

    /**
     * Starts an autofocus pass; its callback applies continuous-video focus, restarts the preview
     * and cancels autofocus only when focusing succeeded.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("kevin", " surfaceChanged width=" + width + ",height=" + height);

        CameraManager.getInstance().getCamera()
                .autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        initCameraParams();
                        if (success) {
                            camera.cancelAutoFocus();
                        }
                    }
                });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera through CameraManager once the holder's surface exists.
        CameraManager.getInstance().openCamera();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
