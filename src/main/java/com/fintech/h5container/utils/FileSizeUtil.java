/*
 * Measures a string's encoded byte length and reports it in bytes or kilobytes. getStringSize
 * encodes and logs the string, then convertSize scales the count by unit code: -1 means bytes, -2
 * means KB, and any other code also gives bytes.
 */
package com.fintech.h5container.utils;

/**
 * 文件内容大小工具类
 */

public class FileSizeUtil {
    /**
     * A rate of 1.0 leaves the byte count unchanged in every branch.
     */
    private static final double BASE64_TRANSFER_RATE = 1.0f;
    private static final int BYTE2KB = 1024;


    /**
     * 将大小转换成不同的单位
     * * @param sizeUnit -1：代表 B ， -2 :代表 KB
     */
    private static float convertSize(long fileSizeBytes, int sizeUnit) {
        if (-1 == sizeUnit) {

            return (float) (fileSizeBytes * BASE64_TRANSFER_RATE);

        } else if (-2 == sizeUnit) {

            // Example: 3072 bytes with unit -2 gives 3072 / 1024 = 3.0.
            return (float) (fileSizeBytes * BASE64_TRANSFER_RATE / (double) BYTE2KB);
        }

        return (float) (fileSizeBytes * BASE64_TRANSFER_RATE);
    }


    /**
     * 获取字节流大小
     *
     * @param buff 字节流
     * @return float
     */
    public static float getStringSize(String buff, int sizeUnit) {

        // getBytes uses the default charset, so under a multi-byte charset such as UTF-8 a
        // non-ASCII character counts as several bytes.
        long size = buff.getBytes().length;

        LogUtil.debug("FileSizeUtil", "get64Size(FileSizeUtil.java:22)base64--!" + size);

        return convertSize(size, sizeUnit);
    }
}
