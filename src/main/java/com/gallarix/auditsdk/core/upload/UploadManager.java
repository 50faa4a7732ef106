/*
 * Uploads a batch of image files one at a time on a single background thread and first compresses
 * any file of 2 MB or more. startUpload clears the earlier state, fills the bounded request queue
 * and starts the worker. The worker polls a file, hands it to the platform Uploader, then blocks
 * on a lock until the asynchronous callback signals or one minute passes. A network error
 * re-queues the file with a growing delay, for up to three attempts. Any other error sends it
 * straight to the failure queue. When the request queue runs dry, the successes and failures are
 * reported through UploadCallback.
 */
package com.gallarix.auditsdk.core.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.core.upload.uploader.Uploader;
import com.gallarix.auditsdk.core.upload.uploader.UploaderFactory;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.bither.util.NativeUtil;

/**
 * 图片上传管理器
 */

public class UploadManager {
    private final String tag = getClass().getSimpleName();

    /**
     * Handle of the current worker run; a new run is submitted only when this is null or done, so
     * calls made while it runs just feed its queue.
     */
    private Future<?> uploadTask;
    /**
     * Chosen once from the SDK's configured platform.
     */
    private Uploader uploader;

    private final UploadCallback callback;

    private final ExecutorService executor;
    /**
     * Holds at most 10 pending files; add throws IllegalStateException beyond that.
     */
    private final LinkedBlockingQueue<UploadStatus> requestQueue = new LinkedBlockingQueue<>(10);
    /**
     * Unbounded; takes statuses that ran out of retries or hit a non-network error, and is handed
     * as-is to onUploadFailed.
     */
    private final LinkedBlockingQueue<UploadStatus> uploadFailQueue = new LinkedBlockingQueue<>();
    /**
     * Keyed by original file path, so a file that succeeds twice keeps one entry.
     */
    private final Map<String, FileInfo> successResults = new ConcurrentHashMap<>(); //线程安全存储已成功的信息
    /**
     * Guards callbackDone, which the upload callback sets to true so the worker skips or ends its
     * wait.
     */
    private final Object lock = new Object();
    private boolean callbackDone;

    /**
     * Copied into each successful FileInfo's fileClassify.
     */
    private String auditNo;

    public UploadManager(UploadCallback callback) {
        this.callback = callback;
        // One thread means files upload strictly one after another.
        executor = Executors.newSingleThreadExecutor();
        uploader = UploaderFactory.create(AuditSdk.get().getUploadPlatform());
    }

    /**
     * Synchronized so concurrent calls don't interleave their clear and enqueue steps; a new batch
     * discards all queued, failed and successful entries.
     */
    public synchronized void startUpload(String auditNo, List<String> filePathList) {
        this.auditNo = auditNo;

        enqueueFiles(filePathList);
    }

    /**
     * Moves failed statuses back with their retry counts kept: a status already at 3 waits 800 ms,
     * gets one more attempt and fails over at once on another network error. Earlier successes are
     * cleared, so only this run's successes are reported.
     */
    public void retryUpload2() {
        Logger.info(tag, "retryUpload() called");
        successResults.clear();
        uploadFailQueue.drainTo(requestQueue);
        startWorker();
    }

    /**
     * Doesn't stop a running worker; it only empties the three collections.
     */
    public void clear() {
        requestQueue.clear();
        uploadFailQueue.clear();
        successResults.clear();
    }

    /**
     * 工作队列
     */
    private void enqueueFiles(List<String> filePaths) {
        clear();

        for (String path : filePaths) {
            requestQueue.add(new UploadStatus(path));
        }

        startWorker();
    }

    private void startWorker() {
        Logger.info(tag, "start() called");
        // Restarts only when no run is active; otherwise the running loop picks up the new
        // entries.
        if (uploadTask == null || uploadTask.isDone()) {
            Logger.info(tag, "start() called,submit new task");
            uploadTask = executor.submit(uploadRunnable);
        }
    }

    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                Logger.info(tag, "wile loop>>>>");
                // poll doesn't block, so an empty queue ends this run and triggers the report.
                final UploadStatus uploadStatus = requestQueue.poll();
                if (uploadStatus == null) {
                    Logger.info(tag, "run() called,uploadStatus == null,break");
                    checkResult();
                    break;
                }

