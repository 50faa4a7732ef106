/*
 * Base type for storage back ends: it holds the shared AppDataHelper and a log tag equal to the
 * concrete subclass's simple name, and each subclass reports results through Callback2.
 */
package com.gallarix.auditsdk.core.upload.uploader;

import com.gallarix.auditsdk.core.AppDataHelper;

import java.io.File;

public abstract class Uploader {
    protected final AppDataHelper dataHelper;
    protected final String tag = getClass().getSimpleName();
    public Uploader(final AppDataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }
    public abstract void upload(File file, Callback2 callback2);
    public abstract void cancel();

    public interface Callback2 {
        void onSuccess(String key);

        void onFailure(int code, String s);
    }
}
