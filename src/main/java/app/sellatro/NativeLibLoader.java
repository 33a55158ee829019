package app.sellatro;

import app.util.Logger;

/**
 * 用于加载jni库
 */
final public class NativeLibLoader {

    public static final int loadStatus;

    static {
        // loadStatus stays 0 whether or not loading succeeds. A failure is only logged.
        try {
            // Loaded in this order. One catch covers all three, so an error stops the remaining
            // loads.
            System.loadLibrary("MNN");
            System.loadLibrary("xtcime");
            System.loadLibrary("audio-wrapper");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError("JniUtils", "Could not load native library:xtcime, error:" + e);
        }
        loadStatus = 0;
    }


}
