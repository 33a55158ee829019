/*
 * Base for audio sources that buffer items of type T in a bounded blocking queue. Producers push
 * through onFeedData, a consumer blocks in pollAudioData, and subclasses implement start and stop
 * while reporting events to an optional listener.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频数据提供者
 *
 */
public abstract class AudioDataProvider<T> {

    public IAudioProviderListener mProviderListener;
    public LinkedBlockingQueue<T> mAudioDataQueue; //音频数据队列
    /**
     * Caps the queue at 512 items; once full, onFeedData discards new data.
     */
    static final int QUEUE_CAPACITY = 512;

    public AudioDataProvider() {

        mAudioDataQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);

    }

    /**
     * 开始录音
     */
    public abstract void start();

    /**
     * 停止录音
     */
    public abstract void stop();

    /**
     * 放入数据
     */
    public void onFeedData(T data) {

        // offer never blocks: null is ignored, and data arriving at a full queue is dropped with
        // only a log line.
        if (null != data && !mAudioDataQueue.offer(data)) {
            LogUtil.e("AudioDataProvider", "AudioDataQueue is full");
        }
    }

    /**
     * 取出数据
     */
    public T pollAudioData() {
        try {
            // Blocks until an item arrives; an interrupt is logged and null is returned instead.
            return mAudioDataQueue.take();
        } catch (InterruptedException e) {
            LogUtil.e("AudioDataProvider", "AudioDataQueue take interruptedException e =" + e.toString());
        }
        return null;
    }

    /**
     * 设置音频提供者监听器
     */
    public void setProviderListener(IAudioProviderListener listener) {

        this.mProviderListener = listener;

    }
}
