/*
 * Callbacks through which one recognition session reports its handshake, its results, its close
 * and its errors.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

/**
 * Speech events of one recognition session (AsrSocketClient to the websocket chain stage).
 */
public interface ISpeechWsListener {

    /**
     * The server accepted the start command ("started", carries the sid).
     */
    void onHandshakeSuccess(WsResult result);

    /**
     * Each kind of result has its own callback and bean type, so a receiver never has to inspect a
     * common type.
     */
    void onAsrResult(WsAsrResult result);

    void onNluResult(WsNluResult result);

    void onTtsResult(WsTtsResult result);

    void onClosed();

    void onError(VivoNetException exception, ServerRemoteException error);
}
