package com.tendcloud.tenddata;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for TalkingData's ad access record (vendor ad service, not served). */
public class AccessInfo {
    private final String adKey;
    private final String installed;

    public AccessInfo(String adKey, String installed) {
        this.adKey = adKey;
        this.installed = installed;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("ad_key", adKey).put("installed", installed).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
