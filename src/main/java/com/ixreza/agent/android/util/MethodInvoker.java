/*
 * Calls one named method on a target object by reflection. findMethod starts from the target's
 * runtime class and climbs its superclasses until one declares a method with exactly the given
 * parameter types, then makes it accessible. invoke calls that method with the arguments and casts
 * the result, and a missing method, a failed call or a failed cast all give null.
 */
package com.ixreza.agent.android.util;

import java.lang.reflect.Method;

public final class MethodInvoker {
    private Class<?> type;
    private Object target;
    private String methodName;
    private Class<?>[] paramTypes;

    public MethodInvoker(Reflector reflector, Object value, String name, Class... types) {
        this.target = value;
        this.methodName = name;
        this.paramTypes = types;
    }

    public final <T> T invoke(Class<T> returnType, Object... args) {
        Object result = null;
        Method method = this.findMethod();
        if (method != null) {
            try {
                result = returnType.cast(method.invoke(this.target, args));
            } catch (Exception e) {
            }
        }

        return (T) result;
    }

    private Method findMethod() {
        if (this.type == null) {
            this.type = this.target.getClass();
        }

        Method method = null;

        // Walk up the hierarchy until the method is found
        Class<?> c;
        // The loop stops before Object, so methods declared only on Object are never found.
        for(c = this.type; c != Object.class; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(this.methodName, this.paramTypes);
                method.setAccessible(true);
                break;
            } catch (Exception e) {
            }
        }

        return method;
    }
}
