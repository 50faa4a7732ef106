/*
 * Serializable record of one uploaded file, built once the storage platform returns an id. Gson
 * writes each field under its annotated key, and every value, including the size, is text.
 */
package com.gallarix.auditsdk.core.upload;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
文件信息类。
 */
public class FileInfo implements Serializable {
    @SerializedName("fileId")
    public String fileId;  //文件唯一标识

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("fileSize")
    public String fileSize;

    @SerializedName("fileSuffix")
    public String fileSuffix;

    /**
     * UploadManager fills this with the audit number it was started with.
     */
    @SerializedName("fileClassify")
    public String fileClassify;//审核编号

    /**
     * The size arrives as a long byte count and is kept as a decimal string.
     */
    public FileInfo(String fileId, String filename, long fileSize, String fileSuffix, String fileClassify) {
        this.fileId = fileId;
        this.fileName = filename;
        // For example, 2048 becomes "2048", matching the string-typed JSON field.
        this.fileSize = String.valueOf(fileSize);
        this.fileSuffix = fileSuffix;
        this.fileClassify = fileClassify;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", fileClassify='" + fileClassify + '\'' +
                '}';
    }
}
