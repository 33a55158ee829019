/*
 * Recorder callbacks for start, stop, volume, errors as a code and a message, and captured audio
 * chunks.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

public interface AsrRecordListener {
    /**
     * 录音机启动时返回
     */
    void onRecordStart();

    /**
     * 录音机结束时返回
     */
    void onRecordStop();


    /**
     * 检测到音量变化后回调
     *
     * @param volume 音量大小
     */
    void onVolume(int volume);

    void onError(int errCode, String errMsg);

    /**
     * len tells how many bytes of data hold audio.
     */
    void onAudioDataProcess(byte[] data, int len);
}
