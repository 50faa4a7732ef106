/*
 * Builds monitoring snapshots, groups them into upload requests, encodes those requests into a
 * bounded payload queue and sends that queue through the agent's uploader. Snapshots are queued
 * ahead by addNewUploadData or addCrashUploadData, or built when an upload runs. uploadByType
 * drains the snapshot queue. executeUpload sets batching flags for the upload type.
 * adjustInteractResult trims each snapshot's interaction trace, and sendUploadRequests merges the
 * requests into uploadRequestQueue and transmits them. The payload queue is a field, so payloads
 * left in it when the network is down stay there for a later call. The exit flags and
 * pendingMethodInfos carry state from one call to the next.
 */
package com.ixreza.agent.android.comm.upload;

import android.os.SystemClock;

import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.comm.data.AppElapsedTimeBean;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedCrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedLogBean;
import com.ixreza.agent.android.comm.data.InteractResultBean;
import com.ixreza.agent.android.comm.data.MemoryCpuInfoBean;
import com.ixreza.agent.android.comm.data.MethodInfoBean;
import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.comm.data.ThirdContentBean;
import com.ixreza.agent.android.comm.data.ThirdInfoBean;
import com.ixreza.agent.android.comm.data.ThreadInfoBean;
import com.ixreza.agent.android.comm.data.WebviewCrashBean;
import com.ixreza.agent.android.comm.transfer.SDKRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.comm.transfer.UploadDataBean;
import com.ixreza.agent.android.comm.transfer.UploadDataRequestBean;
import com.ixreza.agent.android.net.backup.NetBackupWriter;
import com.ixreza.agent.android.util.CustomerFlags;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.agent.android.webview.IxreZaJavaScriptBridge;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.crash.CrashStore;
import com.ixreza.crash.CrashModule;
import com.ixreza.eventstore.EventStore;
import com.ixreza.flutter.FlutterBridge;
import com.ixreza.interact.InteractCollector;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.core.AgentContext;
import com.ixreza.core.ConfigResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The two snapshot builders are synchronized on the instance, so they never run at the same time
 * as each other.
 */
public final class UploadExecutor {

    // Set when the exit upload starts
    private static boolean isExiting = false;
    private Logger logger = LogManager.getLogger();
    private AgentImpl agentImpl;
    /**
     * Can be null: shouldTrace treats null as trace-on, and the crash upload path creates a new
     * context when it finds null.
     */
    private AgentContext configExecutor;
    /**
     * Parses server responses; its need-trace flag and response code drive isUploadEnabled,
     * shouldTrace, isUploadReady and the return value of sendUploadRequests.
     */
    private UploadResponseHandler resultHandler;
    /**
     * Set true in the constructor and copied into every request; when false, prepareUploadDatas
     * strips custom event and activity results from each snapshot.
     */
    private boolean actionResultEnabled = false;

    /**
     * Snapshots queued by addNewUploadData and addCrashUploadData; uploadByType either drains them
     * into a batch or discards them when uploads are disabled.
     */
    private Queue<UploadDataBean> uploadDataQueue;
    /**
     * Encoded payloads waiting to be sent. Eviction keeps it at no more than ten entries and
     * within the configured buffer size in KB; entries stay when a call returns before sending.
     */
    private Queue<UploadPayload> uploadRequestQueue = new ConcurrentLinkedQueue<>();
    /**
     * Running total in whole KB, each payload length divided by 1024 with integer division, so a
     * 1500-byte payload adds 1 and a 900-byte payload adds 0; eviction subtracts the same amount.
     */
    private int uploadRequestQueueSizeKb = 0;

    /**
     * Matched against the last slash-separated segment of a method record's name, such as onResume
     * in MainActivity/onResume.
     */
    private List<String> viewLifecycleMethods = Arrays.asList("onCreate",
            "onCreateView", "onStart", "onResume");
    // Process delayed view lifecycle method information
    private List<MethodInfoBean> pendingMethodInfos = Collections.synchronizedList(new ArrayList<MethodInfoBean>());
    /**
     * Built from the token and device identifier the first time a payload is encoded, then reused
     * for every later payload.
     */
    private String uploadKey = null;
    /**
     * Set by the first exit upload so that a repeat exit request on this instance returns -1
     * instead of running again.
     */
    private volatile boolean exitUploading = false;

