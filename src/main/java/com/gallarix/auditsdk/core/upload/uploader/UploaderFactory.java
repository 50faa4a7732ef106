/*
 * Maps a storage type string to an uploader built with the SDK's shared AppDataHelper: fps to
 * FpsUploader, iobs and obs to IobsUploader, anything else to the no-op DefaultUploader.
 */
package com.gallarix.auditsdk.core.upload.uploader;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;

public class UploaderFactory {
    public static Uploader create(String storageType) {
        final AppDataHelper dataHelper = AuditSdk.get().getDataHelper();
        // storageType must not be null, because switching on a null String throws
        // NullPointerException.
        switch (storageType) {
            case "fps":
                return new FpsUploader(dataHelper);
            case "iobs":
                return new IobsUploader(dataHelper);
            case "obs":
                return new IobsUploader(dataHelper);
            default:
                return new DefaultUploader(dataHelper);
        }
    }
}
