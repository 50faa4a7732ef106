package com.fintech.h5container.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 判断字符串是否不为空（null或仅含空白字符）
     * @param str--需要判断的字符串
     * @return 如果不为空返回true，反之返回false
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }


    /**
     * 判断字符串是否为空（null或仅含空白字符）
     * @param str--需要判断的字符串
     * @return 如果为空返回true，反之返回false
     */
    public static boolean isEmpty(String str) {
        // trim drops leading and trailing characters up to U+0020, so " \t" counts as empty.
        return str == null || "".equals(str.trim());
    }
}
