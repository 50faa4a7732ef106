/*
 * Top-level audit configuration that Gson fills from the data object: the storage Config, the
 * Anychat connection and the AuditPage URLs, with a toString that nests their own string forms.
 */
package com.gallarix.auditsdk.data.model.auditconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuditConfig implements Serializable {
    /*
    "data": {
        "config": {
            "storageType": "obs",
            "accessKey": "dsedsdf",
            "secretKey": "sfdsdfd",
            "uploadHost": "http://xx.com",
            "bucket": "vms-sit"
        },
        "anychat": {
            "port": "8905"
        },
        "auditPage": {
            "sdkUrl": "http://xxxx",
            "pcUrl":"http://xxxx"
        }
	}
    */

    @SerializedName("config")
    public Config config;
    /**
     * Gson reads this from sdkAnychat, or from anychat when that key is used, as in the sample
     * above.
     */
    @SerializedName(value = "sdkAnychat", alternate = "anychat")
    public Anychat anychat;
    @SerializedName("auditPage")
    public AuditPage auditPage;

    @Override
    public String toString() {
        return "AuditConfig{" +
                "config=" + config +
                ", anychat=" + anychat +
                ", auditPage=" + auditPage +
                '}';
    }
}
