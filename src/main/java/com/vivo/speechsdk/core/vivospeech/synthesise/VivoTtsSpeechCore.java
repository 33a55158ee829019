/*
 * Provides a static init that only logs the package name and returns 0 as success; every other
 * argument, credentials included, is ignored.
 */
package com.vivo.speechsdk.core.vivospeech.synthesise;

import android.content.Context;

import com.vivo.speechsdk.base.utils.log.LogUtil;

/**
 * TTS module of the speech SDK. The app uses speech recognition only, so this module holds nothing
 * beyond the init that SpeechSdk runs once the class is present; it keeps no state and returns 0.
 */
public final class VivoTtsSpeechCore {

    private static final String TAG = "VivoTtsSpeechCore";

    /**
     * Private so the class is used only through its static method.
     */
    private VivoTtsSpeechCore() {
    }

    public static int init(Context context, String imei, String model, String sysVer, String appVer,
                           String product, String anVer, String pkg, String appId, String apiKey,
                           String userId) {
        // Of all the arguments, only pkg is read, and only for the log line.
        LogUtil.i(TAG, "TTS module init, pkg=" + pkg);
        return 0;
    }
}
