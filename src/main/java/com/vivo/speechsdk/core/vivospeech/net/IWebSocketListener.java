/*
 * Callbacks that WebSocketCall forwards for one socket, one for each kind of transport event.
 */
package com.vivo.speechsdk.core.vivospeech.net;

/**
 * Raw events of one websocket call ({@link WebSocketCall}), delivered on okhttp's reader thread.
 */
public interface IWebSocketListener {

    void onOpen();

    /**
     * Binary and text frames arrive through separate overloads of onMessage.
     */
    void onMessage(byte[] bytes);

    void onMessage(String text);

    /**
     * The socket is fully closed.
     */
    void onClosed(int code, String reason);

    /**
     * The peer started the closing handshake.
     */
    void onClosing(int code, String reason);

    /**
     * Transport failure. httpResponseStatusCode is 0 and responseMsg null when there was no HTTP
     * response (for example a connect failure).
     */
    void onFailure(Throwable t, int httpResponseStatusCode, String responseMsg);
}
