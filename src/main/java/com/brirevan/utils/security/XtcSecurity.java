/*
 * Loads the native library when the class is first used, strips the ten-character prefix
 * "KeyEncrypt" and hands the rest to native secretKeyDecrypt; empty or unprefixed strings come
 * back unchanged.
 */
package com.brirevan.utils.security;

import android.text.TextUtils;

public class XtcSecurity {
    static {
        System.loadLibrary("xtcSecurity");
    }
    public static String decryptKeyString(String encryptedKey) {
        if (TextUtils.isEmpty(encryptedKey)) {
            return encryptedKey;
        }
        if (!encryptedKey.startsWith("KeyEncrypt")) {
            return encryptedKey;
        }

        return secretKeyDecrypt(encryptedKey.substring(10));
    }

    public static native String getDefaultRsaKey();
    public static native String secretKeyDecrypt(String key);
}
