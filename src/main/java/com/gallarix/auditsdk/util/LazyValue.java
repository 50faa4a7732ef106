/*
 * Computes a value on the first get by calling the subclass's create, then returns the stored
 * result; the null check is repeated inside a lock on this object.
 */
package com.gallarix.auditsdk.util;

public abstract class LazyValue<T> {
    private T value;

    public final T get() {
        // A null from create is not cached, so get calls create again each time until it returns
        // non-null.
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }

    protected abstract T create();
}
