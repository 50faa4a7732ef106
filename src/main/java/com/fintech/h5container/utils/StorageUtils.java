/*
 * Static file and storage helpers that share class-level directory fields. When external storage
 * is mounted, checkExternalStorage runs initDirs while appDir is still null. initDirs creates the
 * external app folders and the internal ".loan" tree. checkExternalStorage then stores free space
 * in KB in availableSize, which getAvailableSize returns. The other helpers stand alone: they
 * reset a temporary JPEG file, read a whole file into bytes, resolve a Uri to a path, and return
 * the app files directory.
 */
package com.fintech.h5container.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * * {@link StorageUtils} 管理一些公用的文件处理和磁盘存储，目前仅提供一些简单的读写操作
 */
public class StorageUtils {

    private static final Object lock = new Object();
    public static String dbName = "cache.db";
    public static String filePath = null;
    /**
     * A fixed internal data path; appDir and its subfolders are built under it rather than from a
     * Context.
     */
    private static String dataDir = "/data/data/com.fintech.h5container/";
    private static String appDir;
    private static String imageDir;
    private static String dbDir;
    private static String localFileDir;
    private static String externalRoot;
    private static String externalAppDir;
    private static String externalImageDir;
    /**
     * Free space in KB. It is 0 until checkExternalStorage runs, and 0 when storage is not
     * mounted.
     */
    private static long availableSize;
    /**
     * Log tag，最大不能超过23个字符
     **/
    private static final String TAG = StorageUtils.class.getSimpleName();
    private static String upgradeDir;

    private StorageUtils() {

    }

    /**
     * 获取系统中可用磁盘空间大小
     *
     * @return
     */
    public static final long getAvailableSize() {
        return availableSize;
    }

    public static File getTempCompressFile(String subFolder) {
        File parentFile = new File(subFolder);
        // The mkdirs result is not checked. If it fails, createNewFile below throws IOException,
        // which is only printed.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File tempCompressFile = new File(parentFile, "/tempCompress.jpg");
        // An existing file is deleted and not recreated, so the returned File is then absent on
        // disk. An empty file is created only when none existed.
        if (tempCompressFile.exists() && tempCompressFile.isFile()) {
            tempCompressFile.delete();
        } else {
            try {
                tempCompressFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return tempCompressFile;
    }


    public static String getPathFromUri(Activity activity, Uri data) {
        // API level 19 and above use getPathKitKat; older levels use getPathLegacy.
        return Build.VERSION.SDK_INT >= 19 ? UriPathResolver.getPathKitKat(activity, data) : UriPathResolver.getPathLegacy(activity, data);
    }

    public static final boolean checkExternalStorage() {
        boolean result = false;
        String status = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {

            // appDir is set only inside initDirs, and only when storage is mounted, so directory
            // setup repeats on each mounted check until it succeeds.
            if (StorageUtils.appDir == null) {
                StorageUtils.initDirs();
            }

            File sdcardDir = Environment.getExternalStorageDirectory();

            // 获取/sdcard 目录的状态信息
            StatFs sf = new StatFs(sdcardDir.getPath());

            // 获取一个磁盘块的字节数
            long blockSize = sf.getBlockSize();

            // 获取可用磁盘块的个数
            long blockCount = sf.getAvailableBlocks();

            // Example: 4096-byte blocks × 1000 free blocks = 4,096,000 bytes, and 4,096,000 / 1024
            // = 4000 KB. Both operands are long, so the product does not overflow int.
            StorageUtils.availableSize = (blockSize * blockCount) / 1024;

            result = true;
        } else {
            StorageUtils.availableSize = 0;
            result = false;
        }

        return result;
    }

    /**
     * 读取文件内容,返回给定路径文件的字节缓冲区
     *
     * @param path 文件路径
     * @return byte[] 包含文件读取内容的字节缓冲区
     */
    public static byte[] readFileBytes(String path) {
        try {
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(path));
            // The buffer is sized from available(), the count readable without blocking, and
            // filled by a single read call.
            byte[] bytes = new byte[reader.available()];
            reader.read(bytes);
            reader.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    private static final void initDirs() {
        String state = Environment.getExternalStorageState();

        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {

            File d = Environment.getExternalStorageDirectory();

            // Built from the parent and name with a trailing separator, so folder names can be
            // appended directly.
            externalRoot = d.getParent() + File.separator + d.getName() + File.separator;
            StorageUtils.externalAppDir = StorageUtils.externalRoot + ".loan/";

            d = new File(StorageUtils.externalAppDir);
            if (!d.exists()) {
                d.mkdirs();
            }

            StorageUtils.externalImageDir = StorageUtils.externalAppDir + "DCIM/image/";
            d = new File(StorageUtils.externalImageDir);
            if (!d.exists()) {
                d.mkdirs();
            }


            // The internal tree is created only inside the mounted branch, so it is never set up
            // when external storage is unavailable.
            StorageUtils.appDir = StorageUtils.dataDir + ".loan/";
            d = new File(StorageUtils.appDir);
            if (!d.exists()) {
                d.mkdirs();
            }

            /**
             * 本地文件目录
             */
            StorageUtils.localFileDir = StorageUtils.appDir + "localfile/";
            d = new File(StorageUtils.localFileDir);
            if (!d.exists()) {
                d.mkdirs();
            }
            /**
             * 升级目录
             */
            StorageUtils.upgradeDir = StorageUtils.appDir + "upgrade/";
            d = new File(StorageUtils.upgradeDir);
            if (!d.exists()) {
                d.mkdirs();
            }
            StorageUtils.imageDir = StorageUtils.appDir + "DCIM/image/";
            d = new File(StorageUtils.imageDir);
            if (!d.exists()) {
                d.mkdirs();
            }

            StorageUtils.dbDir = StorageUtils.appDir + "db/";
            d = new File(StorageUtils.dbDir);
            if (!d.exists()) {
                d.mkdirs();
            }
        }

    }


    public static String getFilesPath(Context context) {
        return getFilesDir(context).getPath();
    }

    public static File getFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        // Returns the directory if it exists or if mkdirs creates it; otherwise returns null.
        return !filesDir.exists() && !filesDir.mkdirs() ? null : filesDir;
    }
}
