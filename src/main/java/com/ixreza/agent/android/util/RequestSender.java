/*
 * Builds and sends the agent's upload and config requests through HttpClient2 and turns the JSON
 * responses into SDKResponseBean. buildHeader supplies the header for buildRequest, requestConfig
 * and requestConfigEx, and it resolves a server IP only for config requests. encodeRequest turns
 * an upload request into JSON, merges its udr.d entries with transformUdr and gzips the result,
 * while sendQueue drains a payload queue in order. checkConditions evaluates the rule sets that
 * requestConfigEx receives. The static helpers find the application context and the process name
 * through chains of reflection and fallbacks.
 */
package com.ixreza.agent.android.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.IxreZa;
import com.ixreza.agent.android.comm.transfer.ConfigRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKProtoHeaderBean;
import com.ixreza.agent.android.comm.transfer.SDKRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.comm.upload.UploadPayload;
import com.ixreza.eventstore.EventStore;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.core.AgentContext;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.security.CipherPayload;
import com.ixreza.security.HttpClient2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.Method;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {

    /**
     * Cached after the first non-null lookup in getAppContext and never reset.
     */
    private static Context appContext;
    private static Handler handler;

    private Logger logger = LogManager.getLogger();

    private AgentContext agent;


    /**
     * Tries the reflective ActivityThread.currentApplication first, then the context registered
     * with IxreZa; a null result is tried again on the next call.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            Object object = invokeStaticMethod("android.app.ActivityThread", "currentApplication", null, null);
            if (object != null) {
                Application application = (Application) object;
                appContext = application.getApplicationContext();
            }
            // Falls back to the context registered with IxreZa when reflection yields nothing;
            // the result may still be null.
            if (appContext == null) {
                appContext = IxreZa.getApplicationContext();
            }
        }
        return appContext;
    }

    /**
     * 当前进程名称
     */
    @SuppressLint("PrivateApi")
    public static String getProcessName() {
        // Tries four sources in order, moving on while the name is empty:
        // Application.getProcessName on API 28 and later, the reflective
        // ActivityThread.currentProcessName below that, /proc/<pid>/cmdline, and finally
        // ActivityThread.currentPackageName. Returns null if all of them fail.
        int pid = Process.myPid();
        String currentProcessName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentProcessName = Application.getProcessName();
        } else {
            Object object = invokeStaticMethod("android.app.ActivityThread", "currentProcessName", null, null);
            if (object != null) {
                currentProcessName = (String) object;
            }
        }
        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = readProcessName(pid);
        }
        if (TextUtils.isEmpty(currentProcessName)) {
            Object object = invokeStaticMethod("android.app.ActivityThread", "currentPackageName", null, null);
            if (object != null) {
                currentProcessName = (String) object;
            }
        }
        return currentProcessName;
    }

    /**
     * 读取当前进程名
     */
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            /*** 要读取的进程的cmdline文件的路径 ***/
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // file; trim removes leading and trailing NULs because it strips every char at or
            // below U+0020. An empty file gives null.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, which has been printed.
        return null;
    }

    /**
     * pareTyple and pareVaules are not used: only a declared no-argument method is looked up and
     * invoked with a null receiver, as a static method. Any failure is printed and yields null.
     */
    private static Object invokeStaticMethod(String class_name, String method_name, Class<?>[] pareTyple, Object[] pareVaules) {
        try {
            Class<?> class_type = Class.forName(class_name);
            //取得无参方法
            Method methods = class_type.getDeclaredMethod(method_name);
            return methods.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized lazy creation keeps one shared MainHandler for all callers.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new MainHandler();
        }
        return handler;
    }


    public RequestSender(AgentContext agent) {
        this.agent = agent;
    }

    /**
     * 构建request
     */
    public SDKRequestBean buildRequest() {
        // Wraps an upload-style header (device IP taken from the network as is) in a new
        // SDKRequestBean; the caller fills the remaining fields. Returns null only when
        // buildHeader does.
        com.ixreza.agent.android.comm.transfer.SDKRequestBean sdkRequestBean = null;
        SDKProtoHeaderBean buildHeader = buildHeader(false);
        if (buildHeader != null) {
            sdkRequestBean = new SDKRequestBean();
            sdkRequestBean.mSdkProtoHeader = buildHeader;
            // When the CrashSafeGuard/safeGuard preference is true, the header JSON is also stored
            // under CrashRequestHead/crashHead. Calling GsonHelper.getInstance here also creates
            // the Gson its static methods need.
            if (ActivityHandler.getBooleanPreference(agent.getEnvironment().getContext(), "CrashSafeGuard", "safeGuard")) {
                String requestHeadStr = GsonHelper.getInstance().toJson(buildHeader);
                ActivityHandler.putStringPreference(agent.getEnvironment().getContext(), "CrashRequestHead", "crashHead", requestHeadStr);
            }
        }
        return sdkRequestBean;
    }

    // 构造SDKProtoHeaderBean
    private SDKProtoHeaderBean buildHeader(boolean isGettingConfig) {
        // For config requests (isGettingConfig true), the network's IP address string must resolve
        // through ActivityHandler.fetchServerIp. An empty address, a result of -1 or any exception
        // returns null, and callers then send nothing. Uploads take getDeviceIp as is, so that
        // branch yields a header unless a later call throws.
        SDKProtoHeaderBean sdkProtoHeaderBean = new SDKProtoHeaderBean();
        sdkProtoHeaderBean.mApplicationToken = agent.getEnvironment().getConfig().getToken();
        if (isGettingConfig) {
            String host = agent.getNetwork().getIpAddress();
            if (host == null || host.length() == 0) {
                return null;
            } else {
                try {
                    long fetchip = ActivityHandler.fetchServerIp(host);
                    if (fetchip == -1) {
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            logger.info("deviceip error");
                        }
                        return null;
                    } else {
                        sdkProtoHeaderBean.mDeviceIp = fetchip;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            long deviceIp = agent.getNetwork().getDeviceIp();
            sdkProtoHeaderBean.mDeviceIp = deviceIp;
        }
        // device info
        sdkProtoHeaderBean.mDeviceInfo = agent.getEnvironment().getPersistence().buildDeviceInfoBean();
        sdkProtoHeaderBean.mSdkVersion = Agent.getAgentVersion();
        return sdkProtoHeaderBean;
    }


    /**
     * Sends payloads from the head of the queue one by one and removes each only after it gets a
     * response body. The first failure stops the loop and leaves that payload and the rest queued
     * for a later call. Only the last response is parsed. Null comes back for a null or empty
     * queue, for a run that ended on a failure (even if earlier payloads went out) and for any
     * Throwable.
     */
    public SDKResponseBean sendQueue(Queue<UploadPayload> list) {
        StringBuilder request = new StringBuilder();
        try {
            if (list == null || list.isEmpty()) {
                if (AgentConfig.getInstance().configLoaded.get()) {
                    logger.error("Error! No data can be sended! return null!");
                }
                return null;
            }

            String appendUrl = agent.getNetwork().getResultAddress();
            CipherPayload cipherPayload = null;
            byte[] postData = null;
            while (!list.isEmpty()) {
                UploadPayload uploadPayload = list.peek();

                if (AgentConfig.getInstance().configLoaded.get()) {
                    logger.info("Start send uploadRequestInfo...");
                }

                // The topic becomes a query key on the result address; for example, address "base"
                // and topic "t1" give "base?key=t1".
                String postUrl = "?key=" + uploadPayload.getTopic();
                postUrl = appendUrl + postUrl;

                cipherPayload = HttpClient2.getInstance().post(uploadPayload.getBody(), postUrl, uploadPayload.getUrl());

                postData = null;
                if (cipherPayload != null) {
                    postData = cipherPayload.payload;
                }
                if (postData != null) {
                    if (AgentConfig.getInstance().crashFlag.get()) {
                        logger.info("Send success, remove the last of this list");
                    }
                    // Removing the payload only after success means a failed one is retried first
                    // on the next call.
                    list.poll();
                } else {
                    if (AgentConfig.getInstance().crashFlag.get()) {
                        logger.info("Send failed, break!");

                    }
                    break;
                }
            }
            // postData holds the last attempt's body, so null here means the loop ended by break.
            if (postData == null) {
                return null;
            }
            String responseString = new String(postData);
            // Unmarshall the response
            SDKResponseBean response = (SDKResponseBean) AgentUtils.fromJson(responseString, SDKResponseBean.class);
            // The response text is kept so the catch block can attach it if a
            // GenericSignatureFormatError occurs.
            request.append(response != null ? response.toString() : "");

            if (AgentConfig.getInstance().crashFlag.get()) {
                String jsonReuqest = response.toString();
                logger.info("Response : \n" + AgentUtils.prettyPrintJson(jsonReuqest));
            } else {
                logger.info("Upload response ok");
            }
            return response;
        } catch (Throwable e) {
            // A crash event is stored only for a GenericSignatureFormatError with captured
            // response text; every Throwable is logged and the method returns null.
            if (e instanceof GenericSignatureFormatError) {
                if (!TextUtils.isEmpty(request)) {
                    String error = "response.toString()\n" + request;
                    EventStore.saveCrash("GenericSignatureFormatError", "responseString", error);
                }
            }
            logger.error("WiseAPMSDK-Sender", e);
        }
        return null;
    }

    /**
     * Builds a header with isGettingConfig, attaches configRequestBean, serializes with
     * AgentUtils.toJsonBytes, gzips when AgentConfig enables it and posts to the configured config
     * URL. Returns null when the header can't be built, serialization fails, no body comes back,
     * or posting or parsing throws.
     */
    public SDKResponseBean requestConfig(ConfigRequestBean configRequestBean, boolean isGettingConfig) {
        SDKResponseBean config = null;
        byte[] byteData = null;
        SDKRequestBean configRequest = new SDKRequestBean();
        SDKProtoHeaderBean protoHeaderBean = buildHeader(isGettingConfig);
        if (protoHeaderBean != null) {
            configRequest.mSdkProtoHeader = protoHeaderBean;
            logger.info("Config request ...\n" + AgentConfig.getInstance().toString());
            configRequest.mConfigRequest = configRequestBean;
            try {
                byteData = AgentUtils.toJsonBytes(configRequest);
            } catch (Throwable error) {
                error.printStackTrace();
            }
            if (AgentConfig.getInstance().crashFlag.get()) {
                logger.info("Config data : \n" + AgentUtils.prettyPrintJson(configRequest.toString()));
            }
            // A serialization failure leaves byteData null, so no request is sent.
            if (byteData != null) {
                try {
                    byte[] postData = AgentConfig.getInstance().isGzipEnabled() ? ActivityHandler.gzipCompress(byteData) : byteData;
                    postData = postData(postData, agent.getEnvironment().getConfig().getConfigUrl());
                    if (postData != null) {
                        SDKResponseBean response = (SDKResponseBean) AgentUtils.fromJson(new String(postData), SDKResponseBean.class);
                        if (AgentConfig.getInstance().crashFlag.get()) {
                            logger.info("Response : \n" + AgentUtils.prettyPrintJson(response.toString()));
                        } else {
                            logger.info("Config response ok");
                        }
                        config = response;
                    }
                } catch (Throwable exception) {
                    logger.info("Server's configResponse appears:" + exception.toString());
                }
            }
        }
        return config;
    }

    /**
     * Posts a config request with an upload-style header to the config URL plus "_ex". Returns
     * true as soon as one rule set in the response matches this device, and false when none match
     * or on any parse or network exception.
     */
    public boolean requestConfigEx(ConfigRequestBean configRequestBean) {
        boolean flag = false;
        byte[] byteData = null;
        SDKRequestBean configRequest = new SDKRequestBean();
        SDKProtoHeaderBean protoHeaderBean = buildHeader(false);
        if (protoHeaderBean != null) {
            configRequest.mSdkProtoHeader = protoHeaderBean;
            logger.info("SDK Config ex request ...\n" + AgentConfig.getInstance().toString());
            configRequest.mConfigRequest = configRequestBean;
            try {
                byteData = AgentUtils.toJsonBytes(configRequest);
            } catch (Throwable error) {
                logger.info("objectToByte error:" + error.toString());
            }

            if (byteData != null) {
                try {
                    byte[] postData = AgentConfig.getInstance().isGzipEnabled() ? ActivityHandler.gzipCompress(byteData) : byteData;
                    String requestUrl = agent.getEnvironment().getConfig().getConfigUrl() + "_ex";
                    postData = postData(postData, requestUrl);
                    if (postData != null) {
                        String responseJson = new String(postData);
                        if (requestUrl.endsWith("_ex")) {
                            logger.info("request url : " + requestUrl);
                            logger.info("responseJson : " + responseJson);
                            // The expected shape is an object whose "ld" holds a list of lists of
                            // rule entries. Each level is read with getString and parsed again, so
                            // nested levels may arrive as JSON text. Entries whose type is "200"
                            // carry in "value" the condition array that checkConditions evaluates.
                            JSONObject jsonObject = new JSONObject(responseJson);
                            String ld = jsonObject.getString("ld");
                            JSONArray jsonArray = new JSONArray(ld);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray childJsonArray = new JSONArray(jsonArray.getString(i));
                                for (int j = 0; j < childJsonArray.length(); j++) {
                                    JSONObject childJsonObject = new JSONObject(childJsonArray.getString(j));
                                    if ("200".equals(childJsonObject.getString("type"))) {
                                        logger.info("object : " + childJsonObject.toString());
                                        String value = childJsonObject.getString("value");
                                        boolean result = checkConditions(value);
                                        logger.info("object : result : " + result);
                                        if (result) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    logger.info("Server's sdkconfigexResponse appears:" + exception.toString());
                }
            }
        }
        return flag;
    }

    /**
     * Returns the response body from HttpClient2, passing null as the third argument, or null when
     * no CipherPayload comes back.
     */
    private static byte[] postData(byte[] data, String requestUrl) {
        byte[] postData = null;
        CipherPayload cipherPayload = HttpClient2.getInstance().post(data, requestUrl, null);
        if (cipherPayload != null) {
            postData = cipherPayload.payload;
        }
        return postData;
    }

    /**
     * 压缩消息体
     */
    public byte[] encodeRequest(SDKRequestBean request) {
        // The steps are Gson JSON, then ActivityHandler.convertUploadData, then transformUdr to
        // merge the udr.d entries, then gzip. A request whose toString reaches 10,000,000
        // characters is not encoded and null is returned. Null also comes back on OutOfMemoryError
        // or any exception, and a null from transformUdr ends here in the caught exception.
        byte[] byteData = null;
        try {
            logger.info("Upload request ...");
            if (request == null || request.toString().length() < 10000000) {
                String uploadData = GsonHelper.getInstance().toJson(request);
                String parseUpload = ActivityHandler.convertUploadData(uploadData);
                parseUpload = transformUdr(parseUpload);
                if (AgentConfig.getInstance().crashFlag.get()) {
                    logger.info("Upload data : \n" + AgentUtils.prettyPrintJson(request.toString()));
                    logger.info("parsed upload data : \n" + AgentUtils.prettyPrintJson(parseUpload));
                }
                byteData = ActivityHandler.gzipCompress(parseUpload.getBytes());
                if (AgentConfig.getInstance().crashFlag.get()) {
                    // For example, 5,120 bytes logs as "5120B(5KB)"; the integer division turns
                    // 5,000 bytes into 4KB.
                    logger.info("After compress, size : " + byteData.length + "B(" + (byteData.length / 1024) + "KB)");
                }
            }
        } catch (OutOfMemoryError error) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return byteData;
    }

    /**
     * Every condition object must pass (logical AND), and an empty array returns true. Names,
     * operators and values are lower-cased, so "osVersion" matches "osversion". Unknown names
     * pass, and so do operators other than =, > and <. Any exception, such as a missing key or a
     * null device value, returns false.
     */
    private static boolean checkConditions(String data) {
        boolean flag = false;
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject model = jsonArray.getJSONObject(i);
                String name = model.getString("name").toLowerCase();
                String operator = model.getString("operator").toLowerCase();
                String operatorValue = model.getString("operatorValue").toLowerCase();
                if (name.equals("osversion")) {
                    // For "=", the SDK level is compared as text, so SDK 30 passes "=" with "30".
                    // For > and <, the check passes only when compareVersions returns exactly 1 or
                    // -1.
                    String version = String.valueOf(Build.VERSION.SDK_INT);
                    if (operator.equals("=")) {
                        if (!version.equals(operatorValue)) {
                            return flag;
                        }
                    } else if (operator.equals(">")) {
                        if (AgentUtils.compareVersions(version, operatorValue) != 1) {
                            return flag;
                        }
                    } else if (operator.equals("<")) {
                        if (AgentUtils.compareVersions(version, operatorValue) != -1) {
                            return flag;
                        }
                    }
                }
                if (name.equals("sdkversion")) {
                    // Checked against the fixed string "3.11.6" under the same operator rules as
                    // osversion.
                    String version = "3.11.6";
                    if (operator.equals("=")) {
                        if (!version.equals(operatorValue)) {
                            return flag;
                        }
                    } else if (operator.equals(">")) {
                        if (AgentUtils.compareVersions(version, operatorValue) != 1) {
                            return flag;
                        }
                    } else if (operator.equals("<")) {
                        if (AgentUtils.compareVersions(version, operatorValue) != -1) {
                            return flag;
                        }
                    }
                }
                if (name.equals("appid")) {
                    // The app id must match the lower-cased token exactly.
                    String agentToken = AgentConfig.getInstance().getToken().toLowerCase();
                    if (!agentToken.equals(operatorValue)) {
                        return flag;
                    }
                }
                if (name.equals("deviceid")) {
                    // Device id, CPU ABI and brand use substring containment, so one operatorValue
                    // can list several accepted values; for example, "brand-a,brand-b" accepts
                    // brand-b.
                    String deviceID = AgentImpl.getPersistenceManager().getImeiOrMeid().toLowerCase();
                    if (!operatorValue.contains(deviceID)) {
                        return flag;
                    }
                }
                if (name.equals("cputype")) {
                    String cpuType = AgentImpl.getPersistenceManager().getDeviceInfo().getCpuAbi().toLowerCase();
                    if (!operatorValue.contains(cpuType)) {
                        return flag;
                    }
                }
                if (name.equals("brand")) {
                    String brand = Build.BRAND.toLowerCase();
                    if (!operatorValue.contains(brand)) {
                        return flag;
                    }
                }
            }
            // Reached only when no condition returned early.
            flag = true;
        } catch (JSONException exception) {
        } catch (Throwable throwable) {
        }
        return flag;
    }

    /**
     * Folds every entry of udr.d into one entry and returns the whole document as text. Returns
     * null if anything outside the guarded reads throws, such as reading udr, its d array, or an
     * entry's cmt, mt or si. List fields are joined across entries. cmt, mt and si come from the
     * last entry, and ci from the last entry whose read succeeds.
     */
    public static String transformUdr(String json) {
        try {
            com.ixreza.json.JSONObject jsonObject = new com.ixreza.json.JSONObject(json);
            com.ixreza.json.JSONObject udrObject = jsonObject.getJSONObject("udr");
            com.ixreza.json.JSONArray dArray = udrObject.getJSONArray("d");
            int dSize = dArray.length();
            com.ixreza.json.JSONArray newDArray = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONObject dObject = new com.ixreza.json.JSONObject();
            com.ixreza.json.JSONArray wc = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ar = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray wr = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray wi = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray we = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray dci = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray i = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray dl = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray nr = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray s = new com.ixreza.json.JSONArray();
            long cmt = 0;
            long mt = 0;
            com.ixreza.json.JSONObject ci = null;
            String si = "";
            com.ixreza.json.JSONArray aar = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ti = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ls = null;
            com.ixreza.json.JSONArray vc = null;
            // ls and vc exist only when CustomerFlags.skipLsVc is false; otherwise they are
            // neither filled nor written.
            if (!CustomerFlags.skipLsVc) {
                ls = new com.ixreza.json.JSONArray();
                vc = new com.ixreza.json.JSONArray();
            }
            com.ixreza.json.JSONArray aet = new com.ixreza.json.JSONArray();
            for (int j = 0; j < dSize; j++) {
                com.ixreza.json.JSONObject jobj = dArray.getJSONObject(j);
                // wc, dci, dl, s, aar and ti copy object elements. ar, i and aet collect one
                // object per entry. wr, wi, we, ls and vc copy row arrays and keep row 0 only from
                // the first entry; for example, wr [[h],[a]] followed by [[h],[b]] merges to
                // [[h],[a],[b]].
                appendArray(jobj, wc, "wc");
                appendObject(jobj, ar, "ar");
                appendArray(jobj, wr, "wr", j);
                appendArray(jobj, wi, "wi", j);
                appendArray(jobj, we, "we", j);
                appendArray(jobj, dci, "dci");
                appendObject(jobj, i, "i");
                appendArray(jobj, dl, "dl");
                // nr keeps every row of entry 0. Later entries drop row 0 and any row whose first
                // element is an empty string. A read failure ends nr collection for that entry
                // only.
                try {
                    com.ixreza.json.JSONArray narr = jobj.getJSONArray("nr");
                    for (int k = 0; k < narr.length(); k++) {
                        com.ixreza.json.JSONArray nobj = narr.getJSONArray(k);
                        if (j == 0) {
                            nr.put(nobj);
                        } else {
                            if (k == 0) continue;
                            if (nobj.getString(0) != null && nobj.getString(0) != "" && nobj.getString(0).length() > 0) {
                                nr.put(nobj);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                appendArray(jobj, s, "s");
                appendArray(jobj, aar, "aar");
                appendArray(jobj, ti, "ti");
                if (!CustomerFlags.skipLsVc) {
                    appendArray(jobj, ls, "ls", j);
                    appendArray(jobj, vc, "vc", j);
                }
                appendObject(jobj, aet, "aet");
                // These are overwritten on each pass, so the last entry wins.
                cmt = jobj.getLong("cmt");
                mt = jobj.getLong("mt");
                si = jobj.getString("si");
                try{
                    ci = jobj.getJSONObject("ci");
                }catch (Exception e){

                }
            }
            dObject.put("cmt", cmt);
            dObject.put("wc", wc);
            dObject.put("ar", ar);
            dObject.put("wr", wr);
            dObject.put("wi", wi);
            dObject.put("we", we);
            dObject.put("dci", dci);
            dObject.put("i", i);
            dObject.put("dl", dl);
            dObject.put("nr", nr);
            dObject.put("s", s);
            dObject.put("si", si);
            dObject.put("ci", ci);
            dObject.put("aar", aar);
            dObject.put("mt", mt);
            // Only the first collected aet object is kept, or an empty string when no entry had
            // one.
            dObject.put("aet", aet.length() > 0 ? aet.get(0) : "");
            if (!CustomerFlags.skipLsVc) {
                dObject.put("ls", ls);
                dObject.put("vc", vc);
            }
            dObject.put("ti", ti);
            // The d array is replaced by a one-element array holding the merged entry, and udr is
            // put back on the root.
            udrObject.remove("d");
            newDArray.put(dObject);
            udrObject.put("d", newDArray);
            jsonObject.remove("udr");
            jsonObject.put("udr", udrObject);
            return jsonObject.toString();
        } catch (Exception exception) {
        }
        return null;
    }


    /**
     * Copies the object elements of jobj[property] onto destArray. A missing property adds
     * nothing, and if reading an element throws, copying stops with the earlier ones kept.
     */
    private static void appendArray(com.ixreza.json.JSONObject jobj, com.ixreza.json.JSONArray destArray, String property) {
        try {
            com.ixreza.json.JSONArray dataArray = jobj.getJSONArray(property);
            for (int l = 0; l < dataArray.length(); l++) {
                com.ixreza.json.JSONObject obj = dataArray.getJSONObject(l);
                destArray.put(obj);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Adds jobj[property] as one element; nothing is added when reading it throws.
     */
    private static void appendObject(com.ixreza.json.JSONObject jobj, com.ixreza.json.JSONArray destArray, String property) {
        try {
            com.ixreza.json.JSONObject obj = jobj.getJSONObject(property);
            destArray.put(obj);
        } catch (Exception exception) {

        }
    }

    /**
     * Works like the object version but for row arrays; when index is above 0, row 0 is skipped,
     * so only the first entry contributes it.
     */
    private static void appendArray(com.ixreza.json.JSONObject jobj, com.ixreza.json.JSONArray destArray, String property, int index) {
        try {
            com.ixreza.json.JSONArray dataArray = jobj.getJSONArray(property);
            for (int l = 0; l < dataArray.length(); l++) {
                com.ixreza.json.JSONArray obj = dataArray.getJSONArray(l);
                if (index == 0) {
                    destArray.put(obj);
                } else {
                    if (l == 0) continue;
                    destArray.put(obj);
                }
            }
        } catch (Exception exception) {

        }
    }

}
