/*
 * Writes a single boxed value into a named private SharedPreferences file synchronously and
 * reports whether the commit succeeded.
 */
package com.fintech.h5container.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：用来进行SharedPreferences存取操作。
 * 文件存储名称，key，对应的value值。
 */
public class PreferenceUtils {

    /**
     * @param context 上下文
     * @param name 文件存储名称
     * @param key key
     * @param value 对应的value值
     * @return boolean
     */
    @SuppressLint("WorldWriteableFiles")
    public static boolean putPreference(Context context,String name,String key,Object value){
        boolean flag = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(name,Context
                .MODE_PRIVATE);
        // The type is chosen by simple class name, so only String, Integer, Boolean, Long and
        // Float are stored. Any other type writes nothing but still commits, and a null value
        // throws NullPointerException here.
        String className = value.getClass().getSimpleName();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (sharedPreferences != null) {
            if (className.equals("String")) {
                edit.putString(key, (String) value);
            } else if (className.equals("Integer")) {
                edit.putInt(key, (Integer) value);
            } else if (className.equals("Boolean")) {
                edit.putBoolean(key, (Boolean) value);
            } else if (className.equals("Long")) {
                edit.putLong(key, (Long) value);
            } else if (className.equals("Float")) {
                edit.putFloat(key, (Float) value);
            }
            // commit blocks until the write finishes and returns its success, which becomes the
            // result.
            flag = edit.commit();
        }
        return flag;
    }
}
