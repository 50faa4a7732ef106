package com.fenrenix.push.service;

import android.content.Context;

import com.fenrenix.push.util.PushHelper2;

/**
 * A message's "dna" is the MD5 hex of title + content + app id; a message whose dna does not match is dropped.
 */
public class PushValidator {
    /**
     * text must be title + content + app id joined; a null dna is always rejected, and the case of
     * the hex is ignored.
     */
    public static boolean verify(Context context, String text, String dna) {
        return dna != null && PushHelper2.md5Hex(text).equalsIgnoreCase(dna);
    }

    /** True when the key is this app's push key (PushHelper2.getPushKey). */
    public static boolean checkValid(Context context, String key) {
        return key != null && key.equals(PushHelper2.getPushKey(context));
    }
}
