/*
 * Sends stored crash logs to the configured config URL. uploadCrashes starts from a JSON template
 * and puts in the saved request header, the given crash list, the current device and network state
 * and an exit time. It then hands the serialized text to a CrashUploadThread. On that thread
 * postConfig POSTs the body, gzipped when ping is enabled, and on a 2xx reply clears the
 * IxreZaCrashStore preferences. Any other status, or any exception, goes to retryConfig, which
 * waits ten seconds and calls postConfig again; retryCount limits these attempts for the life of
 * the uploader.
 */
package com.ixreza.agent.android.comm.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.transfer.SDKProtoHeaderBean;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.json.JSONArray;
import com.ixreza.json.JSONObject;
import com.ixreza.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public final class CrashUploader {

    /**
     * Application context, used only to open the crash store preferences after a successful
     * upload.
     */
    private Context context;

    /**
     * Number of retries made so far. This class only ever increments it, so the limit of five is
     * shared by every postConfig call on this instance and is not counted per upload.
     */
    private int retryCount = 0;


    /**
     * Package-private so ConfigHostnameVerifier can log through it.
     */
    Logger logger;


    public CrashUploader(Context ctx,Logger log) {
        this.context = ctx;
        this.logger = log;
    }

    /**
     * Builds the request on the caller's thread and sends it on a new one. Any failure while
     * building is logged, and then nothing is sent; examples are header JSON that cannot be
     * parsed, or a null list, which throws in the loop below.
     */
    public final void uploadCrashes(List<CrashLogBean> csis) {
        try {
            //获取崩溃的头部
            String headerJson = ActivityHandler.getStringPreference(context, "CrashRequestHead", "crashHead");
            //sdk调试日志
            if(AgentConfig.getInstance().crashFlag.get()){
                logger.warn("upload self crash Config headerBean: \n" + headerJson);
            }
            //head字段：
            SDKProtoHeaderBean headerBean = GsonHelper.getInstance().fromJson( headerJson, SDKProtoHeaderBean.class);
            // The template only fixes the key layout of the request. The entries h, cr.ci, cr.ds,
            // cr.nsi and cr.emt are overwritten below; the other keys, such as cr.r, are sent as
            // written.
            JSONObject crashBody = null;
            //需要提交的崩溃部分
            crashBody = new JSONObject(
                    "{" +
                            "\"cr\":{" +
                                "\"ci\":[" +
                                    "{" +
                                        "\"amo\":3," +
                                        "\"av\":\"1.0(1)\"," +
                                        "\"cb\":\"Caused by: java.lang.ArrayIndexOutOfBoundsException:length=3; index=3\"," +
                                        "\"cg\":\"8e98cd14-50e0-426d-987b-005ed4040cbc\"," +
                                        "\"st\":1539330843428000," +
                                        "\"as\":\"1000000@Launcher\"," +
                                        "\"ds\":{" +
                                            "\"ac\":1.1," +
                                            "\"ame\":33.719727," +
                                            "\"sab\":100," +
                                            "\"ib\":false," +
                                            "\"igo\":false," +
                                            "\"gla\":0.0," +
                                            "\"glo\":0.0," +
                                            "\"mi\":\"\"," +
                                            "\"ot\":1," +
                                            "\"io\":true," +
                                            "\"sa\":1729.7695," +
                                            "\"sc\":1.1," +
                                            "\"sas\":41980.445" +
                                        "}," +
                                        "\"ed\":\"Caused by: java.lang.ArrayIndexOutOfBoundsException:length=3; index=3\\r\\nat com.ixreza.c.b.onReceive(Unknown Source:84)\\r\\nat android.app.LoadedApk$ReceiverDispatcher$Args.lambda$-android_app_LoadedApk$ReceiverDispatcher$Args_57741(LoadedApk.java:1423)\\r\\nat android.app.-$Lambda$FilBqgnXJrN9Mgyks1XHeAxzSTk.$m$0(Unknown Source:4)\\r\\nat android.app.-$Lambda$FilBqgnXJrN9Mgyks1XHeAxzSTk.run(Unknown Source:0)\\r\\nat android.os.Handler.handleCallback(Handler.java:808)\\r\\nat android.os.Handler.dispatchMessage(Handler.java:101)\\r\\nat android.os.Looper.loop(Looper.java:166)\\r\\nat android.app.ActivityThread.main(ActivityThread.java:7425)\\r\\nat java.lang.reflect.Method.invoke(Native Method)\\r\\nat com.android.internal.os.Zygote$MethodAndArgsCaller.run(Zygote.java:245)\\r\\nat com.android.internal.os.ZygoteInit.main(ZygoteInit.java:921)\\r\\n\"," +
                                        "\"en\":\"ArrayIndexOutOfBoundsException\"," +
                                        "\"lav\":\"1.0(1)\"," +
                                        "\"sv\":\"3.0.1.0\"," +
                                        "\"ti\":1," +
                                        "\"tn\":\"main\"" +
                                    "}" +
                                "]," +
                                "\"ds\":{" +
                                "\"ac\":1.1," +
                                "\"ame\":17.55664," +
                                "\"sab\":0," +
                                "\"ib\":false," +
                                "\"igo\":false," +
                                "\"gla\":0.0," +
                                "\"glo\":0.0," +
                                "\"mi\":\"\"," +
                                "\"ot\":1," +
                                "\"io\":true," +
                                "\"sa\":1704.4219," +
                                "\"sc\":1.1," +
                                "\"sas\":41915.953" +
                                "}," +
                                "\"r\":false," +
                                "\"emt\":1539330843651," +
                                "\"nsi\":{" +
                                    "\"am\":3," +
                                    "\"nt\":-1," +
                                    "\"s\":0" +
                                "}" +
                            "}," +
                            "\"h\":{" +
                                "\"ai\":\"c6cb9d75-0c0f-4633-9c4a-a784e76adb11\"," +
                                "\"di\":{" +
                                    "\"dia\":[" +
                                        "\"864913031268989\"," +
                                        "\"A000007612D4E7\"," +
                                        "\"SJE5T17317016077\"," +
                                        "\"063089e134a8d929\"" +
                                    "]," +
                                    "\"an\":\"com.example.demoapp.mytest\"," +
                                    "\"av\":\"1.0(1)\"," +
                                    "\"bn\":\"HUAWEI\"," +
                                    "\"pi\":\"\"," +
                                    "\"ch\":\"\"," +
                                    "\"ci\":\"\"," +
                                    "\"cm\":\"0\"," +
                                    "\"di\":\"864913031175150\"," +
                                    "\"ds\":\"1080*1920\"," +
                                    "\"ir\":false," +
                                    "\"l\":\"\"," +
                                    "\"m\":\"VTR-AL00\"," +
                                    "\"ov\":\"8.0.0\"," +
                                    "\"tm\":3719.74" +
                                "}," +
                                "\"dip\":0," +
                                "\"sv\":\"3.0.1.0\"" +
                            "}" +
                        "}");
            //添加崩溃日志部分 至 body部分;
            JSONObject crInfo = crashBody.getJSONObject("cr");

            // The saved header goes through the Gson bean and back to text, so only fields that
            // SDKProtoHeaderBean declares reach the h object; unknown keys are dropped.
            String headerString = GsonHelper.getInstance().toJson(headerBean);
            crashBody.put("h",new JSONObject(headerString));
            JSONArray requestList  = new JSONArray();

            // Starts at 0, so an empty list sends an empty ci array and an emt of 0.
            long exitTime = 0;
            for (CrashLogBean crashInfo:csis){
                requestList.put(new JSONObject(GsonHelper.getInstance().toJson(crashInfo)));
                // Example: crash times 5000000 and 7000000 give 5000 and 7000 after the division,
                // so exitTime ends as 7000.
                exitTime = Math.max(exitTime, crashInfo.mCrashTime / 1000);
            }
            // crInfo is the same object that crashBody holds under cr, so replacing its entries
            // here changes the request without putting cr back.
            crInfo.put("ci",requestList);
            // The device and network state are read now; the app last exited with its newest
            // crash, whose time is kept in microseconds.
            crInfo.put("ds", new JSONObject(GsonHelper.getInstance().toJson(AgentImpl.getPersistenceManager().buildDeviceStateInfoBean())));
            // Device and network state are built when the upload is prepared, not taken from the
            // stored crashes.
            crInfo.put("nsi", new JSONObject(GsonHelper.getInstance().toJson(AgentImpl.getPersistenceManager().buildNetStateInfoBean())));
            crInfo.put("emt", exitTime);

            //上报崩溃请求
            String infostr = crashBody.toString();
            //异步发送请求
            CrashUploadThread crashUploadThread = new CrashUploadThread(this, infostr);
            // The thread is not joined, so the result shows only in the logs and in whether the
            // crash store gets cleared.
            crashUploadThread.start();
        }catch(Throwable e){
            logger.error("Upload crash info Exception: ", e);
        }
    }

    //提交config网络请求
    void postConfig(String crashBodyString) {
        // Runs on the CrashUploadThread and may call itself again through retryConfig. One upload
        // can therefore hold its thread for at most five ten-second waits, plus the network
        // timeouts of each attempt.
        URL url = null;
        URLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        boolean isHttp = true;
        String configUrlString = AgentConfig.getInstance().getConfigUrl();
        if (configUrlString.startsWith("http://")) {
            isHttp = true;
        } else {
            isHttp = false;
        }
        try {
            url = new URL(configUrlString);
            if(AgentConfig.getInstance().crashFlag.get()){
                logger.info("config url：" + configUrlString);
            }
            conn = url.openConnection();
            if (isHttp) {
                ((HttpURLConnection) conn).setRequestMethod("POST");
            } else {
                ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                ((HttpsURLConnection) conn).setRequestMethod("POST");
            }
            //处理gizp
            byte[] mContent = crashBodyString.getBytes();
            // With ping enabled the body is gzipped and both Br- encoding headers announce it.
            // Otherwise the raw bytes of the JSON text are sent, encoded with the platform default
            // charset.
            if (AgentConfig.getInstance().isPingEnabled()){
                mContent = ActivityHandler.gzipCompress(crashBodyString.getBytes());
                conn.setRequestProperty("Br-Accept-Encoding", "gzip");
                conn.setRequestProperty("Br-Content-Encoding", "gzip");
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Both timeouts are 10000 ms, so a stalled connect or read ends in an exception and
            // goes down the retry path.
            conn.setRequestProperty("Host", url.getHost());
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);

            conn.setRequestProperty("ProtoType", "json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if(AgentConfig.getInstance().crashFlag.get()){
                logger.warn("upload info：" + crashBodyString);
            }

            if (mContent != null) {
                os = conn.getOutputStream();
                os.write(mContent);
                os.flush();
            }
            int rspCode = 0;

            if (isHttp) {
                rspCode = ((HttpURLConnection) conn).getResponseCode();
            } else {
                rspCode = ((HttpsURLConnection) conn).getResponseCode();
            }
            // Only 2xx counts as success. 3xx, 4xx and 5xx replies all retry with the same body.
            if (rspCode >= 200 && rspCode < 300){
                //成功上报后，清掉这个crickets
                is = conn.getInputStream();
                // The response text is read only for the debug log below; its content does not
                // affect what happens next.
                String info = readResponse(conn, is);
                //删除crickets
                SharedPreferences sharedPreferences = context.getSharedPreferences("IxreZaCrashStore", Context.MODE_PRIVATE);
                // The store is cleared only after a 2xx status, so a failed upload leaves the
                // saved crashes in place for a later attempt.
                Editor editor = sharedPreferences.edit();
                // Clears every entry in the IxreZaCrashStore preferences, not only the crashes
                // just sent.
                editor.clear().apply();
                if(AgentConfig.getInstance().crashFlag.get()){
                    logger.warn("config success,and delete crashes catch. response code:" + info);
                }
            } else {
                if (AgentConfig.getInstance().crashFlag.get()) {
                    logger.error("service fail，retry config " + retryCount + " times. response code：" + rspCode);
                }
                retryConfig(crashBodyString);
            }
        } catch (Exception e) {
            //若config上报错误，隔一段时间，继续上传；
            logger.error("network fail，retry config " + retryCount + " times. throw the exception: ", e);
            retryConfig(crashBodyString);
        } finally {
            // retryConfig runs inside the try and catch, so this attempt's streams and connection
            // are closed only after every nested retry has returned. Close errors are swallowed so
            // they cannot replace the outcome.
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }

                if (conn != null) {
                    if (isHttp) {
                        ((HttpURLConnection) conn).disconnect();
                    } else {
                        ((HttpsURLConnection) conn).disconnect();
                    }
                }
            } catch (Exception e) {
                //不处理
            }
        }



    }
    /**
     * Sleeps ten seconds and posts again while fewer than five retries have been made on this
     * uploader. At five, or if the sleep is interrupted, the body is dropped. Example: a server
     * that keeps answering 500 receives the first attempt plus five retries, six POSTs in all.
     */
    private void retryConfig(String crashBodyString) {
        if (retryCount < 5) {
            retryCount += 1;
            try {
                Thread.sleep(10 * 1000);
                postConfig(crashBodyString);
            } catch (InterruptedException e) {

            }
        }

    }


    /**
     * Reads the whole stream into memory in 1024-byte chunks and returns it as text in the
     * platform default charset. Returns an empty string when either argument is null.
     */
    private String readResponse(URLConnection conn, InputStream is) {
        String configResponseString = "";
        if (conn != null && is != null) {
            //缓存响应的byte
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

            } catch (IOException e) {
                // A read error keeps the bytes read so far rather than failing the call.
                e.printStackTrace();
            }
            //获取响应的byte数组
            byte[] mRspContent = baos.toByteArray();
            if (mRspContent != null) {
                // Decompresses only when the server's Br-Content-Encoding header is exactly gzip.
                // If decompression throws, the undecoded bytes are returned as text.
                String isGzip = conn.getHeaderField("Br-Content-Encoding");
                if (isGzip != null && isGzip.equals("gzip")) {
                    try {
                        mRspContent = ActivityHandler.gzipDecompress(mRspContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("decompress gzip exeption:",e);
                    }
                }
            }
            configResponseString = new String(mRspContent);

        }
        return configResponseString;
    }

    /**
     * Set by the field initializer, which runs before the constructor body, so it is ready before
     * any postConfig. It keeps this uploader for logging.
     */
    private HostnameVerifier hostnameVerifier = new ConfigHostnameVerifier(this);

}
