/*
 * Encrypts a payload of any length for a receiver that holds the matching RSA private key. The
 * bulk data goes through AES, and only the short AES key goes through RSA. Any provider failure
 * comes back as one unchecked exception.
 */
package com.vivo.speechsdk.base.utils.security;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Hybrid encryption: a fresh random 128-bit AES key encrypts the data (AES/ECB/PKCS5Padding), and
 * the RSA public key encrypts that AES key (RSA/ECB/PKCS1Padding).
 */
public final class RandomAesKeyCryptoUtil {

    private RandomAesKeyCryptoUtil() {
    }

    /**
     * Failures of the crypto provider or a bad key throw IllegalStateException.
     */
    public static RandomAesKeyCryptoResult encrypt(byte[] data, PublicKey publicKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A new key is generated on every call, so each result carries its own key.
            generator.init(128, new SecureRandom());
            SecretKey aesKey = generator.generateKey();

            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encryptedData = aes.doFinal(data);

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            // The 16 raw key bytes fit well under the PKCS#1 v1.5 limit of modulus size minus 11
            // bytes, which is 245 bytes for a 2048-bit key.
            byte[] encryptedKey = rsa.doFinal(aesKey.getEncoded());
            return new RandomAesKeyCryptoResult(encryptedData, encryptedKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
