/*
 * Returns the part of a qualified class name after its last dot.
 */
package com.gallarix.auditsdk.util;

public class StringUtils {
    public static String getSimpleName(String className) {
        // "com.a.Foo" gives "Foo", a name without a dot gives "", and null gives null.
        return className == null ?
                null :
                className.lastIndexOf(".") == -1 ?
                        "" :
                        className.substring(className.lastIndexOf(".") + 1);
    }
}
