package com.ixreza.agent.android.comm.data;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.gson.annotations.SerializedName;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;

/**
 * A JavaScript error on a page (the injected script's error keys).
 */
public class WebViewErrorBean {
    /**
     * Each serialized name equals its entry in KEYS; rename both together or the uploaded column
     * and the bean field stop lining up.
     */
    @SerializedName("pvid")
    public String pvid;
    @SerializedName("url")
    public String url;
    @SerializedName("msg")
    public String msg;
    @SerializedName("line")
    public int line;
    @SerializedName("col")
    public int col;
    @SerializedName("file")
    public String file;
    @SerializedName("num")
    public int num;
    @SerializedName("stack")
    public String stack;
    @SerializedName("flag")
    public int flag;
    @SerializedName("name")
    public String name;
    @SerializedName("time")
    public long time;

    /** Column header of the upload table; the row built by getWebViewErrorValues keeps the same order. */
    public static final String[] KEYS = {"pvid", "url", "msg", "line", "col", "file", "num", "stack", "flag", "name", "time"};

    /** One row in KEYS order, or null when the record can't be read. */
    public static Object[] getWebViewErrorValues(JSONObject json) {
        // If any lookup throws, the whole record is dropped: the exception is logged and null is
        // returned, so no row is uploaded with a gap in it.
        try {
            // Values must stay at the same index as their names in KEYS. A column added to KEYS
            // needs its value at that index here, or every later column shifts by one.
            return new Object[] {
                    ActivityHandler.getJsonString(json, "pvid"),
                    ActivityHandler.getJsonString(json, "url"),
                    ActivityHandler.getJsonString(json, "msg"),
                    ActivityHandler.getJsonInt(json, "line"),
                    ActivityHandler.getJsonInt(json, "col"),
                    ActivityHandler.getJsonString(json, "file"),
                    ActivityHandler.getJsonInt(json, "num"),
                    ActivityHandler.getJsonString(json, "stack"),
                    ActivityHandler.getJsonInt(json, "flag"),
                    ActivityHandler.getJsonString(json, "name"),
                    ActivityHandler.getJsonLong(json, "time")
            };
        } catch (Exception e) {
            LogManager.getLogger().error("parse WebViewErrorBean item exception", e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "WebViewErrorBean{" +
                "pvid=" + pvid +
                ", url=" + url +
                ", msg=" + msg +
                ", line=" + line +
                ", col=" + col +
                ", file=" + file +
                ", num=" + num +
                ", stack=" + stack +
                ", flag=" + flag +
                ", name=" + name +
                ", time=" + time +
                "}";
    }
}
