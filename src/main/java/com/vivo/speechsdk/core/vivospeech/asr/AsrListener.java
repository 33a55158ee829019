/*
 * Callbacks for one recognition session: the WebSocket handshake, recording, recognition start,
 * ASR, NLU and TTS results each in their own type, errors split into a local and a server part,
 * and the end.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;

public interface AsrListener {
    /**
     * Receives the handshake result as a plain WsResult, unlike the typed results below.
     */
    void onWsShakeHandSuccess(WsResult wsResult);

    void onRecording();

    /**
     * 识别开始
     */
    void onRecognizeStart();

    void onAsrStart();

    /**
     * 识别结果
     *
     * @param wsAsrResult 识别结果
     */
    void onAsrResult(WsAsrResult wsAsrResult);


    /**
     * NLU and TTS results arrive through their own callbacks rather than through onAsrResult.
     */
    void onNluResult(WsNluResult wsNluResult);

    void onTtsResult(WsTtsResult wsTtsResult);

    /**
     * 发生错误
     *
     * @param error 本地错误
     * @param serverError 服务端错误
     */
    void onRecognizedError(SpeechException error, ServerRemoteException serverError);

    /**
     * 识别结束
     */
    void onRecognizeEnd();
}
