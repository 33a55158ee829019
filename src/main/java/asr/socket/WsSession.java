package asr.socket;

import okhttp3.WebSocket;

/**
 * WebSocket连接会话信息 <br>
 */
public final class WsSession {
    public String jwtToken;
    public String rsaPubKey;
    public String aesKey;
    public String appKey;
    public String sessionId;
    public String url;
    public WebSocket socket;

    /** 清理连接相关字段 */
    public final void reset() {
        // rsaPubKey and aesKey are kept. Only the values tied to a single connection are cleared.
        socket = null;
        appKey = null;
        sessionId = null;
        url = null;
        jwtToken = null;
    }
}
