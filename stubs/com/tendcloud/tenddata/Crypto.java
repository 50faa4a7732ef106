package com.tendcloud.tenddata;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for TalkingData's ad crypto helper (vendor ad service, not served). Keys are random,
 * data is AES-encrypted with them; the vendor's server key is not available, so encryptKey only
 * encodes the key.
 */
public class Crypto {

    public static String encodeKey(String key) {
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String newKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String encrypt(Object data, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
        byte[] out = cipher.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String encryptKey(String key) {
        return encodeKey(key);
    }
}
