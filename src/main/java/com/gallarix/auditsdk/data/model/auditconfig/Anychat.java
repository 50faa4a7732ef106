/*
 * Serializable host and port for the Anychat connection, mapped by Gson; the port is kept as a
 * String, as in the sample "8905".
 */
package com.gallarix.auditsdk.data.model.auditconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Anychat implements Serializable {
    /*
    "port": "8905"
    */
    @SerializedName("host")
    public String host;

    @SerializedName("port")
    public String port;

    @Override
    public String toString() {
        return "Anychat{" +
                "host='" + host + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
