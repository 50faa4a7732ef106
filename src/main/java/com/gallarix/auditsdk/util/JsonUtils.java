/*
 * Deserializes a JSON string into the given class with a new Gson instance per call; any parse
 * error is printed and gives null, so callers must check for null.
 */
package com.gallarix.auditsdk.util;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classType) {
        Gson gson = new Gson();
        T object = null;
        try {
            object = gson.fromJson(json, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
