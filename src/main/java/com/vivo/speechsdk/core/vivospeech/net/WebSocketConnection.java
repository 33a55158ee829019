/*
 * Keeps one OkHttp websocket and the calls that use it, so one socket can serve several calls in
 * turn. attach opens the socket on the first call, and detach either keeps it for reuse or closes
 * it. The listener's callbacks arrive on OkHttp's thread and always go to the call attached last;
 * they read state without the lock that attach, detach and destroy hold. The idle and health flags
 * and the two timestamps are all a pool needs to judge reuse and eviction, and isAvailable
 * combines them for one URL.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.base.utils.log.LogUtil;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * One okhttp websocket and the calls ({@link WebSocketCall}) that use it, one at a time. It tracks
 * what {@link WebSocketConnectionPool} needs to keep or evict it: idle (the last call got its final
 * answer), healthy (no transport failure, not closed) and the times it became idle or lost its last
 * call. Events of the socket go to the call attached last.
 */
public class WebSocketConnection {

    private static final String TAG = "WebSocketConnection";

    /**
     * The URL the connection was opened with (scheme, host, path and query).
     */
    protected String mHandShakeUrl;
    /**
     * Cleared by every attach and set only through setConnIntoIdle, so a connection is offered for
     * reuse only after the subclass has seen a final answer.
     */
    protected final AtomicBoolean mIsIdle = new AtomicBoolean(false);
    /**
     * Starts true and is only ever set to false in this class, by a close, a failure, detach
     * without keepOpen or destroy; once false, isAvailable refuses the connection for good.
     */
    protected final AtomicBoolean mIsHealthy = new AtomicBoolean(true);

    /**
     * A copy-on-write list, so listener threads can read size and elements without the lock while
     * attach and detach change it under the lock.
     */
    private final CopyOnWriteArrayList<WebSocketCall> mCalls = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by the first attach and set back to null only by destroy; send reads it once
     * into a local so a concurrent destroy cannot null it between the check and the call.
     */
    private volatile WebSocket mWebSocket;
    private volatile boolean mIsOpen = false;
    private volatile long mIdleAtTime;
    /**
     * Set at construction and again whenever the last call detaches, so even a connection that
     * never had a call has an age.
     */
    private volatile long mConnWithNoUserAtTime;

    public WebSocketConnection(String connectUrl) {
        mHandShakeUrl = connectUrl;
        mConnWithNoUserAtTime = System.currentTimeMillis();
    }

