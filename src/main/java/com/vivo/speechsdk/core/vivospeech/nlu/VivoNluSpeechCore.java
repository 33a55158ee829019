/*
 * Provides a static init that only logs the package name and reports success with 0; the device,
 * app and credential arguments are ignored.
 */
package com.vivo.speechsdk.core.vivospeech.nlu;

import android.content.Context;

import com.vivo.speechsdk.base.utils.log.LogUtil;

/**
 * NLU module of the speech SDK. The app uses speech recognition only, so this module holds nothing
 * beyond the init that SpeechSdk runs once the class is present; it keeps no state and returns 0.
 */
public final class VivoNluSpeechCore {

    private static final String TAG = "VivoNluSpeechCore";

    /**
     * Private so the class is used only through its static method.
     */
    private VivoNluSpeechCore() {
    }

    public static int init(Context context, String imei, String model, String sysVer, String appVer,
                           String product, String anVer, String pkg, String appId, String apiKey,
                           String userId) {
        // Of all the arguments, only pkg is read, and only for the log.
        LogUtil.i(TAG, "NLU module init, pkg=" + pkg);
        return 0;
    }
}
