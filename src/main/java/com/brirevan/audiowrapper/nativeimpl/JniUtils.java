package com.brirevan.audiowrapper.nativeimpl;

import android.util.Log;

public final class JniUtils {
    
    private static final String TAG = "JniUtils";
    
    private static final String AUDIO_LIB_NAME = "audio-wrapper";
    
    static {
        // A failed load is only logged, so the class still initializes and the first native call
        // throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary(AUDIO_LIB_NAME);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Could not load native library:" + AUDIO_LIB_NAME + ", error:" + e);
        }
    }
    
    /**
     * 加载动态库
     */
    public static void loadNativeLibrary() {
        // nothing, just trigger the static block
    }
    
    /**
     * can't create instance of this class
     */
    private JniUtils() {
    
    }
    
}
