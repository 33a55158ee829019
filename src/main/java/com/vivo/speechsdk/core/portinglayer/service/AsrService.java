/*
 * Commands a caller gives a recognition engine. Start, stop and cancel return int codes, and audio
 * can be pushed in from outside.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

/**
 * Recognition service contract of the speech SDK. The interface class is also the key under which
 * {@link ServiceEngine.Factory#get(Class)} hands out the recognition engine.
 */
public interface AsrService {

    /**
     * Starts a recognition with the request given at init; 0 on success, else an error code.
     */
    int startRecognize();

    /**
     * Ends the audio input; the final result is still delivered.
     */
    int stopRecognize();

    /**
     * Drops the running recognition without waiting for a result.
     */
    int cancelRecognize();

    /**
     * Audio from an outside provider, fed while the recognition runs.
     */
    void onFeedAudioData(byte[] data, int size);

    /**
     * Uploads the hot words described by params, and the outcome is reported through the listener.
     */
    int updateHotWord(Bundle params, IUpdateHotWordListener listener);
}
