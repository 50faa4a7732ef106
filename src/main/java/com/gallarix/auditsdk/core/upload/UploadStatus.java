/*
 * Mutable per-file state for the upload queue. It holds the source path, the path actually sent
 * after any compression, and the retry count that drives the backoff delay.
 */
package com.gallarix.auditsdk.core.upload;

import com.gallarix.auditsdk.util.Logger;

import java.io.File;

public class UploadStatus {
    private boolean uploadSuccess = false;
    private String targetPath;
    /**
     * Original path; UploadManager uses it as the success key, so it identifies the file across
     * retries.
     */
    private String filePath;
    private int retryCount;

    public UploadStatus(String filePath) {
        this.filePath = filePath;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDisplayPath() {
        try {
            String displayName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns this so calls can chain; UploadManager increments before checking its limit of 3.
     */
    public UploadStatus incrementRetry() {
        retryCount = retryCount + 1;
        Logger.info("UploadStatus", "retryCount=" + retryCount);
        return this;
    }

    /**
     * Delay in ms is 2^retryCount × 100: one failure gives 200 ms, two give 400 ms, and zero would
     * give 100 ms, though the manager only sleeps when the count is above zero.
     */
    public long getRetryDelay() {
        return (long) Math.pow(2, retryCount) * 100;
    }

    @Override
    public String toString() {
        return "UploadStatus{" +
                "retryCount=" + retryCount +
                ", targetPath='" + targetPath + '\'' +
                ", uploadSuccess=" + uploadSuccess +
                '}';
    }

    /**
     * Set by UploadManager to the compressed copy's path, or to the source's absolute path when no
     * compression happened.
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
