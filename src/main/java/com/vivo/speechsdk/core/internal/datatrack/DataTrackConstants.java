/*
 * Names the data handed to DataTracker.upload: EVENT_ strings are its event id, KEY_ strings are
 * keys of its parameter map, and VALUE_ constants are entries stored under those keys. Each event
 * id is DataTracker.MODULE_ID, a '|' and a number from 10001 to 10031, each number used once, so a
 * new event would take 10032. Because upload takes a Map<String, String>, the int VALUE_ constants
 * must be turned into text first; for example String.valueOf(VALUE_TYPE_TTS) gives "3" under
 * KEY_TYPE.
 */
package com.vivo.speechsdk.core.internal.datatrack;

public class DataTrackConstants {

    /**
     * SDK初始化成功
     */
    public static final String EVENT_SDK_INIT_SUCCESS = "S33|10001";

    /**
     * SDK初始化失败
     */
    public static final String EVENT_SDK_INIT_FAILED = "S33|10002";

    /**
     * ASR引擎初始化成功
     */
    public static final String EVENT_ASR_INIT_SUCCESS = "S33|10003";

    /**
     * ASR引擎初始化失败
     */
    public static final String EVENT_ASR_INIT_FAILED = "S33|10004";

    /**
     * ASR 到全部结果
     */
    public static final String EVENT_ASR_RESULT_ALL = "S33|10005";

    /**
     * ASR 到部分结果
     */
    public static final String EVENT_ASR_RESULT_PART = "S33|10006";

    /**
     * ASR 结果
     */
    public static final String EVENT_ASR_RESULT = "S33|10007";

    /**
     * ASR 失败
     */
    public static final String EVENT_ASR_FAILED = "S33|10008";

    /**
     * TTS引擎初始化成功
     */
    public static final String EVENT_TTS_INIT_SUCCESS = "S33|10009";

    /**
     * TTS引擎初始化失败
     */
    public static final String EVENT_TTS_INIT_FAILED = "S33|10010";

    /**
     * TTS 合成成功
     */
    public static final String EVENT_TTS_RESULT_SUCCESS = "S33|10011";

    /**
     * TTS 合成失败
     */
    public static final String EVENT_TTS_RESULT_FAILED = "S33|10012";

    /**
     * NLU 结果成功
     */
    public static final String EVENT_NLU_SUCCESS = "S33|10013";

    /**
     * NLU 结果失败
     */
    public static final String EVENT_NLU_FAILED = "S33|10014";

    /**
     * 调用WebSocket 成功
     */
    public static final String EVENT_WS_SUCCESS = "S33|10015";


    /**
     * 调用WebSocket 失败
     */
    public static final String EVENT_WS_FAILED = "S33|10016";

    /**
     * 讯飞ASR引擎
     */
    public static final String EVENT_ASR_XUNFEI = "S33|10017";

    /**
     * 讯飞ASR引擎成功
     */
    public static final String EVENT_ASR_XUNFEI_SUCCESS = "S33|10018";


    /**
     * 讯飞TTS引擎
     */
    public static final String EVENT_TTS_XUNFEI = "S33|10019";

    /**
     * 讯飞TTS引擎成功
     */
    public static final String EVENT_TTS_XUNFEI_SUCCESS = "S33|10020";

    /**
     * TTS 合成错误
     */
    public static final String EVENT_TTS_FAILED = "S33|10021";

    /**
     * ASR 开始识别
     */
    public static final String EVENT_ASR_START_RECOGNIZE = "S33|10022";

    /**
     * ASR 停止识别
     */
    public static final String EVENT_ASR_STOP_RECOGNIZE = "S33|10023";

    /**
     * ASR 结束识别
     */
    public static final String EVENT_ASR_END_RECOGNIZE = "S33|10024";

    /**
     * Tts 开始合成
     */
    public static final String EVENT_TTS_START_SYNTHESIZE = "S33|10025";


    /**
     * 上传词库
     */
    public static final String EVENT_ASR_UPLOAD_HOTWORDS = "S33|10026";


    /**
     * ASR 上传词库成功
     */
    public static final String EVENT_ASR_UPLOAD_HOTWORDS_SUCCESS = "S33|10027";

    /**
     * ASR 上传词库失败
     */
    public static final String EVENT_ASR_UPLOAD_HOTWORDS_FAILED = "S33|10028";

    /**
     * Event id 10029, declared between the hot-word events and the WebSocket events; new ids must
     * not reuse it.
     */
    public static final String EVENT_NLU_START_NLU = "S33|10029";

    /**
     * WebSocket开始识别
     */
    public static final String EVENT_WEBSOCKET_START = "S33|10030";

    /**
     * WebSocket结束识别
     */
    public static final String EVENT_WEBSOCKET_END = "S33|10031";



    /**
     * 类型，1为asr，2为nlu，3为tts
     */
    public static final String KEY_TYPE = "type";

    /**
     * 引擎类型 0:科大讯飞  1:vivo
     */
    public static final String KEY_ENGINE_TYPE = "engineType";

    /**
     * 错误码
     */
    public static final String KEY_ERROR_CODE = "errorCode";

    /**
     * 错误类型 0:SDK异常  1:远端异常
     */
    public static final String KEY_ERROR_TYPE = "errorType";

