package com.fenrenix.push.util;

import java.util.Collection;
import java.util.Map;

public class StringUtils {
    /**
     * True for null, and for an empty text, collection, map or array.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        if (o instanceof Object[]) return ((Object[]) o).length == 0;
        // Any other type, numbers and primitive arrays included, is never empty.
        return false;
    }
}
