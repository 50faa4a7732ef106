/*
 * Reads one named field of a target object by reflection. get looks the field up on the class
 * given to setType, or on the target's runtime class if none was given, makes it accessible, reads
 * it and casts the value to the requested type. A missing field or a failed read gives null, and
 * only fields declared on that exact class are found.
 */
package com.ixreza.agent.android.util;

import java.lang.reflect.Field;

public final class FieldAccessor {
    private Class<?> type;
    private Object target;
    private String fieldName;

    public FieldAccessor(Reflector reflector, Object value, String name) {
        this.target = value;
        this.fieldName = name;
    }

    public final <T> T get(Class<T> type) {
        return type.cast(this.readField(this.findField()));
    }

    public final FieldAccessor setType(Class<?> type) {
        this.type = type;
        return this;
    }

    private Field findField() {
        if (this.type == null) {
            this.type = this.target.getClass();
        }

        Field field = null;

        try {
            field = this.type.getDeclaredField(this.fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
        }

        return field;
    }

    private Object readField(Field field) {
        Object value = null;
        if (field != null) {
            try {
                value = field.get(this.target);
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
        }

        return value;
    }
}
