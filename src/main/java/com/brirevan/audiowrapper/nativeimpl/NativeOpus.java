/*
 * Holds native encoder and decoder handles as longs and forwards encode and decode to JNI methods.
 * The create calls set the handles. encode and decode return 0 without calling native code while
 * their handle is 0 or the input is empty. destroy passes both handles to one native call.
 */
package com.brirevan.audiowrapper.nativeimpl;

/**
 * opus 编解码
 *
 */

public class NativeOpus {
    
    /**
     * 0 until createEncoder stores a handle; encode tests this value before calling native code.
     */
    private long encodeHandle;
    private long decodeHandle;
    
    public void createEncoder(int sampleRate, int channel, int bitrate, int complexity) {
        encodeHandle = doCreateEncoder(sampleRate, channel, bitrate, complexity);
    }
    
    public void createDecoder(int sampleRate, int channels) {
        decodeHandle = doCreateDecoder(sampleRate, channels);
    }
    
    public int decode(byte[] opusData, short[] pcmData, int frameSize) {
        if (null == opusData || opusData.length == 0) {
            return 0;
        }
        if (0 == decodeHandle) {
            return 0;
        }
        return doDecode(decodeHandle, opusData, pcmData, frameSize);
    }
    
    /**
     * The second argument goes to native code unchanged; AudioProcessor always passes 0.
     */
    public int encode(short[] pcmData, int encoded, byte[] opusData) {
        if (null == pcmData || pcmData.length == 0) {
            return 0;
        }
        if (0 == encodeHandle) {
            return 0;
        }
        return doEncode(encodeHandle, pcmData, encoded, opusData);
    }
    
    public void destroy() {
        // Both handles are passed in one native call even if only one was created, in which case
        // the other is still 0.
        doDestroy(encodeHandle, decodeHandle);
    }
    
    
    private native long doCreateEncoder(int sampleRate, int channel, int bitrate, int complexity);
    
    private native long doCreateDecoder(int sampleRate, int channels);
    
    private native int doDecode(long handle, byte[] opusData, short[] pcmData, int frameSize);
    
    private native int doEncode(long handle, short[] pcmData, int encoded, byte[] opusData);
    
    private native void doDestroy(long encodeHandle, long decodeHandle);
}
