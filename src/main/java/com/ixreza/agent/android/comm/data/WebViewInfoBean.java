package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;
import java.util.List;

/**
 * One page load in a WebView: timing, resources and errors.
 */
public class WebViewInfoBean {
    @SerializedName("pvid")
    public String pvid;
    @SerializedName("url")
    public String url;
    /**
     * Field names differ from the keys (wn, jen, wpt, wr, we). KEYS and the row use only the keys.
     */
    @SerializedName("wn")
    public String webviewName;
    @SerializedName("pfl")
    public int pfl;
    @SerializedName("jen")
    public int jsErrorNumber;
    @SerializedName("wpt")
    public WebviewPerformanceTiming webviewPerformanceTiming;
    @SerializedName("wr")
    public List<WebviewResourceBean> webviewResources;
    @SerializedName("we")
    public List<WebViewErrorBean> webViewErrors;

    /** Column header of the upload table; the row built by getWebViewInfoValues keeps the same order. */
    public static final String[] KEYS = {"pvid", "url", "wn", "pfl", "jen", "wpt", "wr", "we"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getWebViewInfoValues(JSONObject json) {
        // Any failure drops the whole record: the exception is logged and null is returned.
        try {
            // Order must match KEYS. wpt, wr and we hold a nested object and two lists, so they
            // are read with getJsonValue rather than the string and int getters.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "pvid"),
                    ActivityHandler.getJsonString(json, "url"),
                    ActivityHandler.getJsonString(json, "wn"),
                    ActivityHandler.getJsonInt(json, "pfl"),
                    ActivityHandler.getJsonInt(json, "jen"),
                    ActivityHandler.getJsonValue(json, "wpt"),
                    ActivityHandler.getJsonValue(json, "wr"),
                    ActivityHandler.getJsonValue(json, "we")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse WebViewInfoBean item exception", e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "WebViewInfoBean{" +
                "pvid=" + pvid +
                ", url=" + url +
                ", webviewName=" + webviewName +
                ", pfl=" + pfl +
                ", jsErrorNumber=" + jsErrorNumber +
                ", webviewPerformanceTiming=" + webviewPerformanceTiming +
                ", webviewResources=" + webviewResources +
                ", webViewErrors=" + webViewErrors +
                "}";
    }
}
