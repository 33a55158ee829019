/*
 * Integer event codes offset from BASE 5000, so EVENT_VIVO_ASR_SID is 5001 and the WebSocket error
 * event is 5002; the KEY_ strings name the sid, the error code and the error message.
 */
package com.vivo.speechsdk.core.internal.event;

/**
 * 识别引擎事件
 */
public class RecognizeEvent {

    private static final int BASE = 5000;

    /**
     * VIVO ASR引擎sid标识
     */
    public static final int EVENT_VIVO_ASR_SID = BASE + 1;

    /**
     * VIVO ASR 引擎 WebSocket中发生的异常
     */
    public static final int EVENT_VIVO_WEBSOCKET_REMOTE_ERROR_CODE = BASE + 2;

    public static final String KEY_ASR_SID = "key_asr_sid";

    public static final String KEY_ERROR_CODE = "key_error_code";


    /**
     * VIVO ASR 引擎错误消息
     */
    public static final String KEY_ERROR_MSG = "key_error_msg";

}
