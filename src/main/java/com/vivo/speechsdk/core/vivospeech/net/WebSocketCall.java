/*
 * Binds one exchange to a WebSocketConnection and relays that connection's events to an
 * IWebSocketListener. The connection calls back through the package-private dispatch methods. Each
 * reads the volatile listener once and does nothing after destroy has cleared it. start must come
 * before the send methods, and any send made before start or after destroy is logged and dropped.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.base.utils.log.LogUtil;

/**
 * One exchange over a websocket: start() takes a reusable connection from
 * {@link WebSocketConnectionPool} when pooling is on, else a new one from
 * {@link #getConnection(String)}, and reports the socket's events to its listener until
 * destroy().
 */
public class WebSocketCall {

    private static final String TAG = "WebSocketCall";

    private final long mId;
    private final String mUrl;
    private volatile IWebSocketListener mListener;
    /**
     * Set by start and cleared by destroy. Each method copies it into a local first, so a
     * concurrent destroy cannot null it between the check and the use.
     */
    private volatile WebSocketConnection mConnection;

    public WebSocketCall(long id, String url, IWebSocketListener listener) {
        mId = id;
        mUrl = url;
        mListener = listener;
    }

    /**
     * A new connection to connectUrl; subclasses supply their own kind.
     */
    public WebSocketConnection getConnection(String connectUrl) {
        return new WebSocketConnection(connectUrl);
    }

    public void start() {
        WebSocketConnection connection = null;
        // When pooling is off or the pool has nothing to give, a fresh connection is made through
        // the overridable getConnection.
        if (WebSocketConnectionPool.poolEnabled) {
            connection = WebSocketConnectionPool.getAvailableConnection(mUrl);
        }
        if (connection == null) {
            connection = getConnection(mUrl);
        }
        LogUtil.d(TAG, "start id=" + mId);
        mConnection = connection;
        connection.attach(this);
    }

    public void sendText(String text) {
        WebSocketConnection connection = mConnection;
        // A false return from send is handled like a missing connection: the frame is logged and
        // dropped, not queued.
        if (connection == null || !connection.send(text)) {
            LogUtil.w(TAG, "sendText dropped id=" + mId);
        }
    }

    public void sendByteData(byte[] data) {
        WebSocketConnection connection = mConnection;
        if (data == null || connection == null || !connection.send(data)) {
            LogUtil.w(TAG, "sendByteData dropped id=" + mId);
        }
    }

    /**
     * Ends the call and drops its listener. finished tells whether the server gave its final
     * answer: a finished call leaves a pooled connection open for reuse, and otherwise closes it
     * normally; an unfinished call cancels the socket.
     */
    public void destroy(boolean finished) {
        LogUtil.d(TAG, "destroy id=" + mId + " finished=" + finished);
        mListener = null;
        WebSocketConnection connection = mConnection;
        // Cleared before detach, so a send racing with destroy is dropped instead of being written
        // to a connection that is being handed back.
        mConnection = null;
        if (connection != null) {
            // keepOpen needs both conditions. finished=true with a connection outside the pool
            // gives false, so that connection is closed normally instead of kept open.
            boolean keepOpen = finished && WebSocketConnectionPool.isConnectionInPool(connection);
            connection.detach(this, keepOpen, finished);
        }
    }

    void dispatchOpen() {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    void dispatchMessage(String text) {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    void dispatchMessage(byte[] bytes) {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onMessage(bytes);
        }
    }

    void dispatchClosing(int code, String reason) {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onClosing(code, reason);
        }
    }

    void dispatchClosed(int code, String reason) {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onClosed(code, reason);
        }
    }

    void dispatchFailure(Throwable t, int httpResponseStatusCode, String responseMsg) {
        IWebSocketListener listener = mListener;
        if (listener != null) {
            listener.onFailure(t, httpResponseStatusCode, responseMsg);
        }
    }
}