    /**
     * Each callback first updates the flags and then forwards to currentCall(); when no call is
     * attached the event is dropped after the flags change.
     */
    private final WebSocketListener mSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mIsOpen = true;
            WebSocketCall call = currentCall();
            if (call != null) {
                call.dispatchOpen();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Runs before the call sees the text, so a subclass can mark the connection idle
            // before the call reacts to the final answer.
            handleMessageEvent(webSocket, text);
            WebSocketCall call = currentCall();
            if (call != null) {
                call.dispatchMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            WebSocketCall call = currentCall();
            if (call != null) {
                call.dispatchMessage(bytes.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // The peer started closing, so the connection is marked unusable at once, before
            // onClosed arrives.
            mIsHealthy.set(false);
            WebSocketCall call = currentCall();
            if (call != null) {
                call.dispatchClosing(code, reason);
            }
            // Answers the peer's close so the closing handshake completes and onClosed follows.
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            mIsHealthy.set(false);
            mIsOpen = false;
            WebSocketCall call = currentCall();
            if (call != null) {
                call.dispatchClosed(code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            mIsHealthy.set(false);
            mIsOpen = false;
            LogUtil.w(TAG, "onFailure " + t);
            WebSocketCall call = currentCall();
            if (call != null) {
                // With no HTTP response (for example a transport error), the call gets code 0 and
                // a null message.
                call.dispatchFailure(t, response == null ? 0 : response.code(),
                        response == null ? null : response.message());
            }
        }
    };

    /**
     * Returns the most recently attached call, or null. The catch handles a detach on another
     * thread shrinking the list between size() and get().
     */
    private WebSocketCall currentCall() {
        int size = mCalls.size();
        if (size == 0) {
            return null;
        }
        try {
            return mCalls.get(size - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Attaches the call. The socket is opened on the first call; a call attached to a socket that is
     * already open gets its open event at once.
     */
    synchronized void attach(WebSocketCall call) {
        // The call is added before the socket is created, so an onOpen that arrives quickly
        // already finds it.
        mCalls.add(call);
        mIsIdle.set(false);
        if (mWebSocket == null) {
            Request request = new Request.Builder().url(mHandShakeUrl).build();
            mWebSocket = OkHttpWsUtils.getInstance().getOkHttpClient().newWebSocket(request, mSocketListener);
        } else if (mIsOpen) {
            // An open socket sends no second onOpen, so a reusing call is told directly. If the
            // socket exists but is not open yet, onOpen will dispatch later.
            call.dispatchOpen();
        }
    }

    /**
     * Detaches the call. keepOpen leaves the socket open for reuse (the call ended with a final
     * answer); otherwise the socket is closed normally, or cancelled when the call did not finish.
     */
    synchronized void detach(WebSocketCall call, boolean keepOpen, boolean finished) {
        mCalls.remove(call);
        // Only the removal of the last call restarts the no-user clock; a detach that leaves other
        // calls keeps the old time.
        if (mCalls.isEmpty()) {
            mConnWithNoUserAtTime = System.currentTimeMillis();
        }
        if (!keepOpen) {
            // finished picks between a normal close and cancel; with keepOpen true, finished is
            // ignored.
            closeSocket(finished);
        }
    }

    private void closeSocket(boolean graceful) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            if (graceful) {
                // Code 1000 sends a normal close frame and lets queued messages go first; cancel
                // drops the socket at once.
                webSocket.close(1000, "normal closure");
            } else {
                webSocket.cancel();
            }
        }
        // Runs even when no socket was ever created, so a closed connection is never reported
        // healthy again.
        mIsHealthy.set(false);
    }

    boolean send(String text) {
        WebSocket webSocket = mWebSocket;
        // False when no socket exists yet; OkHttp's send also returns false once the socket is
        // closing or its outgoing buffer is full.
        return webSocket != null && webSocket.send(text);
    }

    boolean send(byte[] bytes) {
        WebSocket webSocket = mWebSocket;
        return webSocket != null && webSocket.send(ByteString.of(bytes));
    }

    /**
     * Looks at each text message before the call gets it; subclasses mark the connection idle on
     * the final answer.
     */
    public void handleMessageEvent(WebSocket webSocket, String text) {
    }

    /**
     * Whether a new call to url may reuse this connection.
     */
    public boolean isAvailable(String url) {
        // The URL must match exactly, query string included; a connection with a null URL is never
        // available.
        return mIsIdle.get() && mIsHealthy.get() && mHandShakeUrl != null && mHandShakeUrl.equals(url);
    }

    public void setConnIntoIdle(long now) {
        mIsIdle.set(true);
        mIdleAtTime = now;
    }

    public int checkAndGetCallsOnConn() {
        return mCalls.size();
    }

    public boolean isHealthy() {
        return mIsHealthy.get();
    }

    public boolean isIdle() {
        return mIsIdle.get();
    }

    public long getConnWithNoUserAtTime() {
        return mConnWithNoUserAtTime;
    }

    public long getIdleAtTime() {
        return mIdleAtTime;
    }

    public Collection<WebSocketCall> getWebSocketCalls() {
        // Returns the live list, not a copy; iterating it sees a snapshot taken at the start.
        return mCalls;
    }

    /**
     * Closes the socket and forgets its calls.
     */
    public synchronized void destroy() {
        // The calls are cleared first, so any events the close triggers find no current call.
        mCalls.clear();
        closeSocket(true);
        // The next attach would create a fresh socket, but the health flag stays false, so the
        // pool will not offer this connection again.
        mWebSocket = null;
        mIsOpen = false;
    }
}
