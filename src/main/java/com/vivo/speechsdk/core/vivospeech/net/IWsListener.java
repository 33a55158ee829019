/*
 * Callbacks through which the socket layer reports protocol events after parsing raw frames into
 * result beans.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

/**
 * Parsed protocol events of the ASR websocket (WsSocket to its client).
 */
public interface IWsListener {

    void onOpen();

    /**
     * Every parsed server frame arrives here as the common AbsWsMsgResult type.
     */
    void onMessage(AbsWsMsgResult msgResult);

    /**
     * Either a local network error or an error the server reported; one of them may be null.
     */
    void onError(VivoNetException error, ServerRemoteException remoteError);

    void onClosing(int code, String reason);

    void onClosed();
}
