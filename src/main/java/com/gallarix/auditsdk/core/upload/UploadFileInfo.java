/*
 * Serializable request body that groups an audit's uploaded files with the audit number, order
 * number and token. Gson writes each field under its annotated key.
 */
package com.gallarix.auditsdk.core.upload;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UploadFileInfo implements Serializable {

    @SerializedName("orgCode")
    public String orgCode;

    @SerializedName("auditNo")
    public String auditNo;

    @SerializedName("orderNo")
    public String orderNo;

    @SerializedName("token")
    public String token;

    @SerializedName("fileArray")
    public List<FileInfo> fileArray;

    /**
     * orgCode isn't a constructor argument, so it stays null unless it is set here.
     */
    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public UploadFileInfo(String auditNo, String orderNo, String token, List<FileInfo> fileArray) {
        this.auditNo = auditNo;
        this.orderNo = orderNo;
        this.token = token;
        // The list is stored as given, so later changes to it show up in this body.
        this.fileArray = fileArray;
    }

    @Override
    public String toString() {
        // orgCode is not included in this text.
        return "UploadFileInfo{" +
                "auditNo='" + auditNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", token='" + token + '\'' +
                ", fileArray=" + fileArray +
                '}';
    }
}
