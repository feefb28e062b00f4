/*
 * Encrypts text with AES under a key derived from a passphrase and returns the result as
 * single-line Base64.
 */
package com.ralsatec.global.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the order records kept on the device.
 */
public class CryptoUtils {

    /**
     * AES with a 128-bit key taken from the SHA-256 of the given key; Base64 text, or null on
     * failure.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            // SHA-256 always yields 32 bytes and only the first 16 become the key. So a passphrase
            // of any length gives a 128-bit key, and the same passphrase always gives the same
            // key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(digest, 0, 16, "AES");
            // ECB uses no IV, so the same text and key always produce the same Base64 output.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is logged and turned into null, so callers must check for null.
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
