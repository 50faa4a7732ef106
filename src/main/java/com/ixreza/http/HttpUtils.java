/*
 * Shared HTTP helpers: a lowercase table of request methods used by method checks, the CR and LF
 * bytes that the parsers scan for, a status-code extractor for response lines, and a test of
 * whether a buffer starts with a known method.
 */
package com.ixreza.http;

import com.ixreza.activity.ActivityHandler;

/** Http 常用工具类.
 *
 */
public final class HttpUtils {
    /** Http 请求方法 */
    public final static String[] httpMethods = new String[] {
            // 0
            "get", //
            // 1
            "post", //
            // 2
            "head", //
            // 3
            "put", //
            // 4
            "delete", //
            // 5
            "trace", //
            // 6
            "options", //
            // 7
            "connect", //
            // 8
            "patch" };

    /** Http 头域中 "Content-Type" 的缓存 */
    public final static String contentTypeKey = "Content-Type".toLowerCase();

    /** 回车换行符 */
    public static byte[] crlf = new byte[] { '\r', '\n' };

    static {
        byte[] hBytes = new byte[] { 'h', 'H' };
    }

    /** Http 响应头的响应码提取.
     *
     * @param responce the responce
     * @return the response code */
    public static int parseResponseCode(String responce) {
        // Null or blank input gives 0 without logging.
        if (responce == null || responce.trim().length() == 0) {
            return 0;
        }

        int code = 0;
        String responceCode = responce;
        try {

            // 测试有的http请求返回 "HTTP/1.1 200 OK" 以及"http/1.1 200 OK"两种形式.
            while (true) {
                // Each pass drops everything up to the first space while a version marker remains,
                // so "HTTP/1.1 200 OK" becomes "200 OK". A marker with no space after it makes
                // substring throw, which is caught and gives 0.
                int flagIndex = responceCode.indexOf("HTTP/");
                if (flagIndex == -1) {
                    flagIndex = responceCode.indexOf("http/");
                }
                if (flagIndex < 0) {
                    break;
                }
                responceCode = responceCode.substring(responceCode.indexOf(' ')).trim();
            }

            responceCode = responceCode.trim();
            // Only the first line is kept, and then its first word, so "200 OK\r\nServer" yields
            // "200". A non-numeric word is logged and gives 0.
            int index = responceCode.indexOf('\n');
            if (index != -1) {
                responceCode = responceCode.substring(0, index);
            }
            String code_str = null;
            index = responceCode.indexOf(' ');
            if (index != -1) {
                code_str = responceCode.substring(0, index);
            } else {
                code_str = responceCode.trim();
            }
            code = Integer.parseInt(code_str);
        } catch (Exception e) {
            ActivityHandler.logNetError("getResponseCode Error!! " + responceCode);
            e.printStackTrace();
        }
        return code;
    }

    /** 通过提取首个词(最多10个字节)来判断是否属于http方法,属于http方法将返回true. */
    public static boolean isHttpMethod(byte[] bytes) {
        String method = null;
        if (bytes != null) {

            // 提取首个词, 最大长度为10.
            byte[] line = new byte[10];
            // Collects the first run of bytes that are not space or tab, up to 10 bytes; leading
            // spaces and tabs are passed over.
            int lineLen = 0;
            for (byte b : bytes) {

                if (b == ' ' || b == '\t') {
                    if (lineLen > 0) {
                        // 首个词已提取,结束循环.
                        break;
                    }
                    continue;
                }

                line[lineLen] = b;
                lineLen++;
                if (lineLen >= line.length) {
                    // 达到最大长度, 结束循环.
                    break;
                }
            }

            // Null input, or input with no such word, leaves method null and the result false.
            if (lineLen > 0) {
                byte[] httpMethod = new byte[lineLen];
                System.arraycopy(bytes, 0, httpMethod, 0, httpMethod.length);
                method = new String(httpMethod);
            }
        }

        // 判断是否属于http方法
        if (method != null) {
            // Comparison ignores case; "OPTIONS" matches the listed "options".
            method = method.toLowerCase();
            String[] checkMethods = httpMethods;
            int length = checkMethods.length;
            // For example, "GET / HTTP/1.1" gives "get", which matches index 0.
            for (int i = 0; i < length; i++) {
                if (method.equals(checkMethods[i])) {
                    return true;
                }
            }
        }

        return false;
    }
}
