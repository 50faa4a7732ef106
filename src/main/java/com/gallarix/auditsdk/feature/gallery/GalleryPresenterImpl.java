package com.gallarix.auditsdk.feature.gallery;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.core.upload.FileInfo;
import com.gallarix.auditsdk.core.upload.UploadFileInfo;
import com.gallarix.auditsdk.core.upload.UploadManager;
import com.gallarix.auditsdk.core.upload.UploadStatus;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Uploads the chosen photos with the UploadManager; the files that went up are then recorded
 * with the back end (saveFileUploadStatus) for the audit and order.
 */
public class GalleryPresenterImpl implements GalleryContract.GalleryPresenter, UploadManager.UploadCallback {
    private static final String TAG = "GalleryPresenter";
    /**
     * This is the same limit the picture page warns about.
     */
    private static final int MAX_PHOTOS = 4;
    private final GalleryContract.GalleryView view;
    private final AuditPageConfig config;
    private final List<String> selection = new ArrayList<>();
    private UploadManager uploadManager;
    /**
     * The field is volatile so isUploading sees the value set from the upload callbacks, whatever
     * thread they run on.
     */
    private volatile boolean uploading;
    private String fileType;

    public GalleryPresenterImpl(GalleryContract.GalleryView view, AuditPageConfig config) {
        this.view = view;
        this.config = config;
    }

    /**
     * The manager is created on first use, so release before any upload has nothing to free.
     */
    private UploadManager manager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(this);
        }
        return uploadManager;
    }

    @Override
    public void startUpload() {
        if (selection.isEmpty()) {
            view.warnNoPicChosen();
            return;
        }
        if (selection.size() > MAX_PHOTOS) {
            view.warnPhotoLimitExceeded();
            return;
        }
        Logger.info(TAG, "startUpload() type = " + fileType + ", photos = " + selection.size());
        uploading = true;
        view.onUploadStart();
        // A copy is sent, so ticks made during the upload do not change the files going up.
        manager().startUpload(config.getAuditNo(), new ArrayList<>(selection));
    }

    @Override
    public void onUploadSuccess(List<FileInfo> fileInfos) {
        AppDataHelper helper = AuditSdk.get().getDataHelper();
        UploadFileInfo info = new UploadFileInfo(config.getAuditNo(), helper.getOrderId(), helper.getCurrentAppId(), fileInfos);
        DataSource.getInstance().saveFileUploadStatus(info, new DataSource.Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                uploading = false;
                // The selection is cleared only once the back end has recorded the files. On error
                // it stays for another try.
                selection.clear();
                view.onUploadSuccess();
            }

            @Override
            public void onError(String code, String msg) {
                EventLogger.logUploadError(code);
                uploading = false;
                // A null queue and false mean nothing is left to retry: the files are up and only
                // the recording failed.
                view.onUploadFail(null, false);
            }
        });
    }

    @Override
    public void onUploadFailed(Queue<UploadStatus> failedQueue) {
        // uploading stays true here. It is cleared by retryUpload(false) or when the recording
        // step ends.
        view.onUploadFail(failedQueue, true);
    }

    @Override
    public void retryUpload(boolean retry) {
        if (retry) {
            manager().retryUpload2();
        } else {
            uploading = false;
            manager().clear();
        }
    }

    @Override
    public boolean isUploading() {
        return uploading;
    }

    @Override
    public void clearPhotos() {
        selection.clear();
    }

    @Override
    public List<String> getSelection() {
        return selection;
    }

    @Override
    public void setFileType(String fileType) {
        this.fileType = fileType;
        EventLogger.logStorage(fileType);
    }

    @Override
    public void release() {
        if (uploadManager != null) {
            uploadManager.release();
        }
    }
}
