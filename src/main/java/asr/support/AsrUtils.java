/*
 * Static helpers for the speech-recognition code: debug logging that is gated by two boolean
 * properties, error and warning logging that is always on, all under a shared tag prefix, and AES
 * decryption of a byte array.
 */
package asr.support;

import app.util.Logger;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AsrUtils {

    public static void logDebug(String tag, String msg) {
        if (Logger.getBooleanProperty("log.tag.enable.asr.comm.log")) {
            Log.d("XTCAsr_" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e("XTCAsr_" + tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w("XTCAsr_" + tag, msg);
    }

    public static void logTransDebug(String tag, String msg) {
        if (Logger.getBooleanProperty("log.tag.enable.asr.trans.log")) {
            Log.d("XTCAsr_trans_" + tag, msg);
        }
    }

    /**
     * Returns null instead of throwing when either argument is null; with ECB and PKCS5 padding,
     * data whose length is not a whole number of AES blocks makes doFinal throw.
     */
    public static byte[] decryptAes(byte[] data, byte[] key) throws Exception {
        if (data == null || key == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        return cipher.doFinal(data);
    }
}