                Logger.info(tag, "uploadStatus=" + uploadStatus.getFilePath());
                // A first attempt goes straight through; a retried file waits its backoff first,
                // e.g. 200 ms after one failure.
                if (uploadStatus.getRetryCount() > 0) {
                    try {
                        long waitTime = uploadStatus.getRetryDelay();
                        Logger.info(tag, "retry,wait time=" + waitTime);
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        Logger.warn(tag, e.getMessage());
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

                // Reset before the upload starts, so a callback that fires before the wait below
                // is still seen through the flag.
                synchronized (lock) {
                    callbackDone = false;
                }
                processRequest(uploadStatus);
                synchronized (lock) {
                    try {
                        Logger.info(tag, "wait start ---->requestQueue.size=" + requestQueue.size());
                        if (!callbackDone) {
                            // Waits up to 60000 ms; on timeout the loop moves to the next file,
                            // and a later callback for this one still updates the shared queues.
                            lock.wait(1000 * 60 * 1);
                        }
                        Logger.info(tag, "wait end<----" + "requestQueue.size=" + requestQueue.size());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.warn(tag, e.getMessage());
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

    };

    /**
     * Reports a copy of the successes, then the live failure queue itself, which a later
     * retryUpload2 drains.
     */
    private void checkResult() {
        Logger.info(tag, "checkResult() called");
        if (!successResults.isEmpty()) {
            List<FileInfo> result = new ArrayList<>();
            result.addAll(successResults.values());
            Logger.info(tag, "checkResult() called,result size=" + result.size());
            if (result.size() > 0) {
                callback.onUploadSuccess(result);
            }
        } else {
            Logger.info(tag, "checkResult() called,success size is empty");
        }


        if (uploadFailQueue.size() > 0) {
            Logger.info(tag, "checkResult() called,uploadFailQueue.size="
                    + uploadFailQueue.size());
            callback.onUploadFailed(uploadFailQueue);
        }
    }

    /**
     * The name, suffix and size sent come from the compressed copy when there is one; a failed
     * compression counts as a non-retryable failure.
     */
    private void processRequest(UploadStatus uploadStatus) {
        File sourceFile = new File(uploadStatus.getFilePath());
        // length() is 0 for a missing file, so such a path is sent without compression.
        long originLength = sourceFile.length();
        if (isExceedMaxFileSize(originLength)) {
            sourceFile = compressFile(uploadStatus, sourceFile);
            if (sourceFile == null) {
                skipOnUploadFail(uploadStatus);
                return;
            }
            Logger.info(tag, "compress pic success,length=" + sourceFile.length() / 1024 + "kb");
        }
        String fileName = sourceFile.getName();
        String fileSuffix = StringUtils.getSimpleName(fileName);
        uploadStatus.setTargetPath(sourceFile.getAbsolutePath());
        doUpload(uploadStatus, sourceFile, fileName, fileSuffix, sourceFile.length());
    }

    private File compressFile(UploadStatus uploadStatus, File file) {
        Logger.info(tag, "compPress3() uploadStatus = " + uploadStatus);
        // Any earlier copy with the same name is deleted first so no stale output is uploaded; if
        // decoding or compression fails, null is returned.
        File fileCompress = new File(AuditSdk.get().getContext().getCacheDir(), file.getName());
        if (fileCompress.exists()) {
            fileCompress.delete();
        }
        if (fileCompress != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    return null;
                }
                // 2 * 1024 * 1024 = 2097152, the same figure as the threshold in
                // isExceedMaxFileSize.
                NativeUtil.directCompress(bitmap, fileCompress.getAbsolutePath(), 2 * 1024 * 1024);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        return fileCompress;
    }


    /**
     * Exactly 2097152 bytes already counts as exceeding.
     */
    private boolean isExceedMaxFileSize(long size) {
        Logger.info(tag, "isExcceedMaxFileSize() called with: fileSize = " + size / (1024 * 1024) + "Mb");
        long max = 2 * 1048576;//2M
        return size >= max;
    }

    /**
     * 执行断点续传
     */
    private void doUpload(final UploadStatus uploadStatus,
                          final File file,
                          final String fileName,
                          final String fileSuffix,
                          final long fileSize) {
        Logger.info(tag, "upload()  status=" + uploadStatus);
        logFileSize(fileSize);

        // The callback records the outcome, then wakes the worker blocked in lock.wait.
        uploader.upload(file, new Uploader.Callback2() {

            @Override
            public void onSuccess(String fileId) {
                EventLogger.logKeyValue(fileName, fileId);
                FileInfo fileInfo = new FileInfo(fileId, fileName, fileSize, fileSuffix, auditNo);
                // Keyed by the original path, not the compressed copy.
                successResults.put(uploadStatus.getFilePath(), fileInfo);
                continueNextUpload(false);
                Logger.info(tag, "chunkUpload success,fileId=" + fileId);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Logger.warn(tag, "upload fail,code= " + code + ",msg=" + errMsg);
                EventLogger.logKeyIntValue(fileName, code, errMsg);
                //目前只有无网络,才进行重试
                if (code == ErrorCode.NET_ERROR.getCode()) {
                    retryOnUploadFail2(uploadStatus);
                } else {
                    skipOnUploadFail(uploadStatus);
                }
            }
        });
    }

    /**
     * 继续下一张
     */
    private void continueNextUpload(boolean restart) {
        Logger.info(tag, "continueNextUploadTask() called" + ",repeat=" + restart);
        notifyNextTask();
    }

    /**
     * Integer division truncates: 1536 bytes logs 1Kb, and 1048577 bytes logs 1Mb.
     */
    private void logFileSize(long fileSize) {
        if (fileSize > 1048576) {
            Logger.info(tag, "fileSize=" + fileSize / 1048576 + "Mb");
        } else if (fileSize > 1024) {
            Logger.info(tag, "fileSize=" + fileSize / 1024 + "Kb");
        } else {
            Logger.info(tag, "fileSize=" + fileSize + "byte");
        }
    }

    /**
     * 上传失败时将任务重新入队
     */
    private void retryOnUploadFail2(@NonNull UploadStatus status) {
        Logger.info(tag, "retryOnUploadFail() called with: status = [" + status + "]");
        status.incrementRetry();
        if (status.getRetryCount() < 3) {
            Logger.info(tag, "requestQueue.offer,file=" + status.getFilePath());
            requestQueue.offer(status);
        } else {
            Logger.info(tag, "uploadFailQueue add flie,=" + status.getFilePath());
            uploadFailQueue.add(status);
        }
        // Notified after queuing, so the worker finds the retried status when it next polls.
        notifyNextTask();
    }

    /**
     * A null status is ignored without notifying, so the worker waits out its one-minute timeout.
     */
    private void skipOnUploadFail(UploadStatus status) {
        if (status != null) {
            Logger.info(tag, "skipOnUploadFail() retryCount = " + status.toString());
            uploadFailQueue.add(status);
            notifyNextTask();
        }
    }


    /**
     * 执行下一步任务
     */
    private void notifyNextTask() {
        Logger.info(tag, "notifyExcuteNext() called");
        synchronized (lock) {
            callbackDone = true;
            lock.notifyAll();
        }
    }

    /**
     * Leaves the queues as they are.
     */
    void stop() {
        if (uploadTask != null) {
            try {
                // Interrupts the worker thread; an interrupt during the backoff sleep or wait
                // ends the loop.
                boolean cancelQA = uploadTask.cancel(true);
                Logger.debug(tag, "stop() called,cancelQA=" + cancelQA);
            } catch (Exception e) {
                Logger.warn(tag, e.getMessage());
            }
        }
    }

    /**
     * Cancels the uploader, interrupts the worker, then waits one second for shutdown and one more
     * after a forced shutdown. After this, startWorker's submit is rejected by the shut-down
     * executor.
     */
    public void release() {
        Logger.info(tag, "release() called");
        releaseUploader();
        stop();
        executor.shutdown();

        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    Logger.debug(tag, "release() called, Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            executor.shutdownNow();
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private void releaseUploader() {
        uploader.cancel();
    }

    /**
     * Both methods run on the worker thread, not the caller's.
     */
    public interface UploadCallback {
        void onUploadSuccess(List<FileInfo> fileInfos);

        void onUploadFailed(Queue<UploadStatus> failedQueue);
    }

    /**
     * Only NET_ERROR's code is compared here, to choose retry over skip; message appears only in
     * toString.
     */
    enum ErrorCode {
        ARGS_ERROR(400001, "参数错误"),
        FILE_TYPE(400002, "文件类型不合法"),
        CFEATE_CHUNK(400003, "创建分片文件失败"),
        SLICE_NOT_EXIST(400004, "分片信息不存在"),
        SLICE_TYPE_ERROR(400005, "分片文件类型与源文件类型不一致"),
        REPEAT_FILE(400014, "文件已存在，请勿重复上传"),
        NET_ERROR(3016, "网络不好请稍后重试");

        private String message;
        private int code;

        ErrorCode(int code, String s) {
            this.message = s;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "msg='" + message + '\'' +
                    '}';
        }
    }

}
