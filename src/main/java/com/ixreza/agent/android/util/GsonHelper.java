/*
 * Wraps one shared Gson for JSON conversion behind static methods. The Gson is created only in the
 * private constructor, so getInstance must have run at least once before toJson, fromJson,
 * fromJsonType or toJsonTree, which all read the static field.
 */
package com.ixreza.agent.android.util;

import com.ixreza.gson.Gson;
import com.ixreza.gson.JsonElement;

import java.lang.reflect.Type;

public final class GsonHelper {
    /**
     * Assigned only in the constructor, so it stays null until getInstance first creates the
     * instance.
     */
    private static Gson gson;
    private static GsonHelper instance;

    private GsonHelper() {
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonType(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static JsonElement toJsonTree(Object src) {
        return gson.toJsonTree(src);
    }
}
