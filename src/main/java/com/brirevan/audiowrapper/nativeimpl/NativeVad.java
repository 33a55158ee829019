/*
 * Thin JNI wrapper around one native VAD handle. createVad has to run first, because every other
 * method passes the stored handle straight to native code. process rejects null or empty input
 * with INVALID_VAD_OPERATE (-2) before reaching native code.
 */
package com.brirevan.audiowrapper.nativeimpl;

/**
 * 有无声音检测【类似VAD】
 */

public class NativeVad {

    public static int INVALID_VAD_OPERATE = -2;
    public static int SUCCESS_VAD_OPERATE = 1;

    private long handle;
    
    public void createVad() {
        handle = doCreate();
    }
    
    public int setMode(int mode) {
        return doSetMode(handle, mode);
    }
    
    public int setSampleRate(int sampleRate) {
        return doSetSampleRate(handle, sampleRate);
    }
    
    public int process(short[] pcmData) {
        if (null == pcmData || pcmData.length == 0) {
            return INVALID_VAD_OPERATE;
        }
        // The length is a sample count, not bytes, e.g. 320 for 20 ms of mono audio at 16000 Hz.
        return doProcess(handle, pcmData, pcmData.length);
    }
    
    public void reset() {
        doReset(handle);
    }
    
    public void destroy() {
        doDestroy(handle);
    }
    
    /**
     * create vad
     */
    private native long doCreate();
    
    /**
     * set mode
     */
    private native int doSetMode(long handle, int mode);
    
    /**
     * set sample rate
     */
    private native int doSetSampleRate(long handle, int sampleRate);
    
    /**
     * process vad data
     */
    private native int doProcess(long handle, short[] pcm, int length);
    
    /**
     * reset vad
     */
    private native void doReset(long handle);
    
    /**
     * destroy vad
     */
    private native void doDestroy(long handle);
}
