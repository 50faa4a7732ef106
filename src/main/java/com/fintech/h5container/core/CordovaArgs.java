package com.fintech.h5container.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova's arguments with unchecked getters: a missing or mistyped argument throws
 * IllegalArgumentException, which Cordova's plugin manager turns into an error for the page.
 */
public class CordovaArgs extends org.apache.cordova.CordovaArgs {

    public CordovaArgs(JSONArray args) {
        super(args);
    }

    /**
     * A missing index or null value throws instead of returning null.
     */
    @Override
    public Object get(int index) {
        try {
            return super.get(index);
        } catch (JSONException e) {
            // Unchecked, so plugin code need not declare JSONException; the original is kept as
            // the cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String getString(int index) {
        try {
            return super.getString(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public boolean getBoolean(int index) {
        try {
            return super.getBoolean(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public JSONObject getJSONObject(int index) {
        try {
            return super.getJSONObject(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
