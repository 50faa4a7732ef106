/*
 * Serializable pair of page URLs, sdkUrl and pcUrl, mapped by Gson from the auditPage object;
 * toString prints both in quotes.
 */
package com.gallarix.auditsdk.data.model.auditconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuditPage implements Serializable {
    /*
        "sdkUrl": "http://xxxx",
        "pcUrl": "http://xxxx"
    */
    @SerializedName("sdkUrl")
    public String sdkUrl;
    @SerializedName("pcUrl")
    public String pcUrl;

    @Override
    public String toString() {
        return "AuditPage{" +
                "sdkUrl='" + sdkUrl + '\'' +
                ", pcUrl='" + pcUrl + '\'' +
                '}';
    }
}
