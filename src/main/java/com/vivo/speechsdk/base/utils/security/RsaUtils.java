/*
 * Turns encoded public-key bytes into a java.security.PublicKey.
 */
package com.vivo.speechsdk.base.utils.security;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA key helpers.
 */
public final class RsaUtils {

    private RsaUtils() {
    }

    /**
     * Reads an X.509 (SubjectPublicKeyInfo) encoded RSA public key; a bad key throws
     * IllegalArgumentException.
     */
    public static PublicKey readRSAPublicKey(byte[] x509Encoded) {
        try {
            // Malformed bytes or a non-RSA key fail with a GeneralSecurityException subtype, which
            // reaches the caller as IllegalArgumentException.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509Encoded));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("invalid RSA public key", e);
        }
    }
}
