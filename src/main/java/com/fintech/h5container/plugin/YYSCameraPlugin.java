/*
 * Bridges web-page actions to the camera, the card-capture screen, the face screens and the image
 * gallery, and sends the picture back to the page as base64 inside a JSON object. execute stores
 * the action and its arguments, builds a worker thread and a main-thread loading handler, then
 * checks camera or storage permission. A granted check goes straight to takePicture or
 * fetchAlbumPicture; otherwise onRequestPermissionResult resumes the flow. Each screen is started
 * with its own request code (10, 30, 40, 50, 60, 70 or 80), and onActivityResult branches on that
 * code. Album and card compression runs on the worker thread through messages -1 and -2, which
 * also show and hide the loading view on the main thread.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.fintech.h5container.R;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.card.OcrCardActivity;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.constant.ImagePaths;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.fetchface.OcrPhotoActivity;
import com.fintech.h5container.utils.FileSizeUtil;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YYSCameraPlugin extends CordovaPlugin {
    /**
     * Code 0 resumes the camera flow and code 1 the album flow after a permission prompt; activity
     * results use the separate codes 10 to 80.
     */
    public static final int TAKE_PIC_SEC = 0;

    public static final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * Passed to permissionReAsk when the camera check fails or a screen returns a non-OK code;
     * only index 0 (CAMERA) decides whether a camera permission answer counts as granted.
     */
    public static final String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Both must be held for the album flow, and both are requested together under
     * REQUEST_CODE_PICK_IMAGE.
     */
    protected static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Kept so that onRequestPermissionResult can resume the same action once access is granted.
     */
    private String mAction;
    /**
     * Set by startFetchCard; when true, no plugin is registered for the card result code.
     */
    private boolean isNative;
    /**
     * Read again after a screen returns: index 0 is the quality for album picks, and indices 0 to
     * 4 configure the card screen.
     */
    private CordovaArgs mCordovaArgs;
    /**
     * Posts work to mThread: message -1 handles album picks and message -2 handles card shots.
     */
    private Handler mThreadHandler;
    private HandlerThread mThread;
    /**
     * Runs on the main looper: -1 shows the loading view and -2 hides it.
     */
    private Handler mLoadingHandler;
    /**
     * Folder for temporary compressed files in the new album flow, and one of the two roots that
     * isOwnFile accepts for deletion.
     */
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture/";

    /**
     * @param action          the action to execute.
     * @param args            the exec() arguments.
     * @param callbackContext the callback context used when calling
     *                        back into JavaScript.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        super.execute(action, args, callbackContext);
        mAction = action;
        mCordovaArgs = args;
        // Built on every call, so both handlers exist before any screen result or permission
        // answer arrives.
        initThread();
        PackageManager pm = cordova.getActivity().getPackageManager();
        //隐藏摄像头判断
        if ("fetchFace".equals(action) || "faceRecognition".equals(action)) {
            // Face capture accepts either a rear or a front camera; the card actions below require
            // FEATURE_CAMERA, which Android reports only for a rear-facing camera.
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                getCameraPermission(action);
            } else {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoCamera());
            }
            return true;
        } else if ("deleteFile".equals(action)) {
            // Index 0 is the path to remove. This is the only branch that returns false, and only
            // when the path is empty.
            String path = args.getString(0);
            if (TextUtils.isEmpty(path)) {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                return false;
            } else {
                // only the plugin's own files may go: the app's files folder and its picture folder
                if (isOwnFile(path)) {
                    deleteFile(path);
                }
                return true;
            }
        } else if ("fetchCard".equals(action) || "newFetchCard".equals(action) || "fetchPhoto".equals(action)) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                getCameraPermission(action);
            } else {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoCamera());
            }
            return true;
        } else if ("fetchAlbumPicture".equals(action) || "newFetchAlbumPicture".equals(action)) {
            // Album picks need storage access instead of a camera check.
            getStoragePermission(action);
            return true;
        }
        // Any other action returns true and sends no callback.
        return true;
    }


    /**
     * Each call makes a fresh HandlerThread and both handlers, replacing the references left by an
     * earlier call.
     */
    private void initThread() {
        mThread = new HandlerThread("pictrueCompress");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Album pick: obj is the pair (quality, source path). The source is the user's own
                // picture and is left in place.
                if (msg.what == -1) {
                    if (msg.obj != null) {
                        try {
                            showLoading();
                            Pair<String, String> pair = (Pair<String, String>) msg.obj;
                            // Runs on the worker thread, so native compression does not block the
                            // UI; a non-numeric quality throws here and ends in the error
                            // callback.
                            JSONObject jsonObject = fetchAlbumPhoto(pair.first, pair.second);
                            mMCallbackContext.success(jsonObject);
                            hideLoading();
                        } catch (Exception e) {
                            hideLoading();
                            mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == -2) {
                    if (msg.obj != null) {
                        Pair<String, String> pair = (Pair<String, String>) msg.obj;
                        try {
                            showLoading();
                            JSONObject jsonObject = fetchAlbumPhoto(pair.first, pair.second);
                            mMCallbackContext.success(jsonObject);
                            deleteFile(pair.second);
                            hideLoading();
                        } catch (Exception e) {
                            deleteFile(pair.second);
                            hideLoading();
                            mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        mLoadingHandler = new Handler(cordova.getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages may arrive after the activity has gone; in that case nothing is
                // touched.
                if (cordova.getActivity() == null || cordova.getActivity().isFinishing()) {
                    return;
                }
                if (msg.what == -1) {
                    // Only a ContainerActivity is expected to hold the R.id.loading view; any
                    // other host skips the toggle.
                    if (cordova.getActivity() instanceof ContainerActivity) {
                        cordova.getActivity().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == -2) {
                    if (cordova.getActivity() instanceof ContainerActivity) {
                        cordova.getActivity().findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    private void showLoading() {
        if (mLoadingHandler != null) {
            // The message is obtained from the target handler, so sending it from the worker
            // thread moves the view change onto the main thread.
            Message message = Message.obtain(mLoadingHandler);
            message.what = -1;
            mLoadingHandler.sendMessage(message);
        }
    }

    private void hideLoading() {
        if (mLoadingHandler != null) {
            Message message = Message.obtain(mLoadingHandler);
            message.what = -2;
            mLoadingHandler.sendMessage(message);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending compression and show/hide messages are dropped; a message already being handled
        // runs to its end.
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(-1);
            mThreadHandler.removeMessages(-2);
            mThreadHandler = null;
        }
        if (mLoadingHandler != null) {
            mLoadingHandler.removeMessages(-1);
            mLoadingHandler.removeMessages(-2);
            mLoadingHandler = null;
        }
        if (mThread != null) {
            mThread = null;
        }
    }

    /**
     * 检测摄像头是否允许被使用
     */
    public boolean getCameraPermission(String action) {
        // If the runtime check fails, the manifest decides. When CAMERA is declared, the user is
        // asked. When it is not declared, when the declared list is null, or when the package
        // lookup fails, the picture is taken anyway.
        boolean haveCameraPermission = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        //额外的判断，部分系统，高版本需要在AndroidManifest申明权限
        if (!haveCameraPermission) {
            try {
                PackageInfo packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    haveCameraPermission = true;
                    for (String p : permissions) {
                        if (p.equals(Manifest.permission.CAMERA)) {
                            haveCameraPermission = false;
                            break;
                        }
                    }
                } else {
                    haveCameraPermission = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                haveCameraPermission = true;
            }
        }
        //已经取得了权限，供页面使用
        if (haveCameraPermission) {
            // The returned value reports which path was taken: true means the screen was opened
            // now.
            takePicture(action);
        } else {//未取得权限，向用户请求权限
            // The answer comes back through onRequestPermissionResult, or through onActivityResult
            // when a screen returns a non-OK code.
            permissionReAsk(permissions);
        }
        return haveCameraPermission;
    }

    /**
     * 检测读写权限
     */
    public boolean getStoragePermission(String action) {
        // The non-short-circuit & evaluates both checks; storage access counts only when READ and
        // WRITE are both held.
        boolean hasStorgePermission = PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &
                PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasStorgePermission) {
            // The same manifest rule as for the camera applies: declaring either storage
            // permission sends the request to the user, and declaring neither lets the album open.
            try {
                PackageInfo packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    hasStorgePermission = true;
                    for (String p : permissions) {
                        if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || p.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            hasStorgePermission = false;
                            break;
                        }
                    }
                } else {
                    hasStorgePermission = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                hasStorgePermission = true;
            }
        }
        if (hasStorgePermission) {
            fetchAlbumPicture(action);
        } else {//未取得权限，向用户请求权限
            // The answer arrives in onRequestPermissionResult with code 1, which then reopens
            // fetchAlbumPicture.
            PermissionHelper.requestPermissions(this, REQUEST_CODE_PICK_IMAGE, storagePermissions);
        }
        return hasStorgePermission;
    }

    /**
     * 拍照
     */
    public boolean takePicture(String action) {
        // Each branch registers this plugin with CordovaPluginHelper under the same code that it
        // starts the screen with, so the result is routed back to onActivityResult.
        if ("fetchFace".equals(action)) {
            Intent intent = new Intent(cordova.getActivity(), OcrPhotoActivity.class);
            CordovaPluginHelper.getInstance().addPlugin(10, this);
            cordova.getActivity().startActivityForResult(intent, 10);
            return true;
        } else if ("faceRecognition".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(30, this);
            // The host activity must be a ContainerActivity here, or the cast throws
            // ClassCastException.
            ContainerActivity activity = (ContainerActivity) cordova.getActivity();
            if (activity.obtainDataFromHost == null) {
                // No host gave a face-recognition callback: the page is told that it failed.
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgFaceRecognitionFailed());
                return false;
            }
            // The host's face screen answers with request code 30.
            activity.obtainDataFromHost.startEauthActivityWithinAJD(activity);
            return true;
        } else if ("fetchCard".equals(action) || "newFetchCard".equals(action) || "fetchPhoto".equals(action)) {
            // Without stored arguments, no screen is started and no callback is sent.
            if (mCordovaArgs == null) {
                return true;
            }
            // getString throws at the first missing index, so every later value stays null;
            // startFetchCard treats null the same as absent.
            String size = null, tip1 = null, tip2 = null, lineColor = null, btnPathBase64 = null;
            try {
                size = mCordovaArgs.getString(0);
                tip1 = mCordovaArgs.getString(1);
                tip2 = mCordovaArgs.getString(2);
                lineColor = mCordovaArgs.getString(3);
                btnPathBase64 = mCordovaArgs.getString(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isNative is false for page calls, so startFetchCard registers the plugin for the
            // result.
            invokCardCamera(size, tip1, tip2, lineColor, btnPathBase64, false, cordova.getActivity(), action);
            return true;
        }
        return false;
    }

    /**
     * 拍照
     */
    public void invokCardCamera(String size, String tip1, String tip2, boolean isNative, Activity activity) {
        // Shorthand for callers that have no line colour or button image.
        invokCardCamera(size, tip1, tip2, null, null, isNative, activity);
    }

    public void invokCardCamera(String size, String tip1, String tip2, String lineColor, String btnPathBase64, boolean isNative, Activity activity) {
        // Defaults the screen mode to fetchCard, which uses result code 40.
        invokCardCamera(size, tip1, tip2, lineColor, btnPathBase64, isNative, activity, "fetchCard");
    }

    public void invokCardCamera(String size, String tip1, String tip2, String lineColor, String btnPathBase64, boolean isNative, Activity activity, String cardStatus) {
        // Builds the intent and, for page calls, registers the plugin before the screen is
        // started.
        Intent intent = startFetchCard(size, tip1, tip2, lineColor, btnPathBase64, isNative, activity, cardStatus);
        intent.putExtra("cardStatus", cardStatus);
        // The status picks the result code: fetchCard gives 40, newFetchCard 60 and fetchPhoto 80.
        // Any other status builds the intent but starts nothing.
        if ("fetchCard".equals(cardStatus)) {
            activity.startActivityForResult(intent, 40);
        } else if ("newFetchCard".equals(cardStatus)) {
            activity.startActivityForResult(intent, 60);
        } else if ("fetchPhoto".equals(cardStatus)) {
            activity.startActivityForResult(intent, 80);
        }
    }


    private Intent startFetchCard(String size, String tip1, String tip2, String lineColor, String btnPathBase64, boolean isNative, Activity activity, String cardStatus) {
        // Stored on the plugin, so later code can tell page calls from native ones.
        this.isNative = isNative;
        String tip = null;
        boolean reverse = false;
        String tip_path = null;
        String btn_path = null;
        String rectangle_line = null;

        Intent intent = new Intent(activity, OcrCardActivity.class);

        if ("newFetchCard".equals(cardStatus)) {
            // newFetchCard sends the fixed size -100 and ignores the size argument.
            intent.putExtra("size", -100);
        } else if ("fetchCard".equals(cardStatus) || "fetchPhoto".equals(cardStatus)) {
            if (!TextUtils.isEmpty(size) || !"null".equals(size)) {
                try {
                    // A size that is not numeric, including null or the text "null", is logged,
                    // and no size extra is added.
                    intent.putExtra("size", Integer.parseInt(size));
                } catch (NumberFormatException e) {
                    LogUtil.error("diss", "startFetchCard(YYSCameraPlugin.java:543)" + e.toString());
                }
            }
        }
        // Tips are used only when both are present and neither is the text "null".
        if (!TextUtils.isEmpty(tip1) && !TextUtils.isEmpty(tip2) && !TextUtils.equals(tip1, "null") && !TextUtils.equals(tip2, "null")) {
            // 超过100字符的一方视为base64图片，较短的一方作为提示文字
            if (tip1.length() > 100 || tip2.length() > 100) {
                tip = tip1.length() < tip2.length() ? tip1 : tip2;
                tip_path = tip1.length() > tip2.length() ? tip1 : tip2;
            } else {
                tip = tip1.length() > tip2.length() ? tip1 : tip2;
            }
            intent.putExtra("tip", tip);
            // isReverse is true only when tip2 is strictly longer, as in the 12/4000 example.
            reverse = tip2.length() > tip1.length();
            intent.putExtra("isReverse", reverse);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(tip_path)) {
                bitmap = base64ToBitmap(tip_path);
            }
            // The decoded tip image is written to a temporary file, and only its path travels in
            // the intent.
            btn_path = ImagePaths.tempPath(activity.getApplicationContext());
            BitmapUtil.save(bitmap, btn_path);
            intent.putExtra("bitmap", btn_path);
            intent.putExtra("isNative", isNative);
        }
        if (!TextUtils.isEmpty(lineColor) && !TextUtils.equals(lineColor, "null")) {
            rectangle_line = lineColor;
            intent.putExtra("lineColor", rectangle_line);
        }
        Bitmap bitmap = null;
        // The button image takes the same decode-and-save path; a string that does not decode to a
        // bitmap adds no btnPath extra.
        if (!TextUtils.isEmpty(btnPathBase64) && !TextUtils.equals(btnPathBase64, "null")) {
            bitmap = base64ToBitmap(btnPathBase64);
            if (bitmap != null) {
                btn_path = ImagePaths.btnPath(activity.getApplicationContext());
                BitmapUtil.save(bitmap, btn_path);
                intent.putExtra("btnPath", btn_path);
            }
        }


        // Native callers get no registration here.
        if (!isNative) {
            if ("fetchCard".equals(cardStatus)) {
                CordovaPluginHelper.getInstance().addPlugin(40, this);
            } else if ("newFetchCard".equals(cardStatus)) {
                CordovaPluginHelper.getInstance().addPlugin(60, this);
            } else if ("fetchPhoto".equals(cardStatus)) {
                CordovaPluginHelper.getInstance().addPlugin(80, this);
            }
        }
        initNativeDialog(activity);

        return intent;
    }

    /**
     * Decodes with Base64.DEFAULT, which accepts line breaks. Input that is not valid base64 makes
     * decode throw IllegalArgumentException, and bytes that are not an image give null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * NO_WRAP produces a single line with no breaks, whereas DEFAULT, used elsewhere in this
     * class, inserts a break every 76 characters.
     */
    private String byteTo64(byte[] imgbytes) {
        if (imgbytes == null)
            throw new IllegalArgumentException("imgbytes is null");
        return Base64.encodeToString(imgbytes, Base64.NO_WRAP);
    }

    private JSONObject newFetchAlbumPhoto(String quality, String srcPath, File targetFile) {
        return null;
    }

    /**
     * Loads the image, scales it toward maxSize and returns it as JPEG base64; base64Img stays
     * empty when loading fails. A non-numeric maxSixe throws before anything is loaded.
     */
    private JSONObject zoomImageToBase64(String path, String maxSixe) {
        int maxSize = Integer.valueOf(maxSixe);
        JSONObject jsonObject = new JSONObject();
        String base64Img = "";
        Bitmap src = BitmapUtil.loadImage(path, 1080000, null);
        if (src != null) {
            Bitmap dst = BitmapUtils.scaleSizeImage(src, maxSize);
            base64Img = imgToBase64(null, dst, Bitmap.CompressFormat.JPEG);
        }
        try {
            jsonObject.put("base64Img", base64Img);
        } catch (JSONException e) {
            e.printStackTrace();
            mMCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    /**
     * Compresses the file at path natively, bounded by maxSize, then encodes it as base64 with
     * DEFAULT line breaks. If the file is missing or compression fails, the error callback is sent
     * and the object still comes back with an empty base64Img.
     */
    private JSONObject compressImageToBase64(String path, String maxSixe) {
        File file = new File(path);
        int maxSize = Integer.valueOf(maxSixe);
        String base64Img = "";
        JSONObject jsonObject = new JSONObject();
        if (file.exists()) {
            try {
                byte[] imgBytes = NativeUtil.compressBitmap(path, maxSize);
                base64Img = Base64.encodeToString(imgBytes, Base64.DEFAULT);
            } catch (Exception e) {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
            }
        } else {
            mMCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        try {
            jsonObject.put("base64Img", base64Img);
        } catch (JSONException e) {
            e.printStackTrace();
            mMCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    /**
     * A missing or "null" quality falls back to "300"; card shots pass their size here instead,
     * for example "2048".
     */
    private JSONObject fetchAlbumPhoto(String quality, String srcPath) {
        if (!TextUtils.isEmpty(quality) && !TextUtils.equals(quality, "null")) {
            return compressImageToBase64(srcPath, quality);
        } else {
            return compressImageToBase64(srcPath, "300");
        }
    }

    /**
     * 拍照结果返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are parsed; the request code identifies which screen answered.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10://拍摄成功，本地获取照片
                    // Path of the face shot; the file is removed once its base64 has been sent.
                    String srcPath = intent.getStringExtra("STORE_PATH");
                    if (TextUtils.isEmpty(srcPath)) {
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    } else {
                        JSONObject imgBase64 = img2Base64Object(srcPath, null, Bitmap.CompressFormat.PNG);
                        mMCallbackContext.success(imgBase64);
                        deleteFile(srcPath);
                    }
                    break;
                case 30://通过eAuth获取活体识别上传得到的照片结果
                    String recognize = intent.getStringExtra("recognize");
                    String faceInfo = intent.getStringExtra("faceInfo");
                    // faceInfo is a JSON string that becomes the reply object, with base64Img
                    // added to it. An empty faceInfo gives a fresh object, and a null one gives an
                    // error.
                    if (TextUtils.isEmpty(recognize) || faceInfo == null) {
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgFaceRecognitionFailed());
                    } else {
                        JSONObject imgBase64 = img2Base64Object(recognize, faceInfo, Bitmap.CompressFormat.PNG);
                        LogUtil.debug("YYSCameraPlugin", "onActivityResult(YYSCameraPlugin.java:133)" + recognize);
                        mMCallbackContext.success(imgBase64);
                    }
                    break;
                case 40:
                    int card_size = 2048;
                    String card_path = null;
                    card_path = intent.getStringExtra("card_path");
                    // 2048 is used when the screen sends no size.
                    card_size = intent.getIntExtra("card_size", 2048);
                    if (TextUtils.isEmpty(card_path)) {
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        return;
                    }
                    // Compression is handed to the worker thread with the size as text; that
                    // handler sends the reply and removes the card file.
                    Message message = Message.obtain(mThreadHandler);
                    Pair pair = new Pair("" + card_size, card_path);
                    message.obj = pair;
                    message.what = -2;
                    mThreadHandler.sendMessage(message);
                    break;
                case 50:
                    try {
                        Uri uri = intent.getData();
                        // The gallery Uri is turned into a file path so that the native compressor
                        // can open it.
                        srcPath = StorageUtils.getPathFromUri(cordova.getActivity(), uri);// 完整的图片地址
                        if (TextUtils.isEmpty(srcPath)) {
                            mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                            return;
                        }
                        // Index 0 of the page's arguments is the quality; if getString throws
                        // here, the error branch below handles it.
                        String quality = mCordovaArgs.getString(0);
                        message = Message.obtain(mThreadHandler);
                        pair = new Pair(quality, srcPath);
                        message.obj = pair;
                        message.what = -1;
                        mThreadHandler.sendMessage(message);
                    } catch (Exception e) {
                        deleteFile((File) null);
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                        e.printStackTrace();
                    }
                    break;
                case 60:
                    try {
                        card_path = intent.getStringExtra("card_path");
                        if (TextUtils.isEmpty(card_path)) {
                            mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                            return;
                        }
                        JSONObject jsonObject;
                        jsonObject = new JSONObject();
                        // New card screens answer with an uncompressed PNG, encoded without line
                        // breaks and sent together with its size; any failure here is only logged.
                        byte[] bytes = bitmapToByte(card_path, null, Bitmap.CompressFormat.PNG);
                        String base64 = byteTo64(bytes);
                        jsonObject.put("base64Img", base64);
                        jsonObject.put("base64ImgSize", FileSizeUtil.getStringSize(base64, -1));
                        mMCallbackContext.success(jsonObject);
                        deleteFile(card_path);
                    } catch (Exception e) {
                        LogUtil.warn("diss", "error: " + e.toString());
                    }
                    break;
                case 70:
                    File targetFile = null;
                    try {
                        Uri uri = intent.getData();
                        srcPath = StorageUtils.getPathFromUri(cordova.getActivity(), uri);// 完整的图片地址
                        if (TextUtils.isEmpty(srcPath)) {
                            mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                            return;
                        }
                        // optString returns an empty string instead of throwing; an empty value or
                        // "null" becomes "0".
                        String quality = mCordovaArgs.optString(0);
                        if (TextUtils.isEmpty(quality) || "null".equals(quality)) {
                            quality = "0";
                        }
                        targetFile = StorageUtils.getTempCompressFile(externalStorageDirectory);
                        // When this returns null, the picked file's raw bytes are encoded as they
                        // are, with no resizing.
                        JSONObject jsonObject = newFetchAlbumPhoto(quality, srcPath, targetFile);
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                            byte[] bytes = StorageUtils.readFileBytes(srcPath);
                            String base64 = byteTo64(bytes);
                            jsonObject.put("base64Img", base64);
                            jsonObject.put("base64ImgSize", FileSizeUtil.getStringSize(base64, -1));
                        }
                        mMCallbackContext.success(jsonObject);
                        // Only the temporary file is removed; the user's picture stays.
                        deleteFile(targetFile);
                    } catch (Exception e) {
                        deleteFile(targetFile);
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoPhotoPlugin());
                        e.printStackTrace();
                    }
                    break;
                case 80:
                    // fetchPhoto results are handled exactly like fetchCard: worker thread,
                    // message -2, and the file removed afterwards.
                    card_size = 2048;
                    card_path = null;
                    card_path = intent.getStringExtra("card_path");
                    card_size = intent.getIntExtra("card_size", 2048);
                    if (TextUtils.isEmpty(card_path)) {
                        mMCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                        return;
                    }
                    message = Message.obtain(mThreadHandler);
                    pair = new Pair("" + card_size, card_path);
                    message.obj = pair;
                    message.what = -2;
                    mThreadHandler.sendMessage(message);
                    break;
                default:
                    // An unexpected code with RESULT_OK is reported as the plugin being abandoned.
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
                    break;

            }
        } else {
            // When the face screen did not succeed and the container has a URL, the page is marked
            // to load again.
            if (requestCode == 30) {
                ContainerActivity containerActivity = ((ContainerActivity) cordova.getActivity());
                if (!TextUtils.isEmpty(containerActivity.getUrl())) {
                    containerActivity.setLoad(true);
                }
            }
            // 0 is Activity.RESULT_CANCELED, meaning the user backed out. Any other non-OK code is
            // treated as missing permission, and the permissions are requested again.
            if (resultCode == 0) {
                mMCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
            } else {
                if (mMCallbackContext != null) {
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                }
                permissionReAsk(permissions);
            }
        }
    }

    /**
     * Encodes the image at imgPath and merges it into the object parsed from jsonStr, or into a
     * new object. A malformed jsonStr sends an error and returns null.
     */
    private JSONObject img2Base64Object(String imgPath, String jsonStr, Bitmap.CompressFormat output) {

        String base64 = imgToBase64(imgPath, null, output);
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                jsonObject = new JSONObject(jsonStr);
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("base64Img", base64);

        } catch (JSONException e) {
            e.printStackTrace();
            mMCallbackContext.error(ErrorCodeMsg.getQHMsgOther());
        }
        return jsonObject;
    }

    /**
     * 图片转成string
     */
    public static String imgToBase64(String img, Bitmap bmp, Bitmap.CompressFormat output) {
        // A non-empty path takes priority over bmp and replaces whatever bitmap was passed.
        if (img != null && img.length() > 0) {
            bmp = readBitmap(img);
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // Encodes JPEG at quality 100 with Base64.DEFAULT line breaks; a null bitmap throws
            // inside the try, and the method returns null.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            byte[] imgBytes = out.toByteArray();
            return Base64.encodeToString(imgBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so repeating flush and close here
            // changes nothing.
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取图片
     */
    private static Bitmap readBitmap(String img) {
        try {
            // decodeFile returns null for an unreadable file; the size log then throws, and the
            // catch turns every failure into null.
            Bitmap bitmap = BitmapFactory.decodeFile(img);
            LogUtil.debug("YYSCameraPlugin", "readBitmap(YYSCameraPlugin.java:731)byte!!!" + bitmap.getByteCount());
            return bitmap;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Compresses to the given format at quality 100 and returns the raw bytes, or null when the
     * file cannot be read or compressed.
     */
    private static byte[] bitmapToByte(String img, Bitmap bmp, Bitmap.CompressFormat output) {
        byte[] imgBytes = null;
        if (img != null && img.length() > 0) {
            bmp = readBitmap(img);
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bmp.compress(output, 100, out);
            out.flush();
            out.close();

            imgBytes = out.toByteArray();
            LogUtil.debug("YYSCameraPlugin", "bitmapToByte(YYSCameraPlugin.java:763)length!!!" + imgBytes.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgBytes;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Album requests need both storage permissions; any other request code checks CAMERA only.
        boolean hasPermission = requestCode == REQUEST_CODE_PICK_IMAGE
                ? PermissionHelper.hasPermission(this, storagePermissions[0]) && PermissionHelper.hasPermission(this, storagePermissions[1])
                : PermissionHelper.hasPermission(this, this.permissions[0]);

        // Any denied entry, or a missing required permission, sends one error. The error is chosen
        // by the first requested permission whose name ends in CAMERA, LOCATION, CONTACTS or
        // STORAGE. Example: a denied storage request [READ, WRITE] stops at READ_EXTERNAL_STORAGE
        // and reports the storage error.
        for (int r : grantResults) {
            // Only check if user denied
            if (r != PackageManager.PERMISSION_DENIED && hasPermission) {
                continue;
            }
            for (String permission : permissions) {
                LogUtil.debug("sdh", "onRequestPermissionResult: " + permission + "requestCode--->>>" + requestCode);
                if (permission.endsWith("CAMERA")) {
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                    return;
                } else if (permission.endsWith("LOCATION")) {
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoGeoAuthority());
                    return;
                } else if (permission.endsWith("CONTACTS")) {
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoContactAuthority());
                    return;
                } else if (permission.endsWith("STORAGE")) {
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgStorageAuthority());
                    return;
                }


            }
        }
        // Reached when every entry was granted, or when no requested name matched one of the
        // suffixes above.
        if (!hasPermission) {
            mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
        } else {
            switch (requestCode) {
                // Code 0 resumes the camera flow for the action saved by execute.
                case TAKE_PIC_SEC:
                    takePicture(mAction);
                    return;
                case REQUEST_CODE_PICK_IMAGE:
                    fetchAlbumPicture(mAction);
                    return;
                default:
                    mMCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
            }
        }


    }

    /**
     * Removes only an existing regular file; directories and null are ignored.
     */
    public void deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
    }

    private boolean isOwnFile(String path) {
        try {
            // The canonical form resolves '..' and symbolic links before the comparison, so a path
            // such as the files folder plus /../x is judged by where it really points.
            String canonical = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as files2 from matching files, and
            // accepts only entries inside each folder, not the folder itself. A path that cannot
            // be resolved counts as foreign.
            return canonical.startsWith(cordova.getActivity().getFilesDir().getCanonicalPath() + File.separator)
                    || canonical.startsWith(new File(externalStorageDirectory).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies the same rule as the File overload to a path string; null is ignored.
     */
    public void deleteFile(String path) {
        if (path != null) {
            File deleteFile = new File(path);
            if (deleteFile.exists()) {
                if (deleteFile.isFile()) {
                    deleteFile.delete();
                }
            }
        }
    }

    private void fetchAlbumPicture(String action) {
        // Opens the gallery picker limited to images. The action decides the code: 50 means
        // quality compression on the worker thread, and 70 means a temporary file with the
        // raw-bytes fallback.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if ("fetchAlbumPicture".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(50, this);
            cordova.getActivity().startActivityForResult(intent, 50);
        } else if ("newFetchAlbumPicture".equals(action)) {
            CordovaPluginHelper.getInstance().addPlugin(70, this);
            cordova.getActivity().startActivityForResult(intent, 70);
        }

    }
}
