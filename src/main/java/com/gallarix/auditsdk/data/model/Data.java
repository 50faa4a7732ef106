package com.gallarix.auditsdk.data.model;

/**
 * The envelope of every reply of the audit back end: code "000000" means success, data is the
 * payload.
 */
public class Data<T> {
    /**
     * Kept as a string, so a code like 000000 keeps its leading zeros.
     */
    public String code;
    public String message;
    public T data;
}
