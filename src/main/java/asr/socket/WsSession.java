package asr.socket;

import okhttp3.WebSocket;

/**
 * WebSocket连接会话信息 <br>
 */
public final class WsSession {
    public String requestId;
    public String accountId;
    public String appKey;
    public String sessionId;
    public String authKey;
    public String token;
    public WebSocket socket;

    /** 清理连接相关字段 */
    public final void reset() {
        // accountId and appKey are kept. Only the values tied to a single connection are cleared.
        socket = null;
        sessionId = null;
        authKey = null;
        token = null;
        requestId = null;
    }
}
