/*
 * Byte-array provider that forwards start, stop and data to the listener, running the empty
 * handleStart and handleStop hooks before the callbacks. A fixed poison buffer, recognized by its
 * content, lets a producer tell a queue consumer to stop waiting.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.util.Arrays;

/**
 * 音频数据提供者的默认实现
 *
 */
public class DefaultAudioProvider extends AudioDataProvider<byte[]> {

    /**
     * isPoisonData compares by content, so any buffer holding the same bytes also counts as
     * poison.
     */
    private static final byte[] poisonData = "i am a poison".getBytes();

    public int getQueueSize() {
        return mAudioDataQueue.size();
    }

    /**
     * 音频数据投毒：清空队列并放入毒药数据
     */
    public void putPoisonData() {
        LogUtil.i("AudioDataProvider", "put poisonData queue size = " + mAudioDataQueue.size());
        // Clearing first drops pending audio and leaves room, so the add below does not meet the
        // 512 cap.
        mAudioDataQueue.clear();
        mAudioDataQueue.add(poisonData);
    }

    /**
     * 判断数据是不是毒药
     */
    public boolean isPoisonData(byte[] data) {
        return Arrays.equals(poisonData, data);
    }

    public void handleStart() {

    }

    @Override
    public void start() {
        handleStart();
        IAudioProviderListener listener = mProviderListener;
        if (null != listener) {
            listener.onStart();
        }
    }

    /**
     * Null data is ignored; size is passed on unchecked.
     */
    public void handleAudioData(byte[] data, int size) {
        if (null != data) {
            IAudioProviderListener listener = mProviderListener;
            if (listener != null) {
                listener.onAudioDataProcess(data, size);
            }
        }
    }

    @Override
    public void stop() {
        handleStop();
        IAudioProviderListener listener = mProviderListener;
        if (null != listener) {
            listener.onStop();
        }
    }

    public void handleStop() {

    }
}
