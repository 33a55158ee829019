/*
 * Callbacks an application receives from a recognition client: generic events with a Bundle,
 * volume, record and speech boundaries, raw audio, AsrInfo results, errors as a code and a
 * message, and the end.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;

public interface IRecognizeListener {

    void onEvent(int event, Bundle params);

    void onVolumeChanged(int volume);

    void onRecordStart();

    void onRecordEnd();

    void onSpeechStart();

    void onSpeechEnd();

    /**
     * len gives how many bytes of data are valid.
     */
    void onAudioProcess(byte[] data, int len);

    void onAsrResult(AsrInfo result);

    void onError(int errCode, String errMsg);

    void onEnd();
}
