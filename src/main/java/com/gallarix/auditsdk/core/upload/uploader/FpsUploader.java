/*
 * Uploads a file in chunks through the LiteFps client, using the upload host, app key and secret
 * from the shared AppDataHelper, and reports the outcome through Callback2. The Service handle
 * returned by chunkUpload is kept so that cancel can stop the transfer in progress. Each upload
 * call replaces that handle, so cancel only reaches the latest upload.
 */
package com.gallarix.auditsdk.core.upload.uploader;

import com.fintech.fps.api.InfoCallback;
import com.fintech.fps.api.LiteFps;
import com.fintech.fps.api.Service;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.util.Logger;

import java.io.File;

import org.json.JSONObject;

public class FpsUploader extends Uploader {
    public FpsUploader(AppDataHelper dataHelper) {
        super(dataHelper);
    }

    /**
     * Handle of the latest chunk upload; cancel clears it, so a second cancel call does nothing.
     */
    private Service uploadService = null;

    @Override
    public void upload(final File file,final  Callback2 callback) {
        logParams(dataHelper.getUploadHost(), file.getAbsolutePath(), dataHelper.getAppKey(), dataHelper.getSecretKey());

        uploadService = LiteFps.INSTANCE.chunkUpload(file, dataHelper.getUploadHost(), dataHelper.getAppKey(), dataHelper.getSecretKey(),
                new InfoCallback() {
                    @Override
                    public void fail(int errorCode, String s, JSONObject jsonObject) {
                        Logger.info(tag, "fail() code = " + errorCode + ", s = " + s);
                        // Error code 400014 is reported as success: the docId from the error
                        // payload becomes the key, or an empty string when the payload is null or
                        // has no docId.
                        if (errorCode == 400014) {
                            String docId = parseDocId(jsonObject);
                            callback.onSuccess(docId);
                        } else {
                            callback.onFailure(errorCode, s);
                        }
                    }

                    @Override
                    public void success(String key, JSONObject jsonObject) {
                        callback.onSuccess(key);
                    }
                });
    }

    @Override
    public void cancel() {
        Logger.info(tag, "cancelCurrentFpsUpLoadTask() called");
        if (uploadService != null) {
            uploadService.cancel();
            uploadService = null;
        }
    }

    /**
     * Logs the upload parameters with the secret shown as *** when present, or as empty when it is
     * null or empty, so the secret itself never reaches the log.
     */
    private void logParams(String uploadHost, String absolutePath, String appKey, String secretKey) {
        String content = "baseUrl=" + uploadHost
                + ",filePath=" + absolutePath
                + ",key=" + appKey
                + ",secret=" + (secretKey == null || secretKey.isEmpty() ? "" : "***");
        Logger.info(tag, content);
    }

    private String parseDocId(final JSONObject jsonObject) {
        return jsonObject != null ? jsonObject.optString("docId") : "";
    }
}
