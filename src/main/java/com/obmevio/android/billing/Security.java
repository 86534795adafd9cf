package com.obmevio.android.billing;

import android.util.Base64;
import android.util.Log;

import com.obmevio.android.WGSDK;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the store's RSA signature of purchase data with the app's base64 X.509 public key.
 */
public class Security {

    /**
     * @return true only if the signature of signedData is valid for the key; an invalid key or signature gives false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature, String algorithm) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(WGSDK.TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