    /**
     * Creates the response handler with this instance as owner and fresh empty queues, replacing
     * the request queue made by the field initializer.
     */
    public UploadExecutor(AgentImpl agentImpl, AgentContext configExecutor) {
        this.agentImpl = agentImpl;
        this.configExecutor = configExecutor;
        resultHandler = new UploadResponseHandler(this);
        uploadDataQueue = new ConcurrentLinkedQueue<>();
        actionResultEnabled = true;
        uploadRequestQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 判断是否上传
     * 1.崩溃后安全模式,进行上传
     * 2.网络是否可用,服务端返回是否执行数据上传,是否需要性能监控
     */
    public final boolean isUploadEnabled() {
        // Any one of three conditions allows upload: the crash safe-guard preference is set, the
        // last server response asked for tracing, or the loaded config asks for tracing. Because
        // they are ORed, a stored safe-guard flag enables upload before any response or config
        // arrives.
        return ActivityHandler.getBooleanPreference(agentImpl.getContext(), "CrashSafeGuard", "safeGuard")
                || (resultHandler.isReceived() && resultHandler.getNeedTrace())
                || (configExecutor.isConfigReady() && configExecutor.isNeedTrace());
    }

    /**
     * 是否需要数据采集
     */
    public final boolean shouldTrace() {
        // With no config context the result is trace-on; otherwise both the config flag and the
        // response handler's flag must be true, and any other combination logs a warning and
        // returns false.
        if (configExecutor == null) {
            logger.info("Network is not available, mConfigExecutor == null");
            return true;
        } else if (configExecutor.isNeedTrace()
                && resultHandler != null
                && resultHandler.getNeedTrace()) {
            return true;
        } else {
            logger.warn("No need to trace from Config or Upload");
        }
        return false;
    }

    /**
     * 启动上传数据
     */
    public final int uploadByType(int type) {
        // With reporting switched off, -1 is returned and the snapshot queue is left as it is, so
        // queued snapshots wait for a later call.
        AgentConfig config = AgentConfig.getInstance();
        if (!config.isReportingEnabled()) {
            return -1;
        }
        // When uploads are not enabled, queued snapshots are thrown away rather than kept, under
        // the same monitor that drainUploadDatas uses.
        if (!isUploadEnabled()) {
            logger.warn("Timer, clear saved datas and return");
            synchronized (uploadDataQueue) {
                while (!uploadDataQueue.isEmpty()) {
                    uploadDataQueue.poll();
                }
            }
            return -1;
        }

        logger.info("****************************************timer uploading****************************************");
        // Takes every queued snapshot into a new mutable list; executeUpload later appends the
        // current snapshot to it.
        List<UploadDataBean> uploadDataBeans = drainUploadDatas();
        try {
            // Clears the web bridge's page key list under the list's own lock; any exception from
            // reaching the bridge is swallowed so the upload goes on.
            synchronized (IxreZaJavaScriptBridge.getInstance().mPageKeyList) {
                IxreZaJavaScriptBridge.getInstance().mPageKeyList.clear();
            }
        } catch (Exception e) {
        }

        // makeMore data for test
        if (DataMakerTest.getInstance().needMakeData()
                && !uploadDataBeans.isEmpty()) {
            // Test mode appends the last drained snapshot the configured number of times, as the
            // same object rather than copies; three snapshots with a count of 2 give a batch of
            // five.
            int dataCount = DataMakerTest.getInstance().getRepeatCount();
            logger.info("uploading make test data size:" + dataCount);
            UploadDataBean lastUploadDataBean = uploadDataBeans.get(uploadDataBeans.size() - 1);
            for (int i = 0; i < dataCount; i++) {
                uploadDataBeans.add(lastUploadDataBean);
            }
            DataMakerTest.getInstance().resetRepeatCount();
        }

        // Returns the server response code from the send, or -1 from any early return on the way.
        return executeUpload(uploadDataBeans, type);
    }

    /**
     * Drops every encoded payload waiting to be sent, polling under the queue's monitor.
     */
    public final void clearUploadRequests() {
        synchronized (uploadRequestQueue) {
            while (!uploadRequestQueue.isEmpty()) {
                uploadRequestQueue.poll();
            }
        }
    }

    /**
     * 执行数据上传
     * 1.上传基础数据
     * 2.上传堆栈信息数据
     */
    private int executeUpload(List<UploadDataBean> dataToUpload, int uploadType) {
        // A non-empty drained list selects batch mode: one request holding all queued snapshots
        // plus a fresh one. An empty list leads to a single-snapshot request instead.
        boolean isOnceMore = dataToUpload.size() > 0;
        boolean syncCommand = false;
        boolean appForeground = false;
        // Only type 1 leaves this true, so an exit upload with queued data sends both the batch
        // and a separate request with another fresh snapshot.
        boolean needUploadOnceMore = true;
        boolean needCheckNetState = false;
        boolean needAddLastQuit = false;
        List<UploadDataRequestBean> uploadRequestBeanList = new ArrayList<>();
        // Types are logged as exit (1), background (2), timer (3), immediate (4) and crash (5);
        // any other value takes the default flags.
        switch (uploadType) {

            case 1:
                AgentConfig.sink.debug("UPLOAD_TYPE_EXIT");
                logger.info("UPLOAD_TYPE_EXIT");
                // A second exit upload on this instance returns -1 here before building anything.
                if (exitUploading) {
                    return -1;
                }
                exitUploading = true;
                // The static flag makes sendUploadRequests write the pending payload queue to the
                // exit_upload file before sending, and delete it after certain response codes.
                isExiting = true;
                syncCommand = true;
                appForeground = true;
                break;

            case 2:
                AgentConfig.sink.debug("UPLOAD_TYPE_BACKGROUND");
                logger.info("UPLOAD_TYPE_BACKGROUND");
                // Background uploads mark the last snapshot of a batch as a quit; with nothing
                // queued they build a synchronous foreground snapshot instead.
                needAddLastQuit = true;
                needUploadOnceMore = false;
                if (!isOnceMore) {
                    syncCommand = true;
                    appForeground = true;
                }
                break;

            case 3:
                AgentConfig.sink.debug("UPLOAD_TYPE_TIMER");
                logger.info("UPLOAD_TYPE_TIMER");
                // Timer and immediate uploads ask sendUploadRequests to test network quality and
                // back off when it is poor.
                needCheckNetState = true;
                needUploadOnceMore = false;
                if (!isOnceMore) {
                    appForeground = true;
                }
                break;

            case 4:
                AgentConfig.sink.debug("UPLOAD_TYPE_IMDTLY");
                logger.info("UPLOAD_TYPE_IMDTLY");
                needCheckNetState = true;
                needUploadOnceMore = false;
                break;

            case 5:
                AgentConfig.sink.debug("UPLOAD_TYPE_CRASH");
                logger.info("UPLOAD_TYPE_CRASH");
                // Without network, a crash upload only asks the uploader to build a request,
                // creating the context first if it is missing, and returns -1. With network it
                // falls through to the default flags.
                if (!agentImpl.getPersistence().isNetAvailable2()) {
                    if (configExecutor == null) {
                        configExecutor = new AgentContext(agentImpl);
                    }
                    configExecutor.getUploader().buildRequest();
                    return -1;
                }
                // falls through
            default:
                needUploadOnceMore = false;
                break;
        }

        // The fresh snapshot is adjusted, appended, and then adjusted again with every other entry
        // inside prepareUploadDatas, so the second pass works on an already trimmed trace.
        if (isOnceMore) {
            logger.info("uploadExecute multiUpload");
            UploadDataRequestBean uploadRequestBean = new UploadDataRequestBean();
            UploadDataBean uploadDataBean = createUploadData(syncCommand, appForeground);
            // 获取堆栈信息数据
            adjustInteractResult(uploadDataBean);
            dataToUpload.add(uploadDataBean);
            uploadRequestBean.mUploadDatas = prepareUploadDatas(dataToUpload, needAddLastQuit);
            uploadRequestBean.mHasActionResult = actionResultEnabled;
            uploadRequestBean.mTrafficUsage = agentImpl.getNetMonitor().getUsage();
            uploadRequestBeanList.add(uploadRequestBean);
        }
        // Runs when no batch exists or type 1 asked for an extra request; if reporting was
        // switched off meanwhile, no single request is added.
        if (needUploadOnceMore || !isOnceMore) {
            logger.info("uploadExecute singleUpload");
            UploadDataRequestBean newRequestBean;
            if (!AgentConfig.getInstance().isReportingEnabled()) {
                newRequestBean = null;
            } else {
                UploadDataBean newUploadData = createUploadData(syncCommand, appForeground);
                newRequestBean = new UploadDataRequestBean();
                logger.info("*****************************************uploading single data*****************************************");
                adjustInteractResult(newUploadData);
                newRequestBean.mUploadDatas = new ArrayList<>();
                newRequestBean.mUploadDatas.add(newUploadData);
                newRequestBean.mHasActionResult = actionResultEnabled;
                newRequestBean.mTrafficUsage = agentImpl.getNetMonitor().getUsage();
            }

            if (newRequestBean != null) {
                uploadRequestBeanList.add(newRequestBean);
            }
        }
        // Back up net information locally
        if (AgentConfig.getInstance().dirty.get()) {
            NetBackupWriter.getInstance().saveToFile(AgentConfig.getInstance().getSessionId());
        }

        // Cap the timings of successful requests
        for (final UploadDataRequestBean uploadRequestBean : uploadRequestBeanList) {
            if (uploadRequestBean.mUploadDatas != null) {
                for (final UploadDataBean mUD : uploadRequestBean.mUploadDatas) {
                    if (mUD.mNetResult != null) {
                        for (NetResultBean netResult : mUD.mNetResult) {
                            try {
                                // Only records with error id 200 are capped. DNS, connect, SSL and
                                // response times above 61000000 are set to 61000000. Request and
                                // download times above it become 61000000 plus 61000000 per MiB of
                                // request size, so a 2 MiB request gives 61000000 + 2 × 61000000 =
                                // 183000000.
                                if (netResult.mErrorId == 200) {
                                    if (netResult.mDnsTimeUs > 61000000) {
                                        netResult.mDnsTimeUs = 61000000;
                                    }
                                    if (netResult.mConnectTimeUs > 61000000) {
                                        netResult.mConnectTimeUs = 61000000;
                                    }
                                    if (netResult.mSslTimeUs > 61000000) {
                                        netResult.mSslTimeUs = 61000000;
                                    }
                                    if (netResult.mRequestTimeUs > 61000000) {
                                        netResult.mRequestTimeUs = 61000000 + netResult.mRequestDataSize / (1024 * 1024) * 61000000;
                                    }
                                    if (netResult.mResponseTimeUs > 61000000) {
                                        netResult.mResponseTimeUs = 61000000;
                                    }
                                    if (netResult.mDownloadTimeUs > 61000000) {
                                        netResult.mDownloadTimeUs = 61000000 + netResult.mRequestDataSize / (1024 * 1024) * 61000000;
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure on one record is printed and the loop moves on to the
                                // next record.
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // send data
        return sendUploadRequests(uploadRequestBeanList, needCheckNetState);
    }

    private int sendUploadRequests(List<UploadDataRequestBean> uploadRequestBeanList, boolean needCheckNetState) {

        if (agentImpl == null) {
            AgentConfig.sink.info("UploadExecutor send mAgentImpl == null");
        }
        logger.info("dataNeedToSendList send uploadRequestBeanList size=" + uploadRequestBeanList.size());
        // New requests are encoded into the shared queue before any network check, so they are
        // kept for a later send even when this call returns -1.
        mergeUploadRequestInfoQueue(uploadRequestBeanList);

        // save the queued requests while uploading on exit
        if (isExiting) {
            // During exit, the whole pending queue is serialized with Gson and written as one line
            // to exit_upload so it outlasts the process; a write failure is logged and the send
            // still goes ahead.
            try {
                String uploadRequestQueueStr = GsonHelper.getInstance().toJson(uploadRequestQueue);
                logger.warn("The need to save info: " + uploadRequestQueueStr);
                AgentUtils.writeFile(agentImpl.getContext(), "exit_upload", uploadRequestQueueStr + "\n");
            } catch (Exception e) {
                logger.warn("exit upload save Exception: " + e);
            }
        }

        // With no network, -1 is returned and the payload queue is kept for next time.
        if (!agentImpl.getPersistence().isNetAvailable2()) {
            logger.info("No network access or not available, upload next time");
            return -1;
        }
        // If the network is poor, check it again later
        if (needCheckNetState) {
            logger.info("uploadexcutor needCheckNetState");
            // On poor network, handler message 8 is scheduled 600000 ms (ten minutes) later and -1
            // is returned; a usable network removes any such pending message before sending.
            if (!agentImpl.getPersistence().isNetworkUsable()) {
                logger.warn("Network poor, start checking network timely");

                if (agentImpl.getHandler() != null) {
                    agentImpl.getHandler().sendEmptyMessageDelayed(8, 600000L);
                }

                return -1;
            }
            if (agentImpl.getHandler() != null) {
                agentImpl.getHandler().removeMessages(8);
            }
        }

        // send data
        SDKResponseBean dataReponse;
        try {

            // The uploader is given the queue itself. The last ping, session end and last activity
            // times are zeroed only after sendQueue returns without throwing.
            int uploadRequestSize = uploadRequestQueue.size();
            logger.warn("#####upload size=" + uploadRequestSize);
            dataReponse = configExecutor.getUploader().sendQueue(uploadRequestQueue);
            AgentConfig.getInstance().setLastPingTime(0);
            AgentConfig.getInstance().setSessionEndTime(0);
            AgentConfig.getInstance().setLastActivityTime(0);
        } catch (Exception e) {
            // Any exception from sending returns -1 before the times are zeroed and before the
            // response handler runs.
            logger.error("Exception , return");
            AgentConfig.sink.error("Upload exception , return");
            return -1;
        }
        // A missing response, or a response without its upload section, returns -1 before crash
        // flushing and response parsing.
        if (dataReponse == null) {
            logger.error("receive dataReponse null!!!!!!!!!!!");
            return -1;
        } else if (dataReponse.mUploadDataResponse == null) {
            logger.error("receive mUploadDataResponse null!!!!!!!!!!!");
            return -1;
        }
        // Only after a usable response are user crashes flushed, the crash module told the upload
        // finished, and the response parsed into the handler.
        agentImpl.getActionTracker().flushCrashes();
        agentImpl.getEventCollector().onUploadFinished();
        // parse response data
        resultHandler.handleResponse(dataReponse.mUploadDataResponse);

        // delete saved data
        if (isExiting && (resultHandler.getResponseCode() == 19 ||
                resultHandler.getResponseCode() == 80)) {
            // The exit backup file is deleted only for response codes 19 or 80; any other code
            // leaves it on disk.
            AgentUtils.deleteFile(agentImpl.getContext(), "exit_upload");
            logger.warn("exit upload success! delete the save info!");
        }
        // Returns whatever code handleResponse stored in the handler.
        return resultHandler.getResponseCode();

    }

    /**
     * Recreates the handler when it is null, so callers always get an instance.
     */
    public final UploadResponseHandler getResultHandler() {
        if (resultHandler == null) {
            resultHandler = new UploadResponseHandler(this);
        }
        return resultHandler;
    }

    /**
     * 合并上传队列信息
     */
    private Queue<UploadPayload> mergeUploadRequestInfoQueue(List<UploadDataRequestBean> mUDRBList) {
        // Builds one base SDK request and reuses it, swapping in each upload request before
        // encoding. Each payload still reflects its own request because its bytes are produced
        // before the next swap.
        if (mUDRBList != null && mUDRBList.size() > 0) {
            logger.info("UploadExecutor mergeUploadRequestInfoQueue yes");
            SDKRequestBean SDKReqBean = configExecutor.getUploader().buildRequest();
            if (SDKReqBean != null) {
                for (UploadDataRequestBean uploadRequestBean : mUDRBList) {
                    String timeKey = null;
                    if (uploadRequestBean != null) {
                        List<UploadDataBean> mUDList = uploadRequestBean.mUploadDatas;
                        if (mUDList != null && mUDList.size() > 0) {
                            // The time key joins the session's stat main id and the monitor time
                            // of the request's last snapshot, so id abc with time 5000 gives
                            // abc_5000. Requests with no snapshots get no key and are skipped.
                            timeKey = configExecutor.getSession().getStatMainId() + "_" +
                                    mUDList.get(mUDList.size() - 1).mMonitorTime;
                        }
                    }

                    if (timeKey != null) {
                        SDKReqBean.mUploadDataRequest = uploadRequestBean;
                        byte[] sdkReqBeanBytes = configExecutor.getUploader().encodeRequest(SDKReqBean);
                        // An empty or failed encoding is skipped and adds nothing to the queue or
                        // the KB total.
                        if (sdkReqBeanBytes == null || sdkReqBeanBytes.length == 0) {
                            logger.info("uploadExecute sdkReqBeanBytes is null");
                            continue;
                        }
                        if (uploadKey == null) {
                            uploadKey = agentImpl.getConfig().getToken() + "_" + agentImpl.getPersistence().getImeiOrMeid();
                        }
                        UploadPayload payload = new UploadPayload(uploadKey, timeKey, sdkReqBeanBytes);
                        uploadRequestQueueSizeKb += sdkReqBeanBytes.length / 1024;
                        // Oldest payloads are evicted first while the KB total, which already
                        // counts the new payload, exceeds the buffer size, or while ten are
                        // queued. With a 100 KB buffer, 90 KB queued and a 20 KB payload, entries
                        // go until the total is at most 100 KB. A payload bigger than the buffer
                        // is still queued alone.
                        while ((agentImpl.getConfig().getBufferSize() < uploadRequestQueueSizeKb && !uploadRequestQueue.isEmpty())
                                || uploadRequestQueue.size() >= 10) {
                            UploadPayload firstPayload = uploadRequestQueue.poll();
                            if (firstPayload != null) {
                                uploadRequestQueueSizeKb -= firstPayload.getBodyLength() / 1024;
                                logger.info("mergeUploadRequestInfoQueue remove uploadRequest");
                            }
                        }
                        uploadRequestQueue.offer(payload);
                        logger.info("mergeUploadRequestInfoQueue add uploadRequest, mUDReqQueue.size() = " + uploadRequestQueue.size() + ", mUDReqQueueSize = " + uploadRequestQueueSizeKb + "KB");
                    }
                }
            }
        }

        // Returns the shared queue; sendUploadRequests does not use the returned value.
        return uploadRequestQueue;
    }

    /**
     * 上传数据处理
     */
    private List<UploadDataBean> prepareUploadDatas(List<UploadDataBean> mUploadDatasQueue, boolean appBgMsg) {
        // Adjusts each snapshot in order and returns them in a new list. With appBgMsg set, the
        // first custom activity result of the last snapshot is flagged mIsQuit.
        int datasSize = mUploadDatasQueue.size();
        logger.info("datas size = " + datasSize);
        List<UploadDataBean> uploadDatas = new ArrayList<>();
        UploadDataBean uploadData = null;

        for (int i = 0; i < datasSize; i++) {
            uploadData = mUploadDatasQueue.get(i);
            // 数据校验
            adjustInteractResult(uploadData);
            if (appBgMsg) {
                if (i == datasSize - 1) {
                    if (uploadData.mCustomActivityResult != null && uploadData.mCustomActivityResult.size() > 0) {
                        uploadData.mCustomActivityResult.get(0).mIsQuit = true;
                    }
                }
            }
            // Without action results, custom events and activity results are removed from each
            // snapshot before upload.
            if (!actionResultEnabled) {
                logger.info("clear sessions and actionActivityResult " + uploadData.mStatmainId);
                uploadData.mCustomEventResult = null;
                uploadData.mCustomActivityResult = null;
            }

            uploadDatas.add(uploadData);
        }
        return uploadDatas;
    }

    /**
     * 数据校验
     * 1.校验堆栈信息
     * 2.校验Activity
     */
    private void adjustInteractResult(UploadDataBean uploadData) {
        // Trims the interaction trace to the activity's time window and drops it unless the window
        // outlasts the session timeout and a method longer than that timeout ran on a recorded
        // thread. The code after the if block runs for every snapshot and sets view checks, the
        // stat main id and the monitor time.
        InteractResultBean mInstractResult = uploadData.mInstractResult;
        interactCheck:
        if (mInstractResult != null) {
            // The trace is kept only when the thread, method and memory/CPU lists are all
            // non-empty; otherwise it is removed.
            if (mInstractResult.mThreadInfo != null && mInstractResult.mThreadInfo.size() != 0
                    && mInstractResult.mMethodInfo != null && mInstractResult.mMethodInfo.size() != 0
                    && mInstractResult.mMemoryCpuInfo != null && mInstractResult.mMemoryCpuInfo.size() != 0) {
                ActivityResultBean mActivityResult = uploadData.mActivityResult;
                long sStartTimeUs = mActivityResult.mStartTimeUs;
                long sEndTimeUs = mActivityResult.mEndTimeUs;
                String actName = mActivityResult.mActivityName;
                // The short activity name is the last dot-separated segment, so
                // com.app.MainActivity gives MainActivity, matched against method names of the
                // form View/method.
                if (actName.contains(".")) {
                    String[] sp = actName.split("\\.");
                    if (sp.length > 0) {
                        actName = sp[sp.length - 1];
                    }
                }
                // Start times of the first matching records, with 0 meaning not found. The match
                // uses contains, so /onCreate also matches an onCreateView record.
                long onCreateStartTime = getMethodStartTime(mInstractResult, actName, "/onCreate");
                long onStartStartTime = getMethodStartTime(mInstractResult, actName, "/onStart");
                long onResumeStartTime = getMethodStartTime(mInstractResult, actName, "/onResume");
                ActivityResultBean activityResultBean = uploadData.mActivityResult;
                // When the trace has no lifecycle start, parked records are moved into it if their
                // view prefix ends the activity name and they start within 200000 of the activity
                // start. The lookups then run again; if nothing is moved, the trace is left as
                // collected.
                if (onCreateStartTime == 0 && onStartStartTime == 0 && onResumeStartTime == 0
                        && activityResultBean != null) {
                    boolean needAdd = false;
                    if (activityResultBean.mActivityName != null) {
                        List<MethodInfoBean> needMts = new ArrayList<>();
                        for (MethodInfoBean methodInfoBean : pendingMethodInfos) {
                            if (methodInfoBean.mName.contains("/")) {
                                String viewMette = methodInfoBean.mName.split("/")[0];
                                long different = methodInfoBean.mStartTimeUs - activityResultBean.mStartTimeUs;
                                if (activityResultBean.mActivityName.endsWith(viewMette)) {
                                    if (Math.abs(different) < 200000) {
                                        needMts.add(methodInfoBean);
                                    }
                                }
                            }
                        }
                        if (needMts.size() > 0) {
                            needAdd = true;
                            List<MethodInfoBean> mts = mInstractResult.mMethodInfo;
                            mts.addAll(needMts);
                            mts.toArray(new MethodInfoBean[mts.size()]);
                            pendingMethodInfos.removeAll(needMts);
                        }

                    }
                    if (!needAdd) {
                        // Leaving the labeled block skips all trimming but still reaches the view
                        // check and monitor-time code below.
                        break interactCheck;
                    }
                    onCreateStartTime = getMethodStartTime(mInstractResult, actName, "/onCreate");
                    onStartStartTime = getMethodStartTime(mInstractResult, actName, "/onStart");
                    onResumeStartTime = getMethodStartTime(mInstractResult, actName, "/onResume");
                }

                // The window start is pulled back to an earlier onStart, then to an earlier
                // onCreate, so the earliest wins: start 5000, onStart 4000 and onCreate 3000 give
                // 3000.
                if (onStartStartTime > 0 && onStartStartTime < sStartTimeUs)
                    sStartTimeUs = onStartStartTime;
                if (onCreateStartTime > 0 && onCreateStartTime < sStartTimeUs)
                    sStartTimeUs = onCreateStartTime;
                if (activityResultBean != null) {
                    // The new start is written only if it stays before the end; the local bounds
                    // are then reloaded from the bean in either case.
                    if (sStartTimeUs < sEndTimeUs) {
                        activityResultBean.mStartTimeUs = sStartTimeUs;
                    }
                    sStartTimeUs = activityResultBean.mStartTimeUs;
                    sEndTimeUs = activityResultBean.mEndTimeUs;
                }
                // A window not longer than the session timeout drops the trace; a longer one has
                // its samples and methods filtered.
                if (!(sEndTimeUs - sStartTimeUs > AgentConfig.getInstance().getSessionTimeout())) {
                    uploadData.mInstractResult = null;
                } else {
                    filterMemoryCpuInfo(mInstractResult, sStartTimeUs);
                    filterMethodInfo(mInstractResult, activityResultBean);
                    if (mInstractResult.mMethodInfo != null && mInstractResult.mMethodInfo.size() != 0
                            && mInstractResult.mMemoryCpuInfo != null && mInstractResult.mMemoryCpuInfo.size() != 0) {
                        // When the last memory sample starts before the last method record ends,
                        // the sample's start is moved up to that end.
                        int memorySize = mInstractResult.mMemoryCpuInfo.size();
                        int methodSize = mInstractResult.mMethodInfo.size();
                        long methodEndTime = mInstractResult.mMemoryCpuInfo.get(memorySize - 1).mStartTimeUs;
                        long memoryEndTime = mInstractResult.mMethodInfo.get(methodSize - 1).mEndTimeUs;
                        if (methodEndTime < memoryEndTime) {
                            mInstractResult.mMemoryCpuInfo.get(memorySize - 1).mStartTimeUs = memoryEndTime;
                        }
                        long memoryStartTime = mInstractResult.mMemoryCpuInfo.get(0).mStartTimeUs;
                        for (MemoryCpuInfoBean mc : mInstractResult.mMemoryCpuInfo) {
                            if (mc.mStartTimeUs > memoryStartTime) {
                                memoryStartTime = mc.mStartTimeUs;
                            }
                        }
                        // Method records lasting longer than the session timeout are indexed by
                        // position, then kept only if their thread id is among the trace's
                        // threads; if none remain, the trace is dropped.
                        List<Long> activityThreadIds = new ArrayList<>();
                        for (ThreadInfoBean threadInfoBean : mInstractResult.mThreadInfo) {
                            activityThreadIds.add(threadInfoBean.mId);
                        }
                        HashMap<Integer, MethodInfoBean> filterMethodInfoMap = new HashMap<>();
                        for (int i = 0; i < methodSize; i++) {
                            MethodInfoBean methodInfoBean = mInstractResult.mMethodInfo.get(i);
                            long duration = methodInfoBean.mEndTimeUs - methodInfoBean.mStartTimeUs;
                            if (duration > AgentConfig.getInstance().getSessionTimeout()) {
                                filterMethodInfoMap.put(i, methodInfoBean);
                            }
                        }
                        if (!(filterMethodInfoMap.size() > 0)) {
                            uploadData.mInstractResult = null;
                        } else {
                            List<MethodInfoBean> allMethodInfos = mInstractResult.mMethodInfo;
                            List<MethodInfoBean> filterThreadMethodInfos = new ArrayList<>();
                            for (Integer key : filterMethodInfoMap.keySet()) {
                                MethodInfoBean methodInfoBean = filterMethodInfoMap.get(key);
                                long threadId  = methodInfoBean.mThreadId;
                                if (activityThreadIds.contains(threadId)) {
                                    filterThreadMethodInfos.add(methodInfoBean);
                                }
                            }
                            if (filterThreadMethodInfos.size() > 0) {
                                // The method list is replaced only when the filter removed
                                // something; an equal count keeps the original list.
                                if (filterThreadMethodInfos.size() < allMethodInfos.size()) {
                                    mInstractResult.mMethodInfo = filterThreadMethodInfos;
                                }
                            } else {
                                uploadData.mInstractResult = null;
                            }
                        }
                    } else {
                        uploadData.mInstractResult = null;
                    }
                }
            } else {
                uploadData.mInstractResult = null;
            }
        }
        // Runs for every snapshot, with or without a trace, and only logs mismatches.
        verifyActivityView(uploadData);
        // Replaces the empty stat main id that was set when the snapshot was created.
        uploadData.mStatmainId = configExecutor.getSession().getStatMainId();
        long monitorTime = ConfigResponse.getMonitorTime();
        // 长度不一致时融合monitorTime
        int monitorTimeLength = String.valueOf(uploadData.mMonitorTime).length();
        int serverMonitorTimeLength = String.valueOf(monitorTime).length();
        if (monitorTimeLength != serverMonitorTimeLength) {
            uploadData.mMonitorTime += monitorTime;
            uploadData.mConfigMonitorTime = monitorTime;
        }
    }

    /**
     * 去除开始时间早于startTime的MemoryCpuInfo
     */
    private static void filterMemoryCpuInfo(InteractResultBean mInstractResult, long startTime) {
        // Keeps samples starting at or after startTime, replacing the list only when something was
        // removed; a null trace or list is left alone.
        if (mInstractResult == null) return;
        List<MemoryCpuInfoBean> mip = mInstractResult.mMemoryCpuInfo;
        if (mip == null) return;
        List<MemoryCpuInfoBean> spMip = new ArrayList<>();
        for (MemoryCpuInfoBean mm : mip) {
            if (mm.mStartTimeUs >= startTime) {
                spMip.add(mm);
            }
        }
        if (spMip.size() < mip.size()) {
            mInstractResult.mMemoryCpuInfo = spMip;
        }
    }

    /**
     * 对时间段不在start与end之间的methodInfo进行去除
     */
    private void filterMethodInfo(InteractResultBean interactResult, ActivityResultBean activityResultBean) {
        // Keeps records of this activity's view that overlap the window, clipped to it and no
        // longer than the interaction time. Lifecycle records from other views or outside the
        // window are parked for a later snapshot.
        if (interactResult == null) return;
        if (activityResultBean == null) return;
        List<MethodInfoBean> mmp = interactResult.mMethodInfo;
        if (mmp == null) {
            return;
        }
        List<MethodInfoBean> spMmp = new ArrayList<>();
        long start = activityResultBean.mStartTimeUs;
        long end = activityResultBean.mEndTimeUs;
        String activityName = activityResultBean.mActivityName;
        for (MethodInfoBean m : mmp) {
            String name = m.mName;
            if (name != null) {
                // The first slash segment is the view and the last is the method; a name without a
                // slash gives the same text for both.
                String[] sp = name.split("/");
                String methodName = sp[sp.length - 1];
                String viewName = sp[0];
                if (m.mEndTimeUs >= start && m.mStartTimeUs <= end && activityName.endsWith(viewName)) {
                    // Clipping changes the record itself: with a window of 100 to 200, a record
                    // running 50 to 250 becomes 100 to 200.
                    if (m.mStartTimeUs < start) {
                        m.mStartTimeUs = start;
                        if (m.mEndTimeUs > end) {
                            m.mEndTimeUs = end;
                        }
                    }
                    if (m.mEndTimeUs > end) {
                        m.mEndTimeUs = end;
                        if (m.mStartTimeUs < start) {
                            m.mStartTimeUs = start;
                        }
                    }
                    // Clipped records longer than the interaction time are dropped, not parked.
                    if ((m.mEndTimeUs - m.mStartTimeUs) <= InteractCollector.getInteractTime()) {
                        spMmp.add(m);
                    }
                } else {
                    //pendingMethodInfos 再次校验
                    if (viewLifecycleMethods.contains(methodName)) {
                        // Non-lifecycle records that miss the window or view are dropped; so are
                        // records with a null name, because the list is replaced whenever it
                        // shrinks.
                        pendingMethodInfos.add(m);
                    }
                }
            }
        }
        if (spMmp.size() < mmp.size()) {
            interactResult.mMethodInfo = spMmp;
        }
    }

    /**
     * 获取方法开始时间
     */
    private static long getMethodStartTime(InteractResultBean interactResult, String act, String methodName) {
        // Returns the start of the first record whose name begins with act plus a slash and
        // contains methodName, or 0 if none does; the method list and every name in it must be
        // non-null.
        long onStartStartTime = 0;
        for (MethodInfoBean m : interactResult.mMethodInfo) {
            String name = m.mName;
            if (name.contains(methodName) && name.startsWith(act + "/")) {
                onStartStartTime = m.mStartTimeUs;
                break;
            }
        }
        return onStartStartTime;
    }

    /**
     * 校验Activity名称
     */
    private void verifyActivityView(UploadDataBean uploadData) {
        // Compares the view segment of each lifecycle record with the short activity name and only
        // logs an error when there are none or any differs; the snapshot is not changed.
        if (uploadData == null || uploadData.mActivityResult == null) {
            return;
        }
        String activityName = uploadData.mActivityResult.mActivityName;
        String[] sp = activityName.split("\\.");

        String activityView = sp[sp.length - 1];
        InteractResultBean interactResult = uploadData.mInstractResult;
        if (interactResult != null) {
            List<MethodInfoBean> mmp = interactResult.mMethodInfo;
            if (mmp != null && mmp.size() > 0) {
                List<MethodInfoBean> methodInfos = interactResult.mMethodInfo;
                if (methodInfos != null && methodInfos.size() > 0) {
                    List<String> methodView = new ArrayList<>();
                    for (MethodInfoBean methodInfoBean : methodInfos) {
                        String[] methods = methodInfoBean.mName.split("/");
                        String method = methods[methods.length - 1];
                        if (viewLifecycleMethods.contains(method)) {
                            methodView.add(methods[0]);
                        }
                    }
                    if (methodView.size() == 0) {
                        logger.error("-------------------------ERROR-----methodView.size() == 0-----ERROR----------------------------");
                        logger.error("------------------------------------------------------------------------------");
                        return;
                    }
                    boolean differentView = false;
                    for (String view : methodView) {
                        if (!view.equals(activityView)) {
                            differentView = true;
                            break;
                        }
                    }
                    if (differentView) {
                        logger.error("-------------------------ERROR-----differentView-----ERROR----------------------------");
                        logger.error("------------------------------------------------------------------------------");
                    }
                }
            }
        }
    }

    /**
     * Builds a snapshot with fixed flags (not synchronous, foreground) and queues it for the next
     * uploadByType; if building fails, the error is logged and nothing is queued.
     */
    public final void addNewUploadData(boolean sync, boolean background) {
        try {
            logger.info("uploadExecuter addNewUploadData");
            UploadDataBean uploadData = createUploadData(false, true);
            uploadDataQueue.add(uploadData);
            logger.info("uploadExecuter mUploadDatasQueue size = " + uploadDataQueue.size());
        } catch (Exception e) {
            logger.error("have set uploadDataBean != null, but still throw error!!!", e);
        }

    }

    /**
     * 创建Crash日志上传数据
     */
    public final void addCrashUploadData() {
        // Queues a crash snapshot only when a last crash is stored; Throwable is caught, so errors
        // as well as exceptions stay inside.
        try {
            logger.info("uploadExecuter addCrashUploadData");
            UploadDataBean uploadDataBean = createCrashUploadData();
            if (uploadDataBean != null) {
                uploadDataQueue.add(uploadDataBean);
            }
        } catch (Throwable e) {
            logger.error("have set uploadDataBean != null, but still throw error!!!", e);
        }
    }

    /**
     * 数据导出队列
     */
    private List<UploadDataBean> drainUploadDatas() {
        // Polls under the queue's monitor, the same one the discard path in uploadByType uses, so
        // the two never interleave.
        List<UploadDataBean> data = new ArrayList<>();
        synchronized (uploadDataQueue) {
            while (!uploadDataQueue.isEmpty()) {
                data.add(uploadDataQueue.poll());
            }
        }
        return data;
    }

    public final AgentImpl getAgentImpl() {
        return agentImpl;
    }

    public final boolean isUploadReady() {
        // Depends only on the response handler's trace flag, not on the config.
        return resultHandler.getNeedTrace();
    }

    /**
     * 创建上传数据包
     */
    private synchronized UploadDataBean createUploadData(boolean syncCommand, boolean appForground) {
        // Assembles one snapshot from every collector, and the take and drain calls empty their
        // sources. An exception stops filling the remaining fields, but the partly filled snapshot
        // is still returned.
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info("****************************************************************************");
            logger.info("************************** print UploadData infos **************************");
            logger.info("****************************************************************************");
        }
        UploadDataBean uploadData = new UploadDataBean();
        try {

            uploadData.mStatmainId = "";
            // Monitor time is milliseconds since the configured launch uptime. If elapsed time
            // exceeds it by more than 10000, the gap minus 1000 is added: 20000 against 35000
            // gives a gap of 15000 and a result of 34000.
            long monitorTime = SystemClock.uptimeMillis() - agentImpl.getConfig().getLaunchUptime();
            long monitorTimeServer = AgentConfig.getElapsedMs() - monitorTime;
            if (monitorTimeServer > 10000) {
                monitorTime += monitorTimeServer - 1000;
            }
            uploadData.mMonitorTime = monitorTime;
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("statmainid { " + uploadData.mStatmainId + " }");
                logger.info("monitorTime { " + uploadData.mMonitorTime + " }");
            }
            CrashModule eventCollector = agentImpl.getEventCollector();
            CrashLogBean crashLog = CrashStore.getInstance().getLastCrash();
            // The stored crash is cleared once read, so it rides on only one snapshot.
            if (crashLog != null) {
                eventCollector.logger.info("CrashCollecter getCrashInfo has crash data");
                CrashStore.getInstance().clearLastCrash();
                if (AgentConfig.getInstance().configLoaded.get()) {
                    eventCollector.logger.info(crashLog.toString());
                }
            } else {
                eventCollector.logger.info("CrashCollecter getCrashInfo no crash data");
            }
            if (crashLog != null) {
                uploadData.mCrashLog = crashLog;
            }

            // 用户自定义的崩溃数据
            List<DefinedCrashLogBean> ele = agentImpl.getActionTracker().getUserCrashes();
            // User crashes and defined logs are attached only when non-empty; otherwise the fields
            // stay unset.
            if (ele.size() > 0) {
                uploadData.mCustomCrashLogs = ele;
            }

            List<DefinedLogBean> dls = EventStore.getDefinedLogs();
            if (!dls.isEmpty()) {
                uploadData.mCustomLogs = dls;
            }

            // The activity result is built with syncCommand and then passed to the interaction
            // collector when interaction reporting is on.
            ActivityResultBean activityData = agentImpl.getLogUploader()
                    .buildActivityResult(syncCommand);
            uploadData.mActivityResult = activityData;
            if (agentImpl.getConfig().isReportInteract()) {
                // 堆栈信息处理
                InteractResultBean instractData = agentImpl.getDataCollector().buildInteractResult(uploadData.mActivityResult);
                if (instractData != null) {
                    uploadData.mInstractResult = instractData;
                }
            }

            if (agentImpl.getConfig().isReportLaunch()) {
                // Sessions and activity actions are attached only when launch reporting and
                // session reporting are both on.
                if (AgentConfig.getInstance().isReportSession()) {
                    List sessions = agentImpl.getActionTracker().getSessions();
                    logger.info("onEvent session : " + sessions);
                    uploadData.mCustomEventResult = sessions;

                    uploadData.mCustomActivityResult = agentImpl.getActionTracker().getActionActivities(syncCommand);
                }
            }

            // 网络请求上传
            List<NetResultBean> netData = AgentConfig.getInstance().isNeedLoadSo() ? agentImpl.getTraceManager().collectNetResults()
                    : new ArrayList<NetResultBean>();
            uploadData.mNetResult = netData;

            // webview crash上传
            List<WebviewCrashBean> wcb = agentImpl.getWebViewMonitor().takeCrashes();
            if (wcb != null && !wcb.isEmpty()) {
                uploadData.mWebviewCrashs = wcb;
            }

            // webview上传
            uploadData.mWebviewResult = agentImpl.getWebViewMonitor().takeResults();

            uploadData.mWebViewInfos = agentImpl.getWebViewMonitor().takeWebViewInfos();
            // clear webview infos
            agentImpl.getWebViewMonitor().clearInfos();

            uploadData.mWebViewErrors = agentImpl.getWebViewMonitor().takeJsErrors();
            if (FlutterBridge.isEnabled()) {
                FlutterBridge.clearNetErrors();
                FlutterBridge.clearNetErrors();
            }

            // 第三方数据
            Map<String, String> extraParams = agentImpl.getConfig().getExtraParams();
            // Each non-blank key and value becomes a third-party entry whose content wraps the
            // value under an adv key with the current net state. The field is reassigned inside
            // the loop to the same growing list.
            if (extraParams != null && extraParams.size() > 0) {
                List<ThirdInfoBean> thirdInfo = new ArrayList<>();
                Set<String> keys = extraParams.keySet();

                for (String key : keys) {
                    String value = extraParams.get(key);
                    if (!AgentUtils.isBlank(key) && !AgentUtils.isBlank(value)) {
                        List<ThirdContentBean> thirdContent = new ArrayList<>();
                        ThirdContentBean content = new ThirdContentBean();
                        content.mNetStateInfo = agentImpl.getPersistence().buildNetStateInfoBean();
                        JSONObject advObject = new JSONObject();
                        advObject.put("adv", value);
                        content.mBusniessContent = advObject.toString();
                        thirdContent.add(content);

                        ThirdInfoBean third = new ThirdInfoBean();
                        third.mCustomerUniqueFlag = key;
                        third.mThirdContent = thirdContent;
                        thirdInfo.add(third);

                        uploadData.mThirdInfo = thirdInfo;
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            logger.info(thirdInfo.toString());
                        }
                    }

                }

            }

            // Stored times are multiplied by 1000 before going into the elapsed-time bean, so 1500
            // becomes 1500000.
            long sessionStartTimeUs = AgentConfig.getInstance().getLastActivityTime() * 1000;
            long sessionEndTimeUs = AgentConfig.getInstance().getSessionEndTime() * 1000;
            long lastPingTimeUs = AgentConfig.getInstance().getLastPingTime() * 1000;

            AppElapsedTimeBean elapsedTime = new AppElapsedTimeBean();
            elapsedTime.coldStartElapsedTimeUs = sessionEndTimeUs;
            elapsedTime.firstStartElapsedTimeUs = sessionStartTimeUs;
            elapsedTime.warmStartElapsedTimeUs = lastPingTimeUs;
            uploadData.appElapsedTime = elapsedTime;

            // 看播，卡顿数据
            if (!CustomerFlags.isNkd) {
                uploadData.mLiveStreams = agentImpl.getExtraCollector().drainStreams();
                uploadData.mVideoCalls = agentImpl.getAnrMonitor().buildCallBeans();
            }
        } catch (Exception e) {
            logger.error("UploadExecutor createUploadData exception:", e);
        }

        return uploadData;
    }

    /**
     * Returns null when no crash is stored; otherwise it returns a crash snapshot with a
     * synchronous activity result, net results, defined logs and user crashes. Unlike
     * createUploadData, it leaves the stored crash in place.
     */
    private synchronized UploadDataBean createCrashUploadData() {
        CrashLogBean crsdk = CrashStore.getInstance().getLastCrash();
        UploadDataBean crashUD = new UploadDataBean();
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info("**************************          crash        ***************************");
            logger.info("****************************************************************************");
            logger.info("************************** print Crash UploadData infos **************************");
            logger.info("****************************************************************************");
        }
        if (crsdk == null) {
            logger.error("Crash builder null!");
            crashUD = null;
        } else {
            crashUD.mCrashLog = crsdk;
            crashUD.mStatmainId = "";
            crashUD.mMonitorTime = AgentConfig.getUptimeMs();
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("statmainid { " + crashUD.mStatmainId + " }");
                logger.info("monitorTime { " + crashUD.mMonitorTime + " }");
            }
            ActivityResultBean activityData = agentImpl.getLogUploader()
                    .buildActivityResult(true);
            crashUD.mActivityResult = activityData;

            List<NetResultBean> netData = AgentConfig.getInstance().isNeedLoadSo() ? agentImpl.getTraceManager().collectNetResults()
                    : new ArrayList<NetResultBean>();
            crashUD.mNetResult = netData;
            List<DefinedLogBean> dls = EventStore.getDefinedLogs();
            if (!dls.isEmpty()) {
                crashUD.mCustomLogs = dls;
            }
            // 用户保存过的崩溃数据
            List<DefinedCrashLogBean> ele = agentImpl.getActionTracker().getUserCrashes();
            if (ele.size() > 0) {
                crashUD.mCustomCrashLogs = ele;
            }
            logger.info("Get user saved crash records : " + ele.size());
        }
        return crashUD;
    }


}
