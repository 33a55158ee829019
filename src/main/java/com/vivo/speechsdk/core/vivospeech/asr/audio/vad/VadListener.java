package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

/**
 * VadProcessor 的voice data、端点回调事件接口
 */
public interface VadListener {

    /**
     * VadProcessor invokes onAudioData, onSpeechStart and onSpeechEnd on its worker thread.
     */
    void onStart();

    /**
     * 返回语音数据
     *
     * @param pcm 返回语音数据
     */
    void onAudioData(byte[] pcm);

    /**
     * 检测到语音进入回调
     */
    void onSpeechStart();

    /**
     * 语音处理结束回调
     */
    void onSpeechEnd();

    void onStop();
}
