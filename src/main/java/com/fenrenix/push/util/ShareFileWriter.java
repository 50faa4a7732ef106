/*
 * Writes a one-line share file into the public Downloads directory, named by
 * PushHelper2.getSharedFileSuffix. The line holds the package name and the MPUSH_GATEWAY meta-data
 * joined by a fixed separator. StorageUtil.readShareFile builds the same line as its fallback and
 * schedules this task when its file is missing.
 */
package com.fenrenix.push.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

final class ShareFileWriter implements Runnable {
    final Context context;

    ShareFileWriter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String SDState = Environment.getExternalStorageState();
        // Without mounted external storage, nothing is written and only a debug line is logged.
        if (Environment.MEDIA_MOUNTED.equals(SDState)) {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File mPushFile = new File(downloadDir, PushHelper2.getSharedFileSuffix(context));
            try {
                // Write errors are logged as warnings and not rethrown.
                FileOutputStream is = new FileOutputStream(mPushFile);
                is.write((context.getPackageName() + "&&45&&" + PushHelper2.getMetaData(context, "MPUSH_GATEWAY")).getBytes());
                is.close();
                LogUtils.debug(StorageUtil.TAG, "写入共享文件成功");
            } catch (Exception e) {
                LogUtils.warn(StorageUtil.TAG, e.getMessage());
            }
        } else {
            LogUtils.debug(StorageUtil.TAG, "写入共享文件失败");
        }
    }
}
