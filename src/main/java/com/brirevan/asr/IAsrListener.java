package com.brirevan.asr;

import android.os.Bundle;

/**
 * asr识别监听器
 */

public interface IAsrListener {

    /**
     * 识别数据返回
     */
    void onAsrResult(AsrInfo info);


    /**
     * 音频数据
     */
    void onAudioProcess(byte[] pcmAudioData, int recordLength);


    /**
     * 识别异常
     */
    void onError(int errorCode, String errorMsg);



    /**
     * 识别录音开始
     */

    void onRecordStart();

    /**
     * 识别录音停止
     */
    void onRecordEnd();


    /**
     * 识别服务初始化完成
     */
    void onInit();


    /**
     * 识别服务事件
     */
    void onEvent(int event, Bundle body);


    /**
     * 识别服务关闭，不可继续识别
     */
    void onClose();


    /**
     * 通知识别结束
     */
    void onStopEvent(int event, Bundle body);

}
