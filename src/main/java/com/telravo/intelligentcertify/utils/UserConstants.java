/*
 * Shared key strings for an ID name, an ID number and two byte entries.
 */
package com.telravo.intelligentcertify.utils;

public class UserConstants {

    public final static String IDNAME = "IdName";
    public final static String IDNUM = "IdNum";

    public final static String BYTES1 = "bytes1";
    public final static String BYTES2 = "bytes2";
}
