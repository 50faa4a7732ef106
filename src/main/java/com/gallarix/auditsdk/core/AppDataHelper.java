/*
 * Holds the SDK's session settings from two sources. The host's app JSON string backs the URL,
 * order, key and auth getters. A map of AuditConfig objects keyed by app id backs the rest, and
 * only the entry for currentAppId is read. setAppJson must come before any app JSON getter, and
 * putConfig plus setCurrentAppId before any config getter, because those getters dereference their
 * results without null checks.
 */
package com.gallarix.auditsdk.core;

import android.text.TextUtils;

import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;
import com.gallarix.auditsdk.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataHelper {
    /**
     * ConcurrentHashMap rejects null keys and values, so putConfig with a null appId or config
     * throws.
     */
    private final Map<String, AuditConfig> configMap = new ConcurrentHashMap<>();
    private volatile String currentAppId;
    private JSONObject appJson;

    public void setAppJson(String appJson) {
        // the app json carries the api key, so its content is not logged
        Logger.info("AppDataHelper", "setAppJsonData() called");
        // On unparsable input the exception is only printed, and the previously set JSON stays in
        // place.
        try {
            this.appJson = new JSONObject(appJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAppJson() {
        return appJson;
    }

    public String getPageUrl(boolean isH5) {
        String url;
        // The config is only used in the native branch; the H5 URL comes whole from the app JSON.
        AuditConfig config = getConfig();
        if (isH5) {
            url = getAppJson().optString("auditH5Page");
        } else {
            String baseUrl = getBaseUrl();
            // Trims one trailing slash before appending sdkUrl, so "host/api/" becomes "host/api".
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            url = baseUrl + config.auditPage.sdkUrl;
        }
        return url;
    }

    public String getBaseUrl() {
        String baseUrl;
        baseUrl = getAppJson().optString("auditBaseUrl");
        return baseUrl;
    }

    public String getOrderId() {
        try {
            // auditOrder holds a nested JSON string; if it is missing, optString gives "", which
            // fails to parse and surfaces as a RuntimeException.
            JSONObject json = new JSONObject(getOrder());
            return json.optString("orderId");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOrder() {
        return getAppJson().optString("auditOrder");
    }

    public String getApiKey() {
        return getAppJson().optString("auditApiKey");
    }

    public String getOrgCode() {
        return getAppJson().optString("auditOrgCode");
    }

    public String getAppKey() {
        return getConfig().config.appKey;
    }

    public String getSecretKey() {
        return getConfig().config.secretKey;
    }

    public String getUploadHost() {
        return getConfig().config.uploadHost;
    }

    public String getBucket() {
        return getConfig().config.bucket;
    }

    public String getAnychatHost() {
        return getConfig().anychat.host;
    }

    public int getAnychatPort() {
        return Integer.valueOf(getConfig().anychat.port);
    }

    public void setCurrentAppId(String appId) {
        this.currentAppId = appId;
    }

    public String getCurrentAppId() {
        return currentAppId;
    }

    public void putConfig(String appId, AuditConfig config) {
        configMap.put(appId, config);
    }

    public synchronized boolean hasConfig(String appId) {
        // True only when the app id is the current one and a config is stored for it; a config
        // stored under another id does not count.
        return TextUtils.equals(appId, currentAppId) && configMap.get(appId) != null;
    }

    private AuditConfig getConfig() {
        // Returns null until a config is stored under the current app id.
        return configMap.get(currentAppId);
    }

    public String getStorageType() {
        return getConfig().config.storageType;
    }

    public JSONObject getAuthData() {
        return getAppJson().optJSONObject("authData");
    }
}
