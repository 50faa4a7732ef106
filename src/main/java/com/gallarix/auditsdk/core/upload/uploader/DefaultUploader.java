/*
 * Fallback uploader whose upload and cancel do nothing, so the callback passed to upload is never
 * invoked and nothing is sent.
 */
package com.gallarix.auditsdk.core.upload.uploader;

import com.gallarix.auditsdk.core.AppDataHelper;

import java.io.File;

public class DefaultUploader extends Uploader {
    public DefaultUploader(AppDataHelper dataHelper) {
        super(dataHelper);
    }

    @Override
    public void upload(File file, Callback2 callback) {
        //NoOp
    }

    @Override
    public void cancel() {
        //NoOp
    }
}
