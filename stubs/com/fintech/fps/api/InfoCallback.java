package com.fintech.fps.api;

import org.json.JSONObject;

/** Stand-in for the FPS file service client's result callback (vendor SDK, not served); see LiteFps. */
public interface InfoCallback {
    void fail(int errorCode, String message, JSONObject reply);

    void success(String key, JSONObject reply);
}
