/*
 * Recognition error codes, each BASE plus an offset. The constants are declared out of numeric
 * order, so search the whole class before choosing a new offset. Keeping offsets below 10000 keeps
 * these codes in 30001 to 39999, apart from SynthesizeErrorCode (from 40000) and
 * SpeechCoreErrorCode (10001 to 20205).
 */
package com.vivo.speechsdk.core.internal.exception;

/**
 * Final with a private constructor, so the class is only a holder of constants and cannot be
 * extended.
 */
public final class RecognizeErrorCode {

    /**
     * Private constructor; nothing outside this class can create an instance.
     */
    private RecognizeErrorCode() {
    }

    /**
     * Public so callers can recover an offset: 30213 minus 30000 gives 213, the no-result-data
     * code. Offsets group by area: 1 to 4 for engine state (2, the init failure, is declared
     * further down), 30 to 33 for the IFLY-named errors, 100 to 114 for a null request and missing
     * parameters, 200 to 213 for failures during recognition, 300 and 301 for hot words, and 501
     * for the WebSocket handshake parameters.
     */
    public static final int BASE = 30000;

    /**
     * 识别引擎未初始化.
     */
    public static final int ERROR_RECOGNIZE_ENGINE_NOT_INIT = BASE + 1;

    /**
     * 识别引擎初始化参数为空.
     */
    public static final int ERROR_RECOGNIZE_ENGINE_INIT_BUNDLE_NULL = BASE + 3;
    /**
     * 识别引擎已经被销毁.
     */
    public static final int ERROR_RECOGNIZE_ENGINE_HAVE_BEEN_DESTROY = BASE + 4;
    /**
     * 识别参数中session id为空.
     */
    public static final int ERROR_PARAMS_SESSION_ID = BASE + 101;
    /**
     * 识别参数中audio source参数为空.
     */
    public static final int ERROR_PARAMS_AUDIO_SOURCE = BASE + 102;

    /**
     * 识别参数中sample rate hz参数为空.
     */
    public static final int ERROR_PARAMS_SAMPLE_RATE_HZ = BASE + 103;

    /**
     * 识别参数中channel config参数为空.
     */
    public static final int ERROR_PARAMS_CHANNEL_CONFIG = BASE + 104;

    /**
     * 识别参数中audio format参数为空.
     */
    public static final int ERROR_PARAMS_AUDIO_FORMAT = BASE + 105;

    /**
     * 识别参数中tts timeout参数为空.
     */
    public static final int ERROR_PARAMS_TTS_TIME_OUT = BASE + 106;

    /**
     * 识别参数中nlu timeout参数为空.
     */
    public static final int ERROR_PARAMS_NLU_TIME_OUT = BASE + 107;

    /**
     * 识别参数中asr timeout参数为空.
     */
    public static final int ERROR_PARAMS_ASR_TIME_OUT = BASE + 108;

    /**
     * 识别参数中vad front time参数为空.
     */
    public static final int ERROR_PARAMS_VAD_FRONT_TIME = BASE + 109;

    /**
     * 识别参数中vad end time参数为空.
     */
    public static final int ERROR_PARAMS_VAD_END_TIME = BASE + 110;

    /**
     * 识别参数中request mode参数为空.
     */
    public static final int ERROR_PARAMS_REQUEST_MODE = BASE + 111;

    /**
     * 识别参数中businessName参数为空.
     */
    public static final int ERROR_PARAMS_BUSINESS_NAME = BASE + 112;

    /**
     * 识别器创建引擎的时候出现null异常.
     */
    public static final int ERROR_RECOGNIZER_NULL = BASE + 113;

    /**
     * 识别时WS可用时长null异常.
     */
    public static final int ERROR_PARAMS_WS_TIME_OUT = BASE + 114;

    /**
     * 识别引擎初始化失败.
     */
    public static final int ERROR_RECOGNIZE_ENGINE_INIT_FAILED = BASE + 2;

    /**
     * 识别开始时识别请求为空.
     */
    public static final int ERROR_RECOGNIZE_REQUEST_NULL = BASE + 100;

    /**
     * 讯飞引擎初始化失败.
     */

    public static final int ERROR_IFLY_RECOGNIZE_ENGINE_INIT_FAILED = BASE + 31;
    /**
     * 讯飞引擎初始化SpeechRecognizerExt为空
     */
    public static final int ERROR_IFLY_RECOGNIZE_INIT_SPEECHRECOGNIZEEXT_NULL = BASE + 32;

    /**
     * 讯飞引擎初始化参数VAD文件路径为空
     */
    public static final int ERROR_IFLY_INIT_PARAMS_KEY_VAD_FILE_PATH_NULL = BASE + 33;

    /**
     * 讯飞引擎识别未知错误
     */
    public static final int ERROR_RECOGNIZE_IFLY_INTERNAL_UNKNOWN_ERROR = BASE + 30;


    /**
     * 等待VAD开始监测回执
     */
    public static final int ERROR_RECOGNIZING_VAD_BEGINE_CHECK = BASE + 200;


    /**
     * 等语音ASR信息结果超时
     */

    public static final int ERROR_RECOGNIZING_GET_LAST_ASR_RESULT_TIME_OUT = BASE + 201;

    /**
     * TTS结果超时
     */
    public static final int ERROR_RECOGNIZING_GET_TTS_RESULT_TIME_OUT = BASE + 202;

    /**
     * NLU 结果超时
     */
    public static final int ERROR_RECOGNIZING_GET_NLU_RESULT_TIME_OUT = BASE + 203;

    /**
     * 识别全局超时
     */
    public static final int ERROR_RECOGNIZE_TOTAL_TIME_OUT = BASE + 205;

    /**
     * 没有说话
     */
    public static final int ERROR_RECOGNIZING_NO_SPEAK = BASE + 206;
    /**
     * 调用停止识别
     */
    public static final int ERROR_RECOGNIZING_INTERRUPTED = BASE + 207;
    /**
     * 讯飞msp 接口超时
     */
    public static final int ERROR_RECOTNIZING_MSP_TIMEOUT = BASE + 208;
    /**
     * VAD 结束点检测失败
     */
    public static final int ERROR_RECOGNIZING_VAD_END_CHECK = BASE + 209;
    /**
     * PCM轮询线程异常
     */
    public static final int ERROR_RECOGNIZING_PCM_POLL_THREAD_EXCEPTION = BASE + 210;
    /**
     * 识别引擎已开启
     */
    public static final int ERROR_ALREADY_HAVE_A_RECONIZE_JOB_RUNNING = BASE + 211;

    /**
     * 解析结果的时候异常
     */
    public static final int ERROR_RECOGNIZING_PARSE_RESULT_EXCEPTION = BASE + 212;

    /**
     * 没有结果数据
     */
    public static final int ERROR_RECOGNIZE_NO_RESULT_DATA = BASE + 213;

    /**
     * 热词 更新错误码
     */

    public static final int ERROR_HOT_WORD_UPDATE_FAILED = BASE + 300;


    /**
     * hot word 检查错误
     */

    public static final int ERROR_HOT_WORD_PARAMS_INVAILD = BASE + 301;

    /**
     * WebSocket 握手参数编码错误
     */

    public static final int ERROR_NET_WS_HANDSHARK_PARAMS_ENCODE_ERROR = BASE + 501;



}
