/*
 * Null-tolerant emptiness check: a null collection counts as empty.
 */
package com.fintech.h5container.utils;

import java.util.Collection;

/**
 * Collection工具类
 *
 */
public abstract class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
