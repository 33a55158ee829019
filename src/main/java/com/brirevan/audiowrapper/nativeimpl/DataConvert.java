package com.brirevan.audiowrapper.nativeimpl;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 音频数据格式转换
 */

public class DataConvert {
    /**
     * byte数组转short数组
     *
     * @param byteArray byte array
     * @return short[]
     */
    public static short[] byteArrayToShortArray(byte[] byteArray) {
        if (null == byteArray || byteArray.length == 0) {
            return null;
        }
        // Two bytes per sample, low byte first; an odd length drops the last byte, e.g. 5 bytes
        // give 2 shorts.
        short[] short_out = new short[byteArray.length / 2]; // to turn bytes to shorts as little endian.
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(short_out); // 组成short数据
        return short_out;
    }
    
    /**
     * short数组转byte数组
     *
     * @param shortArray short array
     * @return byte[]
     */
    public static byte[] shortArrayToByteArray(short[] shortArray) {
        if (null == shortArray || shortArray.length == 0) {
            return null;
        }
        // 写字节数据
        ByteBuffer bb = ByteBuffer.allocate(shortArray.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bb.asShortBuffer().put(shortArray);
        return bb.array();
    }
    
    /**
     * hex string to byte[]
     *
     * @param hexString hex string
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String hexString) {
        // Null or empty input returns null, while an odd length throws, so callers see two
        // different failures.
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
    
        int len = hexString.length();
        if (len % 2 != 0) {
            throw new NumberFormatException("Input hex string length must be an even number. Length = " + len);
        }
        byte[] byteData = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair makes one byte, high digit first, in either case: "a5" gives 0xA5.
            byteData[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
    
        return byteData;
    }
    
    
    /**
     * byte[] to hex string
     *
     * @param byteData byte array
     * @return out put string
     */
    public static String byteArrayToHexString(byte[] byteData) {
    
        // Empty input gives an empty string, unlike hexStringToByteArray, which gives null.
        if (null == byteData || byteData.length == 0) {
            return "";
        }
    
        StringBuilder sb = new StringBuilder();
        for (byte bit : byteData) {
            // Masking maps the byte to 0..255, so -1 prints as ff; always two lowercase digits per
            // byte.
            sb.append(String.format("%02x", bit & 0xFF));
        }
        return sb.toString();
    }


}
