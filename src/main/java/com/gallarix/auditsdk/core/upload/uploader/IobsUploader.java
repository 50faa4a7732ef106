/*
 * Uploads a file in two steps: it first fetches an upload token from DataSource for the current
 * app id, then sends the file to the configured bucket through the IOBS RequestManager under a
 * fresh random key. Every failure path, whether token fetch, response parsing, request error or a
 * thrown exception, reports to Callback2 with code 200 and a message. Cancel does nothing, so an
 * upload that has started cannot be stopped through this class.
 */
package com.gallarix.auditsdk.core.upload.uploader;

import android.content.Context;
import android.os.Environment;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.RequestListener;
import com.pingan.iobs.http.RequestManager;
import com.pingan.iobs.http.Zone;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.util.Logger;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IobsUploader extends Uploader {
    public IobsUploader(AppDataHelper dataHelper) {
        super(dataHelper);
    }

    @Override
    public void upload(final File file, final Callback2 callback) {
        DataSource.getInstance().fetchUploadToken(dataHelper.getCurrentAppId(), new DataSource.Callback() {
            @Override
            public void onSuccess(Object data) {
                uploadWithToken((String) data);
            }

            public void uploadWithToken(String uploadToken) {
                Logger.info(tag, "get uploadToken success");
                uploadFile2(AuditSdk.get().getContext(), dataHelper.getUploadHost(), dataHelper.getBucket(), uploadToken, file, callback);
            }

            @Override
            public void onError(String errorCode, String s) {
                Logger.info(tag, "onError() called with: code = [" + errorCode + "], msg = [" + s + "]");
                // A non-numeric error code leaves code at 0; the parsed value is only appended to
                // the message, because the code passed on is always 200, e.g. errorCode "abc" with
                // message "x" gives onFailure(200, "x-0").
                int code = 0;
                try {
                    code = Integer.parseInt(errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onFailure(200, s + "-" + code);
            }
        });
    }

    @Override
    public void cancel() {
        //NoOp
    }

    private void uploadFile2(final Context context,String uploadDomain, String bucket, String uploadToken, final File file, final Callback2 callback2) {
        Logger.info(tag, "uploadFile() uploadDomain = " + uploadDomain);
        try {
            final String uploadKey = generateUuid();
            final boolean useHttps = !uploadDomain.startsWith("http://");
            String[] strings = new String[]{stripScheme(uploadDomain)};
            Zone zone = new Zone(strings);

            // The FileRecorder is given a directory on external storage, created here first if it
            // is missing or is not a directory.
            String localRecorder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yjkupload_iobs/";
            File recorderFile = new File(localRecorder);
            if (!recorderFile.exists() || !recorderFile.isDirectory()) {
                recorderFile.mkdirs();
            }
            // Timeout is 5 * 60 * 1000 = 300000 ms, five minutes.
            Configuration config = new Configuration.Builder().zone(zone).recorder(new FileRecorder(localRecorder))
                    .setTimeout(5 * 60 * 1000).useHttps(useHttps).build();
            RequestManager.getInstance().init(context);
            Logger.info(tag, "filePath=" + file.getAbsolutePath());
            RequestManager.getInstance().uploadFile(bucket, uploadKey, file.getAbsolutePath(), uploadToken, config,
                    new RequestListener() {
                        @Override
                        public void onSuccess(int code, String res) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // The stored key is read from the response JSON; a missing key
                                // gives an empty string, while unparseable JSON reports a failure
                                // instead.
                                String key = jsonObject.optString("key");
                                callback2.onSuccess(key);
                            } catch (JSONException e) {
                                callback2.onFailure(200, "parse file key fail");
                            }
                        }

                        @Override
                        public void onProgress(double v, double v1) {

                        }

                        @Override
                        public void onError(String code, NetworkResponse res) {
                            // The failure message pairs the generated upload key with the
                            // library's error code.
                            callback2.onFailure(200, uploadKey + ":" + code);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback2.onFailure(200, e.getMessage());
        }
    }

    /**
     * 生成uuid
     *
     * @return uuid
     */
    public static String generateUuid() {
        // 去掉"-"符号
        return (UUID.randomUUID().toString()).replace("-", "");
    }

    // 移除Scheme
    private String stripScheme(String uploadDomain) {
        if (uploadDomain.startsWith("https://")) {
            uploadDomain = uploadDomain.substring(8);
        } else if (uploadDomain.startsWith("http://")) {
            uploadDomain = uploadDomain.substring(7);
        }

        return uploadDomain;
    }
}
