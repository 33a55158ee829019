package com.brirevan.utils.encode;

import java.util.Base64;

/**
 * Stand-in for the maker's platform utils library (com.brirevan.utils.encode.EncryptUtil): standard
 * Base64 both ways. Null in gives null out; text that is not Base64 decodes to null.
 */
public class EncryptUtil {
    public static String base64Encoder(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decoder(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
