/*
 * Callbacks a provider fires on start, on each audio buffer with its valid byte count, on stop and
 * on error.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import com.vivo.speechsdk.core.internal.audio.exception.AudioException;

/**
 * 音频提供者事件回调
 *
 */
public interface IAudioProviderListener {

    void onAudioDataProcess(byte[] data, int dataSize);

    void onStart();

    void onStop();

    void onError(AudioException e);

}
