package com.obmevio.android.billing;

/**
 * OneStore's signature check; the same RSA verification as {@link Security}.
 */
public class SignatureVerifier {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature, String algorithm) {
        return Security.verifyPurchase(base64PublicKey, signedData, signature, algorithm);
    }
}
