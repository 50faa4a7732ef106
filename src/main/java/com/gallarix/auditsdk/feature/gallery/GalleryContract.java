package com.gallarix.auditsdk.feature.gallery;

import com.gallarix.auditsdk.core.upload.UploadStatus;

import java.util.List;
import java.util.Queue;

/**
 * Contract between the audit screen and the attachment upload: photos picked from the gallery
 * (at most 4) go up through the UploadManager and are then recorded with the back end.
 */
public interface GalleryContract {
    interface GalleryView {
        /**
         * Shown when an upload is started with nothing selected.
         */
        void warnNoPicChosen();

        /**
         * Shown when more than 4 photos are ticked in the picker or handed to startUpload.
         */
        void warnPhotoLimitExceeded();

        /**
         * Called before the files go up; the screen can block input until success or failure.
         */
        void onUploadStart();

        /** hasFailed false: the upload ended without a retry to offer. */
        void onUploadFail(Queue<UploadStatus> finalQueue, boolean hasFailed);

        void onUploadSuccess();
    }

    interface GalleryPresenter {
        void release();

        boolean isUploading();

        void clearPhotos();

        /** retry true: upload the failed photos again; false: give them up. */
        void retryUpload(boolean retry);

        /** The live selection, which the picture page adds to and removes from. */
        List<String> getSelection();

        void startUpload();

        void setFileType(String fileType);
    }
}
