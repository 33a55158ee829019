/*
 * Holds the two outputs of RandomAesKeyCryptoUtil.encrypt. A receiver needs both to read the data,
 * and the arrays are stored and returned as given.
 */
package com.vivo.speechsdk.base.utils.security;

/**
 * Data encrypted with a one-time AES key, and that key encrypted with the receiver's RSA key.
 */
public class RandomAesKeyCryptoResult {

    private final byte[] mEncryptedData;
    private final byte[] mEncryptedKey;

    public RandomAesKeyCryptoResult(byte[] encryptedData, byte[] encryptedKey) {
        mEncryptedData = encryptedData;
        mEncryptedKey = encryptedKey;
    }

    public byte[] getEncryptedData() {
        return mEncryptedData;
    }

    public byte[] getEncryptedKey() {
        return mEncryptedKey;
    }
}
