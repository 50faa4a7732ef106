package com.pingan.iobs.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 in lower-case hex, the md5 parameter of mkfile. */
public final class HashUtils {

    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        final byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        final StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // & 0xff makes the byte unsigned so that, for example, -1 prints as "ff"; the result
            // is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
