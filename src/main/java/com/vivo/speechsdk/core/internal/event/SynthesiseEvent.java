/*
 * Synthesis event codes offset from BASE 6000, which keeps them apart from RecognizeEvent's 5000
 * range. EVENT_IFLY_TTS_SID and EVENT_VIVO_TTS_SID are both 6001, and the two error codes are both
 * 6002, so the code alone cannot tell the engines apart, and a pair cannot serve as separate case
 * labels in one switch.
 */
package com.vivo.speechsdk.core.internal.event;

public class SynthesiseEvent {

    private static final int BASE = 6000;

    /**
     * VIVO 合成引擎TTS引擎sid标识
     */
    public static final int EVENT_VIVO_TTS_SID = BASE + 1;

    /**
     * VIVO TTS引擎HTTP连接的异常
     */
    public static final int EVENT_VIVO_ERROR_CODE = BASE + 2;

    /**
     * IFLY 合成引擎TTS引擎sid标识
     */
    public static final int EVENT_IFLY_TTS_SID = BASE + 1;
    /**
     * IFLY TTS引擎HTTP连接的异常
     */
    public static final int EVENT_IFLY_ERROR_CODE = BASE + 2;
    /**
     * 合成引擎TTS引擎sid标识
     */
    public static final String KEY_TTS_SID = "key_tts_sid";
    /**
     * TTS引擎错误码
     */
    public static final String KEY_ERROR_CODE = "key_error_code";
    /**
     * TTS 引擎错误消息
     */
    public static final String KEY_ERROR_MSG = "key_error_msg";

}
