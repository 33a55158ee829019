/*
 * Exposes the native "vopus" library's init, 16-bit PCM encode and byte decode, loading the
 * library when the class initializes.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.opus;

public class Opus {
    private static final String TAG = "Opus";

    static {
        System.loadLibrary("vopus");
    }

    public static native void init();

    public static native byte[] encode(short[] buffer);

    public static native byte[] decode(byte[] buffer);

}
