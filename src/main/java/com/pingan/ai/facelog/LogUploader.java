/*
 * Stores face-detection frame logs as files and uploads them to a server as signed JSON POST
 * requests. A file is deleted only after the server confirms it. init must run before anything
 * else, because it sets the context, the ids, the base URL and the log folder, and registers a
 * network-change receiver that release later unregisters. writeFrameLog writes one log file on a
 * background AsyncTask and then uploads every pending file. flushLogs only uploads. All of this
 * state lives in fields of one shared singleton.
 */
package com.pingan.ai.facelog;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.facelog.receiver.NetworkChangeReceiver;
import com.pingan.ai.facelog.util.BitmapUtil2;
import com.pingan.ai.facelog.util.DeviceInfo;
import com.pingan.ai.facelog.util.LogFileUtil;
import com.pingan.ai.facelog.util.SignUtil;
import com.pingan.ai.net.http.HttpClient;
import com.pingan.ai.net.http.callback.HttpCallback;
import com.pingan.ai.net.http.model.HttpHeaders;
import com.pingan.ai.net.http.model.HttpResponse;
import com.pingan.ai.net.http.request.PostRequest;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    /**
     * Secret passed to SignUtil.sign to compute the Authorization header of each upload.
     */
    private static String signKey = "YOUR_SIGN_KEY";

    private Context context;
    private NetworkChangeReceiver netReceiver;
    private String baseUrl;
    private String logDir;
    private String boundId;
    private String appId;

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so exactly one
     * instance is created lazily.
     */
    private static class SingletonHolder {
        private static final LogUploader INSTANCE = new LogUploader();
    }

    public static LogUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * If filling the JSON throws, the method returns and sends nothing. The log file is deleted
     * only when the reply is HTTP 200 with a non-empty body whose code is 0. Any other reply keeps
     * the file for a later pass.
     */
    private void uploadLog(final String logContent, final String logFile) {
        JSONObject data = new JSONObject();
        try {
            data.put("boundId", boundId);
            data.put("appId", appId);
            data.put("appName", context.getPackageName());
            data.put("platform", "Android");
            data.put("deviceName", Build.MODEL);
            data.put("deviceVersion", Build.VERSION.RELEASE);
            data.put("udid", DeviceInfo.getUdid(context));
            data.put("sdkId", "PAFaceSDK");
            data.put("sdkVersion", "4.4");
            data.put("logContent", logContent);
        } catch (Exception e) {
            return;
        }


        HttpHeaders httpHeaders = new HttpHeaders();
        LinkedHashMap<String, String> headers = httpHeaders.headers;
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("X-Appid", "YOUR_APP_ID");
        headers.put("X-Deviceid", "pa-sdk-client");
        // The timestamp goes into the header map before signing, so it is part of the signed
        // input.
        headers.put("X-Timestamp", Long.toString(System.currentTimeMillis()));

        //calc signature
        String method = "POST";
        String uri = "/sdk/el/upload";
        String params = "";
        String body = data.toString();
        String signature = SignUtil.sign(method, uri, headers, signKey, params, body).toLowerCase();
        // Authorization is added only after sign has read the map, so the signature is never
        // computed over itself.
        headers.put("Authorization", signature);

        // The headers are set on the shared HttpClient instance, not on this request.
        HttpClient.getInstance().setHeaders(httpHeaders);

        ((PostRequest) ((PostRequest) HttpClient.post(baseUrl + "/sdk/el/upload")
                .tag("UploadLog"))
                .setBody(data))
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(HttpResponse<String> stringHttpResponse) {
                        if (stringHttpResponse.getStatusCode() == 200 && !TextUtils.isEmpty(stringHttpResponse.getBody())) {
                            try {
                                JSONObject result = new JSONObject(stringHttpResponse.getBody());
                                // optInt returns 0 when code is absent or not numeric, so a body
                                // such as {} also counts as success and deletes the file.
                                int resultCode = result.optInt("code");
                                if (resultCode == 0) {
                                    File file = new File(logDir + File.separator + logFile);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<String> stringHttpResponse) {
                        if (TextUtils.isEmpty(stringHttpResponse.getBody())) {

                        }
                    }
                });
    }

    /**
     * listFiles returns null when logDir does not exist, which is treated like an empty folder.
     * Only names containing the suffix written by WriteLogTask are sent, and each file is read
     * whole into one request.
     */
    private void uploadPendingLogs() {
        File file = new File(logDir);
        File[] logs = file.listFiles();
        if (logs == null || logs.length == 0) {
            return;
        }

        for (File log : logs) {
            String logFile = log.getName();
            if (logFile.contains("_PaFaceDetector.log")) {
                uploadLog(LogFileUtil.read(logDir, logFile), logFile);
            }
        }
    }

    public void init(Context context, String appId, String appName, String serverHost) {
        this.context = context;
        // boundId takes the appId argument and appId takes appName. These are the values sent in
        // the JSON body.
        this.boundId = appId;
        this.appId = appName;
        this.baseUrl = serverHost;
        // Log files go to an "upload" folder inside the app's private files directory.
        this.logDir = context.getFilesDir().getAbsolutePath() + File.separator + "upload";

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        netReceiver = new NetworkChangeReceiver();
        // The receiver is registered on the given context. release unregisters it from that same
        // stored context, so init must come first.
        context.registerReceiver(netReceiver, intentFilter);
    }

    public void writeFrameLog(String content, PaFaceDetectFrame frame) {
        // The frame travels through the task's constructor, so execute is called with no
        // arguments.
        new WriteLogTask(content, frame).execute();
    }

    public void release() {
        context.unregisterReceiver(netReceiver);
    }

    public void flushLogs() {
        new UploadLogTask().execute();
    }

    public class WriteLogTask extends AsyncTask<PaFaceDetectFrame, Integer, Object> {
        private String content;
        private PaFaceDetectFrame frame;

        public WriteLogTask(String content, PaFaceDetectFrame frame) {
            this.content = content;
            this.frame = frame;
        }

        @Override
        protected Object doInBackground(PaFaceDetectFrame... params) {
            String time = DeviceInfo.getTimeString();
            // When toBitmap returns null, imageData stays empty and the log text is still written.
            Bitmap bitmap = BitmapUtil2.toBitmap(frame.frmaeWidth, frame.frameHeight, frame.frame, frame.frmaeOri);
            String imageData;
            if (bitmap == null) {
                imageData = "";
            } else {
                byte[] jpegBytes = BitmapUtil2.toJpegBytes(bitmap);
                imageData = Base64.encodeToString(jpegBytes, Base64.DEFAULT);
            }
            // For content "face ok", the result is "face ok" followed by the time string, then "
            // imageData:", then the Base64 JPEG.
            content += time + " imageData:" + imageData;

            // The file name is the current millisecond count plus "_PaFaceDetector.log", which
            // uploadPendingLogs later matches.
            LogFileUtil.write(content, logDir,  System.currentTimeMillis() + "_PaFaceDetector.log");
            uploadPendingLogs();
            return null;
        }
    }

    /**
     * Raw AsyncTask that runs only the pending-upload scan, off the main thread.
     */
    public class UploadLogTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            uploadPendingLogs();
            return null;
        }
    }
}
