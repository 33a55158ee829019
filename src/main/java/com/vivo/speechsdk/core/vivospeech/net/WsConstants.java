/*
 * Holds the WebSocket endpoint, the text command markers of the streaming protocol and numeric
 * request codes. The codes are grouped by the service chain a request starts with, so equal values
 * recur across groups.
 */
package com.vivo.speechsdk.core.vivospeech.net;

public final class WsConstants {
    private WsConstants() {
    }

    public static final String BASE_URL = "wss://speech-asr.example/asr/v2";

    public static final String PROTOCOL_CMD_START = "--start--";

    public static final String PROTOCOL_CMD_END = "--end--";

    public static final String PROTOCOL_CMD_CLOSE = "--close--";

    public static final int REQUEST_CODE_ASR_ONLY = 1;

    public static final int REQUEST_CODE_ASR_NLU = 2;

    public static final int REQUEST_CODE_ASR_NLU_TTS = 3;

    public static final int REQUEST_CODE_NLU_ONLY = 1;

    public static final int REQUEST_CODE_NLU_TTS = 2;

    public static final int REQUEST_CODE_TTS_ONLY = 1;
}
