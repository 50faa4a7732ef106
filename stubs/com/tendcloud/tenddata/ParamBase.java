package com.tendcloud.tenddata;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in for TalkingData's parameter base class (vendor SDK, not served). */
public abstract class ParamBase {

    public abstract Map<String, String> toMap();

    public String toParamString() {
        return new JSONObject(toMap()).toString();
    }
}
