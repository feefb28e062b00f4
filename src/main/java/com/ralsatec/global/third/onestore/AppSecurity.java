/*
 * Static helper holding one shared key. PurchaseManager sets it on construction, so every later
 * verifyPurchase uses the key of the most recently created order.
 */
package com.ralsatec.global.third.onestore;

import android.text.TextUtils;
import android.util.Base64;

import com.ralsatec.global.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a OneStore purchase's JSON was signed (SHA512withRSA) by the store's key: the app's
 * Base64 X.509 RSA public key. Without a key every check fails.
 */
public class AppSecurity {
    private static final String TAG = "hgsdk.plugin." + AppSecurity.class.getSimpleName();
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";
    /**
     * Base64 text of the key, kept as given and decoded again on each check.
     */
    private static String base64PublicKey;

    public static void setPublicKey(String key) {
        base64PublicKey = key;
    }

    public static boolean verifyPurchase(String signedData, String signature) {
        // An empty or null key, data or signature gives false without trying to verify.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.d(TAG, "verifyPurchase: missing key, data or signature");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.d(TAG, "verifyPurchase: " + e);
            return false;
        }
    }
}
