/*
 * String names for the configuration entries of a recognition request, covering audio input, VAD,
 * timeouts, output options, the WebSocket host, business and session data, hotwords and pinyin,
 * plus the encoding names and sample rates those entries can take.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

public class VivoRecognizeConstants {
    /**
     * The constant name repeats KEY as it stands; its string is key_is_log_audio.
     */
    public static final String KEY_KEY_IS_LOG_AUDIO = "key_is_log_audio";
    public static final String KEY_AUDIO_SOURCE = "key_audio_source";                           // 音频数据来源
    public static final String KEY_AUDIO_FORMATS_ENCODE = "key_audio_formats_encode";           // 音频数据编码
    public static final String KEY_SAMPLE_RATE_HZ = "key_sample_rate_hz";                       // 采样率
    public static final String KEY_CHANNEL_CONFIG = "key_channel_config";                       // 声道
    public static final String KEY_AUDIO_FORMAT = "key_audio_format";                           // 采样位数
    public static final String KEY_ASR_TEXT_OVER_TIME = "key_asr_text_over_time";
    /**
     * Constant names and strings can differ: KEY_REQUEST_AUDIO_FOCUS holds key_audio_focus and
     * KEY_WS_HOST below holds key_websocket_host, so refer to entries by constant rather than by
     * rebuilding the string.
     */
    public static final String KEY_REQUEST_AUDIO_FOCUS = "key_audio_focus";
    /**
     * The VAD switch and its two timing entries are followed by separate timeouts for the ASR, NLU
     * and TTS stages.
     */
    public static final String KEY_VAD_ENABLE = "key_vad_enable";
    public static final String KEY_VAD_FRONT_TIME = "key_vad_front_time";
    public static final String KEY_VAD_END_TIME = "key_vad_end_time";
    public static final String KEY_ASR_TIME_OUT = "key_asr_time_out";
    public static final String KEY_NLU_TIME_OUT = "key_nlu_time_out";
    public static final String KEY_TTS_TIME_OUT = "key_tts_time_out";
    public static final String KEY_PUNCTUATION = "key_punctuation";                             // 返回识别结果是否带标点符号
    public static final String KEY_REQUEST_MODE = "key_request_mode";                           // 识别模式
    public static final String KEY_INNER_RECORDER = "key_inner_recorder";
    public static final String KEY_WS_HOST = "key_websocket_host";  //websocket 地址
    public static final String KEY_BUSINESS_NAME = "key_business_name";
    public static final String KEY_BUSINESS_INFO = "key_business_info";
    public static final String KEY_CHINESE_TO_DIGITAL = "key_chinese_to_digital";
    public static final String KEY_SESSION_ID = "key_session_id";
    public static final String KEY_HOTWORD_CONTENT = "key_hotword_content";
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_DENOISE = "key_denoise";
    public static final String KEY_PINYIN = "key_pinyin";

    /**
     * Encoding names matching the opus and pcm cache folders that VivoAsrSpeechCore builds.
     */
    public static final String AUDIO_ENCODE_OPUS = "opus";
    public static final String AUDIO_ENCODE_PCM = "pcm";
    /**
     * 录音机采样率取值
     */
    public static final int VALUE_SAMPLE_RATE_HZ_8000 = 8000;
    /**
     * Values in hertz; only these three rates are defined here.
     */
    public static final int VALUE_SAMPLE_RATE_HZ_16000 = 16000;
    public static final int VALUE_SAMPLE_RATE_HZ_48000 = 48000;
}
