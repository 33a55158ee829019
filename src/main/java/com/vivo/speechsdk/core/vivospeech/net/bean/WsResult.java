/*
 * Holds the fields common to every message received over the WebSocket: action, code, type,
 * description, sid, finish flag and VAD code. They are final values set once in the constructor.
 * WsAsrResult and WsTtsResult extend this class with payloads.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

import java.io.Serializable;

/**
 * websocket 服务器返回的消息体
 */

public class WsResult extends AbsWsMsgResult implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable as long as the field layout does not change.
     */
    private static final long serialVersionUID = -74936186078317440L;

    private final String action;
    private final int code;
    private final String type;
    private final String desc;
    private final String sid;
    private final boolean finish;
    private final int vadCode;

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getSid() {
        return sid;
    }

    public String getType() {
        return type;
    }

    public int getVadCode() {
        return vadCode;
    }

    /**
     * Reports the finish flag given at construction.
     */
    public boolean isfinish() {
        return finish;
    }

    /**
     * Defaults vadCode to 0; WsTtsResult builds through this overload, so TTS results always carry
     * 0.
     */
    public WsResult(final String action, final int code, final String type, final String desc, final String sid, final boolean finish) {
        this(action, code, type, desc, sid, finish, 0);
    }

    public WsResult(final String action, final int code, final String type, final String desc, final String sid, final boolean finish, int vadCode) {
        this.action = action;
        this.code = code;
        this.type = type;
        this.desc = desc;
        this.sid = sid;
        this.finish = finish;
        this.vadCode = vadCode;
    }

    @Override
    public String toString() {
        // Same layout as AsrData.toString: quoted strings, raw numbers, all seven fields.
        final StringBuilder sb = new StringBuilder("WsResult{");
        sb.append("action='").append(action).append('\'');
        sb.append(", code=").append(code);
        sb.append(", type='").append(type).append('\'');
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", sid='").append(sid).append('\'');
        sb.append(", finish=").append(finish);
        sb.append(", vadCode=").append(vadCode);
        sb.append('}');
        return sb.toString();
    }
}
