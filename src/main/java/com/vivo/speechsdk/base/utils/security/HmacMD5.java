/*
 * Turns any string into a 32-character lower-case hex id by running HMAC-MD5 over its UTF-8 bytes
 * with a constant key. The same input always gives the same id.
 */
package com.vivo.speechsdk.base.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacMD5 digest as lower-case hex, used to derive a stable user id from a device id.
 */
public final class HmacMD5 {

    private static final String ALGORITHM = "HmacMD5";
    /**
     * Fixed key, so the same input always gives the same id.
     */
    private static final byte[] KEY = "vivoSpeechSdk".getBytes(StandardCharsets.UTF_8);

    private HmacMD5() {
    }

    /**
     * Returns "" for null input or when the algorithm is missing.
     */
    public static String hmacMD5(String data) {
        if (data == null) {
            return "";
        }
        try {
            // A new Mac is created on each call because a Mac carries state between init and
            // doFinal. Sharing one across threads would mix their inputs.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(KEY, ALGORITHM));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte is split into its high and low nibble, and masking with 0xF drops the
                // sign extension. The byte -1 becomes "ff" and 0x0A becomes "0a", always two
                // digits per byte.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