    /**
     * 识别结束原因
     */
    public static final String KEY_END_REASON = "endReason";

    /**
     * 识别停止原因
     */
    public static final String KEY_STOP_REASON = "stopReason";

    /**
     * 总耗时
     */
    public static final String KEY_TOTAL_DURATION = "totalDuration";

    /**
     * ASR 首次到部分结果耗时
     */
    public static final String KEY_ASR_FIRST_TEXT_DURATION = "asrFirstTextDuration";

    /**
     * asr最后一个字耗时
     */
    public static final String KEY_ASR_LAST_TEXT_DURATION = "asrLastTextDuration";

    /**
     * asr 样式
     */
    public static final String KEY_ASR_STYLE = "asrStyle";

    /**
     * Map key used alongside KEY_REQUEST_ID and KEY_SID below; all three need their values as
     * text, because upload accepts only string values.
     */
    public static final String KEY_BUSINESS_NAME = "businessName";

    public static final String KEY_REQUEST_ID = "requestId";

    public static final String KEY_SID = "sid";

    /**
     * 类型 ASR
     */
    public static final int VALUE_TYPE_ASR = 1;
    /**
     * 类型 NLU
     */
    public static final int VALUE_TYPE_NLU = 2;
    /**
     * 类型 TTS
     */
    public static final int VALUE_TYPE_TTS = 3;
    /**
     * 讯飞
     */
    public static final int VALUE_ENGINE_TYPE_IFLY = 0;
    /**
     * vivo
     */
    public static final int VALUE_ENGINE_TYPE_VIVO = 1;

    /**
     * Value for KEY_ERROR_TYPE matching the 0 in that key's comment; it goes into the map as "0".
     */
    public static final int VALUE_VIVO_SDK_EXCEPTION = 0;
    /**
     * Value for KEY_ERROR_TYPE matching the 1 in that key's comment.
     */
    public static final int VALUE_VIVO_REMOTE_EXCEPTION = 1;







    /**
     * Duration key; like KEY_TOTAL_DURATION, its number has to be written as a string, so
     * String.valueOf(1200L) gives "1200".
     */
    public static final String KEY_VAD_CHECK_SPEAK_START_DURATION = "vadCheckSpeakStartDuration";


    /**
     * The string on the right, not the constant name, is what lands in the map, so renaming the
     * constant leaves the uploaded key unchanged.
     */
    public static final String KEY_WS_HADN_SHAKE_DURATION = "handShakeDuration";

    /**
     * The uploaded key is exactly the literal on the right; any edit to that literal changes the
     * key that reaches upload.
     */
    public static final String KEY_WS_FIRST_RESULT_DURATION = "fitstResultDuration";




    /**
     * First of the VALUE_RECOGNIZE_END_REASON_ strings stored under KEY_END_REASON; every reason
     * value in this class is distinct, so a reason can be matched by string equality.
     */
    public static final String VALUE_RECOGNIZE_END_REASON_USER_NO_SPEAK = "user_no_speak";

    public static final String VALUE_RECOGNIZE_END_REASON_EXCEPTION = "exception";

    public static final String VALUE_RECOGNIZE_END_REASON_VAD_BIGIN_CHECK_OVER_TIME = "vad_begin_chckout_over_time";

    public static final String VALUE_RECOGNIZE_END_REASON_GET_ASR_RESULT_OVER_TIME = "get_asr_result_over_time";

    public static final String VALUE_RECOGNIZE_END_REASON_USER_CANCLE = "user_cancle";

    public static final String VALUE_RECOGNIZE_END_REASON_GET_TTS_RESULT_OVER_TIME = "get_tts_result_over_time";

    public static final String VALUE_RECOGNIZE_END_REASON_NET_REMOTE_EXCEPTION = "net_remote_exception";

    public static final String VALUE_RECOGNIZE_END_REASON_GET_NLU_RESULT_OVER_TIME = "get_nlu_result_over_time";

    public static final String VALUE_RECOGNIZE_END_REASON_TOTAL_OVER_TIME = "total_over_time";


    public static final String VALUE_RECOGNIZE_END_REASON_CLOUD_VAD_GET_ALL_RESULT= "cloud_vad_get_all_result";

    public static final String VALUE_RECOGNIZE_END_REASON_NORMAL_GET_ALL_RESULT= "normal_get_all_result";


    /**
     * A stop reason for KEY_STOP_REASON, although it sits among the end reasons; the STOP_ in its
     * name, not its position, shows which key it belongs with.
     */
    public static final String VALUE_RECOGNIZE_STOP_REASON_VAD_END_CHECK_ACTIVE = "vad_end_check_active";

    /**
     * An end reason for KEY_END_REASON, although it sits between the stop reasons.
     */
    public static final String VALUE_RECOGNIZE_END_REASON_NO_RESULT_DATA = "no_result_data";


    /**
     * This value and the next go under KEY_STOP_REASON, not KEY_END_REASON.
     */
    public static final String VALUE_RECOGNIZE_STOP_REASON_USER_STOP = "user_stop";

    public static final String VALUE_RECOGNIZE_STOP_REASON_VAD_CHECK_TEXT_OVER_TIME = "vad_check_text_over_time";

}
