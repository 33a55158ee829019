/*
 * Wraps the native "vad_check" library: init takes a config string, and check rates one buffer of
 * 16-bit samples.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

public class VadCheck {
    private static final String TAG = "VadCheck";

    static {
        System.loadLibrary("vad_check");
    }

    public static native boolean init(String vad_config);

    public static native int check(short[] buffer);

    public static native int getVadInnerDelay();
}
