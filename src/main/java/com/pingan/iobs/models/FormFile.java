/*
 * Describes one part of a multipart form upload: its parameter name, file name and content type,
 * plus a body taken from a stream, a file or a byte array. It also keeps the body's total size and
 * the offset and length of the range to send. Only the constructor used fills data, file or
 * inStream, and the others stay null, so callers must read whichever source was set.
 */
package com.pingan.iobs.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class FormFile implements Serializable {
    /**
     * This default is used when a file or byte-array constructor receives a null contentType; the
     * stream constructor assigns its argument directly, so it can leave this null.
     */
    private String contentType = "application/octet-stream";
    private byte[] data;
    private File file;
    private long fileSize;
    private String filname;
    private InputStream inStream;
    private long len;
    private long offset;
    private String parameterName;

    /**
     * The whole stream becomes the range: offset 0 and len equal to size, with size widened from
     * int to long.
     */
    public FormFile(InputStream inStream, int size, String filname, String parameterName, String contentType) {
        this.inStream = inStream;
        this.fileSize = (long) size;
        this.filname = filname;
        this.parameterName = parameterName;
        this.contentType = contentType;
        this.offset = 0;
        this.len = (long) size;
    }

    public FormFile(String filname, File file, String parameterName, String contentType) {
        this(filname, file, parameterName, contentType, 0, file.length());
    }

    /**
     * The stream is opened as soon as the object is built, and nothing in this class closes it. If
     * the file can't be opened, the stack trace is printed and inStream stays null, while file and
     * fileSize are still set.
     */
    public FormFile(String filname, File file, String parameterName, String contentType, long offset, long len) {
        this.filname = filname;
        this.parameterName = parameterName;
        this.file = file;
        this.fileSize = file.length();
        this.offset = offset;
        this.len = len;
        try {
            this.inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public FormFile(String filname, byte[] data, long size, String parameterName, String contentType) {
        this(filname, data, size, parameterName, contentType, 0, size);
    }

    /**
     * Keeps a reference to the array rather than a copy of it, and takes size as both fileSize and
     * len, with offset 0.
     */
    public FormFile(String filname, byte[] data, long size, String parameterName, String contentType, long offset, long len) {
        this.data = data;
        this.filname = filname;
        this.parameterName = parameterName;
        this.fileSize = size;
        this.offset = 0;
        this.len = size;
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public String getContentType() {
        return this.contentType;
    }

    public byte[] getData() {
        return this.data;
    }

    public File getFile() {
        return this.file;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFilname() {
        return this.filname;
    }

    public InputStream getInStream() {
        return this.inStream;
    }

    public long getLen() {
        return this.len;
    }

    public long getOffset() {
        return this.offset;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFilname(String filname) {
        this.filname = filname;
    }

    /**
     * Offset and len pick the slice of the body to send; fileSize is separate and keeps the full
     * length.
     */
    public void setLen(long len) {
        this.len = len;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
