/*
 * Forwards info and error log calls to a logging API class found by name at run time, so that
 * class need not be present when this code compiles. info and error fill in the class name, load
 * the class with Class.forName, and call its static method of the same name with (String, Class,
 * String) through invokeStatic. A class that cannot be loaded is caught and written through LOG.e.
 * Reflective failures inside invokeStatic print a stack trace and yield null.
 */
package com.fintech.h5container.utils;

import android.text.TextUtils;

import com.fintech.h5container.core.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 基于nuxLog-api的log写入实现
 * 提供通过反射方式实现的公共invoke方法
 */
public enum NuxLogger {

    /**
     * The single enum constant is the one shared instance; apiClassName and tag belong to it.
     */
    INSTANCE;

    private String apiClassName;

    private String tag = getClass().getSimpleName();

    /**
     * 通过反射方式访问其他工程组建----- 类方法
     *
     * @param aClass
     * @param methodName
     * @param methodParams
     * @param paramTypes
     * @return
     */
    public static Object invokeStatic(Class<?> aClass, String methodName, Object[] methodParams, Class<?>[] paramTypes) {
        // null is returned both when the method returns null or void and when reflection fails, so
        // callers cannot tell these cases apart.
        Object returnValue = null;
        Method method;
        try {
            method = aClass.getMethod(methodName, paramTypes);
            // A null receiver is passed, so only static methods can succeed; a non-static method
            // throws NullPointerException, which is caught below.
            returnValue = method.invoke(null, methodParams);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    private void initApiClass() {
        // Filled on first use; once it is set, later calls keep that value.
        if (TextUtils.isEmpty(apiClassName)) {
            apiClassName = "com.fintech.nuxlog.api.NuxLogAPI";
        }
    }

    public void info(String applicationName, Class aclass, String message) {
        initApiClass();
        try {
            invokeStatic(Class.forName(apiClassName), "info",
                         new Object[]{applicationName, aclass, message},
                         new Class[]{String.class, Class.class, String.class});
        } catch (Exception e) {
            LOG.e(tag, e.toString());
        }
    }

    public void error(String applicationName, Class aclass, String message) {
        initApiClass();
        try {
            invokeStatic(Class.forName(apiClassName), "error",
                         new Object[]{applicationName, aclass, message},
                         new Class[]{String.class, Class.class, String.class});
        } catch (Exception e) {
            LOG.e(tag, e.toString());
        }
    }
}
