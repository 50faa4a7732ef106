/*
 * Runs on the ConfigStore looper and handles the agent's message codes. 0 runs startup, 1 waits
 * for the network then requests config once per day, 2 and 3 upload, 4 resumes config after a
 * pause, 8 clears queued uploads, and 10 stops the agent. Message 1 re-posts itself after a config
 * request. When owner.shutdown is set, it starts crash-log upload, schedules the periodic upload
 * 3, and replays the exit_upload file in batches of 50 lines. All state is read through the owning
 * ConfigStore and its agent.
 */
package com.ixreza.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.comm.SdkComm;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.upload.CrashLogUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ConfigThread 消息处理
 */
final class ConfigHandler extends Handler {
    private ConfigStore owner;

    ConfigHandler(ConfigStore configStore, Looper looper) {
        super(looper);
        owner = configStore;
    }

    @Override
    public final void handleMessage(Message inputMessage) {
        // Each case returns, so only one action runs per message.
        switch (inputMessage.what) {
            case 0:
                owner.agent.runStartup();
                return;
            case 1:
                // Blocks this thread for up to an hour waiting for the network. On timeout it
                // posts stop (10) and returns.
                boolean waitUntil = waitUntilReady();
                if (!waitUntil) {
                    sendEmptyMessage(10);
                }
                if (owner.agent.isStopped() || !waitUntil) {
                    return;
                }
                Calendar instance = Calendar.getInstance();
                Calendar calendar = Calendar.getInstance();
                // Example: a stored time of Dec 31 against a current date of Jan 1 differs in
                // YEAR, so a request is needed. Two times on the same day match in both fields, so
                // none is needed. A missing timestamp (-1) always needs one.
                long time = ActivityHandler.getLongPreference(RequestSender.getAppContext(), "SdkConfig", "TimeStamp");
                boolean need = false;
                // 每天首次才重新请求配置
                if (time != -1) {
                    calendar.setTimeInMillis(time);
                    if (instance.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        if (instance.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
                            need = true;
                        } else {
                            need = false;
                        }
                    } else {
                        need = true;
                    }
                } else {
                    need = true;
                }
                if (need || owner.shutdown) {
                    if (!owner.shutdown) {
                        owner.updateRunState(true);

                        // The timestamp is saved only when the request succeeds. Either way
                        // message 1 is posted again, and after a success the same-day check then
                        // skips a second request.
                        if (owner.agent.getSdkComm().requestConfig()) {
                            ActivityHandler.putLongPreference(RequestSender.getAppContext(),
                                    "SdkConfig", "TimeStamp", System.currentTimeMillis());
                            sendEmptyMessage(1);
                        } else {
                            sendEmptyMessage(1);
                            return;
                        }

                    } else {
                        SdkComm sdkComm = owner.agent.getSdkComm();
                        // Uploading proceeds only when config status is non-negative, config is
                        // ready and upload is enabled. Otherwise the agent is stopped through
                        // message 10.
                        if (sdkComm.getConfigStatus() >= 0 && sdkComm.isConfigReady() && sdkComm.isUploadEnabled()) {
                            if (CrashLogUploader.hasCustomLogPath()) {
                                CrashLogUploader.uploadPendingLogs();
                                String url = owner.agent.getSdkComm().getTransport().getConfigResponse().getCrashLogUrl();
                                if (TextUtils.isEmpty(url)) {
                                    owner.logger.error("upload crashlog url is null");
                                }
                                // The URL is stored and passed to startUpload even when empty. In
                                // that case only an error is logged.
                                AgentConfig.getInstance().setLogFileUploadUrl(url);
                                CrashLogUploader.startUpload(url);
                            }
                            // The first periodic upload runs 5000 ms later. After that
                            // uploadWithTrace reschedules it.
                            sendEmptyMessageDelayed(3, 5000);
                            try {
                                if (owner.active) {
                                    uploadLastTimeLog(owner.agent.getContext(), "exit_upload");
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                owner.logger.error("upload last time exception: ", e);
                                return;
                            }
                        }
                        sendEmptyMessage(10);
                        return;
                    }
                }
                return;
            case 2:
                // Records the time of the last type-2 upload, which message 4 compares against.
                owner.lastRunTime = SystemClock.uptimeMillis();
                uploadWithTrace(2);
                return;
            case 3:
                // While uploads must be delayed, pending type-3 messages are replaced by one that
                // runs after the SDK's upload interval.
                if (!ActivityListeners.shouldDelayUpload()) {
                    uploadWithTrace(3);
                    return;
                }
                removeMessages(3);
                sendEmptyMessageDelayed(3,
                        owner.agent.getSdkComm().getUploadInterval());
                return;
            case 4:
                // Example: if 31000 ms have passed since the last type-2 upload, config is
                // requested again through message 1, provided SdkComm says it is needed. After
                // 20000 ms the stored config response and result are replayed instead.
                if (SystemClock.uptimeMillis() - owner.lastRunTime > 30000) {
                    if (!SdkComm.isConfigNeeded(owner.agent.getContext())) {
                        owner.logger.info("IxreZa not need sendConfig,stop");
                        AgentConfig.sink.info("IxreZa not need sendConfig,stop");
                        return;
                    }
                    owner.logger.info("CONFIG_MSG_COMMON");
                    AgentConfig.sink.notice("MSG_CONFIG_COMMON");
                    AgentConfig.getInstance().setLaunchUptime(SystemClock.uptimeMillis());
                    AgentConfig.getInstance().setLaunchElapsed(SystemClock.elapsedRealtime());
                    sendEmptyMessage(1);
                    return;
                }
                owner.logger.info("Less than 30000ms, recover response state");
                owner.agent.getSdkComm().getTransport().getConfigResponse().reapplyResponse();
                owner.agent.getSdkComm().getDataStore().getResultHandler().resendResponse();
                AgentConfig.sink.notice("Less than 30000ms, recover response state");
                return;
            case 8:
                removeMessages(8);
                owner.agent.getSdkComm().getDataStore().clearUploadRequests();
                return;
            case 10:
                owner.agent.stop();
                return;
            default:
        }
    }

    /**
     * Drops queued copies of the same message, then uploads only when the data store wants a
     * trace. Callers pass only 2 or 3, so the upload type equals msgType. Only type 3 reschedules
     * itself at the SDK's upload interval, so periodic uploading stops the first time shouldTrace
     * is false.
     */
    private void uploadWithTrace(int msgType) {
        removeMessages(msgType);
        SdkComm sdkComm = owner.agent.getSdkComm();
        owner.logger.info("handle upload msg:" + msgType + ",upload need trace:" + sdkComm.getDataStore().shouldTrace());
        if (sdkComm.getDataStore().shouldTrace()) {
            int i = 0;
            if (msgType == 3) {
                i = 3;
            } else if (msgType == 2) {
                i = 2;
            }
            sdkComm.uploadData(i);
            if (msgType == 3) {
                sendEmptyMessageDelayed(3, sdkComm.getUploadInterval());
            }
        }
    }

    private void uploadLastTimeLog(Context context, String str) {
        String str2 = context.getFilesDir().getAbsolutePath() + "/" + str;
        if (new File(str2).exists()) {
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(str);
                inputStreamReader = new InputStreamReader(fileInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                int i = 0;
                List<String> arrayList = new ArrayList<>();
                boolean uploaded = false;
                String readLine = bufferedReader.readLine();
                // 每 50 行上传一批
                while (readLine != null) {
                    i++;
                    arrayList.add(readLine);
                    if (i % 50 == 0 && arrayList.size() > 0) {
                        int responseCode = uploadLogList(arrayList);
                        if (responseCode == 19 || responseCode == 80) {
                            uploaded = true;
                        }
                        arrayList.clear();
                        i = 0;
                    }
                    readLine = bufferedReader.readLine();
                }
                // Only the final partial batch also clears the pending flag through
                // ConfigStore.clearUploadPending.
                if (arrayList.size() > 0) {
                    int responseCode = uploadLogList(arrayList);
                    if (responseCode == 19 || responseCode == 80) {
                        AgentUtils.deleteFile(owner.agent.getContext(), "exit_upload");
                        ConfigStore.clearUploadPending(owner, false);
                        owner.logger.info("Upload success , delete the last time upload info! ");
                        arrayList.clear();
                    }
                }
                if (uploaded) {
                    AgentUtils.deleteFile(owner.agent.getContext(), "exit_upload");
                }
            } catch (Exception e) {
                // 读取失败时只关闭流
            } finally {
                AgentUtils.closeAll(fileInputStream, inputStreamReader, bufferedReader);
            }
        }
    }

    /**
     * Parses every line into one queue and sends the queue in a single call. It returns the server
     * response code, or -1 for an empty list or any failure.
     */
    private int uploadLogList(List<String> list) {
        if (list.size() > 0) {
            try {
                owner.agent.getSdkComm().getTransport().getConfigResponse();
                Queue concurrentLinkedQueue = new ConcurrentLinkedQueue();
                for (String line : list) {
                    owner.logger.warn("The last config failed upload info：" + line);
                    GsonHelper.getInstance();
                    concurrentLinkedQueue.addAll((Queue) GsonHelper.fromJsonType(line, new UploadQueueTypeToken(this).getType()));
                }
                SDKResponseBean response = owner.agent.getSdkComm().getTransport().getUploader().sendQueue(concurrentLinkedQueue);
                owner.logger.info("Last time upload result Response : \n" + AgentUtils.prettyPrintJson(response.toString()));
                return response.mUploadDataResponse.mResponseCode;
            } catch (Throwable e) {
                owner.logger.error("upload last time Exception: ", e);
            }
        }
        return -1;
    }

    /**
     * Polls network availability every 10000 ms. Returns true once the network is up or the agent
     * has stopped, and false after 3600000 ms (one hour) or on an interrupt or other exception.
     */
    private boolean waitUntilReady() {
        boolean ready = false;
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            while (!owner.agent.isStopped() && !owner.agent.getPersistence().isNetAvailable2()) {
                if (SystemClock.elapsedRealtime() - elapsedRealtime > 3600000) {
                    return ready;
                }
                Thread.sleep(10000);
            }
            return true;
        } catch (Exception e) {
            owner.logger.error("ConfigThread", e);
            return ready;
        }
    }
}
