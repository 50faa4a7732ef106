/*
 * Wraps a non-null object and hands out FieldAccessor and MethodInvoker instances that read its
 * fields or call its methods by reflection; a null object is rejected with
 * IllegalArgumentException.
 */
package com.ixreza.agent.android.util;

public final class Reflector {
    private Object value;

    public Reflector(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Object can not be null.");
        } else {
            this.value = value;
        }
    }

    public final FieldAccessor field(String name) {
        return new FieldAccessor(this, this.value, name);
    }

    public final MethodInvoker method(String name, Class<?>... types) {
        return new MethodInvoker(this, this.value, name, types);
    }
}
