package com.gallarix.auditsdk.data.model.auditconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The upload back end is chosen from storageType by UploaderFactory.
 */
public class Config implements Serializable {
    /*
    "storageType": "obs",
    "accessKey": "dsedsdf",
    "secretKey": "sfdsdfd",
    "bucket": "contractsigning-sit"
    */
    /**
     * 上传文件类型字段 iobs obs fps
     */
    @SerializedName("storageType")
    public String storageType;
    /**
     * FPS 上传文件获取文件的 apiKey
     */
    @SerializedName(value = "externAppKey", alternate = "accessKey")
    public String appKey;
    /**
     * FPS 上传文件获取文件的 apiSecret
     */
    @SerializedName("secretKey")
    public String secretKey;
    /**
     * FPS 上传文件获取文件的 url 前缀
     */
    @SerializedName(value = "host", alternate = "uploadHost")
    public String uploadHost;
    /**
     * OBS 上传文件的bucket名字
     */
    @SerializedName("bucket")
    public String bucket;

    /**
     * toString prints secretKey unmasked, unlike the uploader log.
     */
    @Override
    public String toString() {
        return "Config{" +
                "storageType='" + storageType + '\'' +
                ", appKey='" + appKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", uploadHost='" + uploadHost + '\'' +
                ", bucket='" + bucket + '\'' +
                '}';
    }
}
