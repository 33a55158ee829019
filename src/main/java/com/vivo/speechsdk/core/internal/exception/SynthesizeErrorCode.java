/*
 * Synthesis error codes built as BASE 40000 plus an offset: 1 and 2 for engine state, 30 and 31
 * for the IFLY-related pair, 100 to 111 for request and job checks, and 501 and 510 for the
 * network; ERROR_TTS_TIME_OUT, for example, is 40110.
 */
package com.vivo.speechsdk.core.internal.exception;

public class SynthesizeErrorCode {

    /**
     * Private constructor; this blocks instantiation and any subclass outside this class.
     */
    private SynthesizeErrorCode() {
    }

    public static final int BASE = 40000;

    /**
     * 合成引擎未初始化.
     */
    public static final int ERROR_SYNTHESIZE_ENGINE_NOT_INIT = BASE + 1;
    /**
     * 合成初始化失败
     */
    public static final int ERROR_SYNTHESIZE_ENGINE_INIT_FAILED = BASE + 2;
    /**
     * 合成中 合成请求参数request为空
     */
    public static final int ERROR_PARMAS_REQUEST_NOT_NULL = BASE + 100;
    /**
     * 合成中 合成内容text参数为空
     */
    public static final int ERROR_PARAMS_SYNTHESIZE_TEXT_NOT_NULL = BASE + 101;
    /**
     * 合成中 合成事务参数为空
     */
    public static final int ERROR_PARAMS_BUSINESS_NAME_NOT_NULL = BASE + 102;

    /**
     * Offset 103, that is 40103, the next value after the three request-parameter codes above.
     */
    public static final int ERROR_SYNTHESIZE_NOT_NULL = BASE + 103;
    /**
     * 合成超时
     */
    public static final int ERROR_TTS_TIME_OUT = BASE + 110;
    /**
     * 开始合成前发现有 tts任务没有结束
     */
    public static final int ERROR_HAVE_A_TTS_JOB_RUNNING = BASE + 111;

    /**
     * 讯飞创建引擎失败
     */
    public static final int ERROR_IFLY_NOT_GET_SYNTHESIZEREXT = BASE + 30;

    /**
     * 40031, the value after ERROR_IFLY_NOT_GET_SYNTHESIZEREXT (40030) in the 30s group.
     */
    public static final int ERROR_SYNTHESISE_TTS_RES_PATH_ERROR = BASE + 31;

    /**
     * TTS 网络请求超时
     */
    public static final int ERROR_NETWORK_TIMEOUT = BASE + 501;

    /**
     * WebSocket握手错误
     */
    public static final int ERROR_NET_WS_HANDSHARK_ERROR = BASE + 510;

}
