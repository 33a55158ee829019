package com.vivo.speechsdk.core.internal.exception;

/**
 * 全局定义的错误码
 */
public final class SpeechCoreErrorCode {
    /**
     * Codes here are absolute values, not BASE plus offset, and all stay below 30000, so they do
     * not meet RecognizeErrorCode (30000 and up) or SynthesizeErrorCode (40000 and up). The groups
     * are: 10001 unknown, 12101 to 12104 audio recording, 15001 and 15102 to 15110 network and
     * WebSocket, 20002 to 20010 missing SDK, core or VAD, 20101 to 20117 SDK init parameters, and
     * 20200 to 20205 IFLY SDK init. Declaration order does not follow the numbers (12102 comes
     * before 12101, 20107 before 20104), so scan the whole class before adding a code.
     */
    private SpeechCoreErrorCode(){

    }


    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN_ERROR = 10001;
    /**
     * vivo speech sdk未初始化.
     */

    public static final int ERROR_VIVO_SPEECH_SDK_NOT_INIT = 20002;

    /**
     * ifly speech sdk未初始化.
     */

    public static final int ERROR_IFLY_SPEECH_SDK_NOT_INIT = 20003;
    /**
     * 没有找到VIVO SPEECH CORE
     */
    public static final int ERROR_CANNOT_FIND_VIVO_SPEECH_CORE = 20004;

    /**
     * 没有找到讯飞 SPEECH CORE
     */
    public static final int ERROR_CANNOT_FIND_IFLY_SPEECH_CORE = 20005;

    /**
     * VAD模型初始化失败
     */
    public static final int ERROR_VAD_INIT_FAILED = 20010;


    /**
     * 录音器创建失败
     */
    public static final int ERROR_AUDIO_RECORD_CREATE_FAILED = 12102;

    /**
     * 录音器初始化失败
     */
    public static final int ERROR_AUDIO_RECORD_INIT_FAILED = 12101;

    /**
     * BufferSize错误
     */
    public static final int ERROR_AUDIO_RECORD_BUFFER_SIZE_ERROR = 12103;

    /**
     * 录音的时候出现异常
     */
    public static final int ERROR_AUDIO_RECORD_RECORDING_OCCUR_ERROR = 12104;


    /**
     * 网络不可用
     */
    public static final int ERROR_NETWORK_UNAVAILABLE = 15001;


    /**
     * Web Socket onFailed错误码
     */
    public static final int ERROR_NETWORK_WS_ON_FAILED = 15102;
    /**
     * Web Socket onClosing错误码
     */
    public static final int ERROR_NETWORK_WS_ON_CLOSING = 15103;
    /**
     * Web Socket 远端异常
     */
    public static final int ERROR_NETWORK_WS_REMOTE_EXCEPTION = 15104;
    /**
     * Web Socket DNS解析超时
     */
    public static final int ERROR_NETWORK_WS_DNS_TIME_OUT = 15105;
    /**
     * Web Socket DNS 错误
     */
    public static final int ERROR_NETWORK_WS_DNS_ERROR = 15106;
    /**
     * Web Socket 协议错误
     */
    public static final int ERROR_NETWORK_WS_PROTOCOL_ERROR = 15107;
    /**
     * Web Socket SSL 错误
     */
    public static final int ERROR_NETWORK_WS_SSL_ERROR = 15108;
    /**
     * Web Socket IO 错误
     */
    public static final int ERROR_NETWORK_WS_IO_ERROR = 15109;
    /**
     * PING 失败
     */
    public static final int ERROR_NETWORK_WS_PING_FAILED = 15110;

    /**
     * SDK 初始化 ANDROID CONTEXT
     */
    public static final int ERROR_SDK_INIT_NO_CONTEXT = 20101;

    /**
     * SDK 初始化没有IMEI
     */
    public static final int ERROR_SDK_INIT_NO_IMEI = 20102;

    /**
     * SDK 初始化PHONE MODEL NULL
     */
    public static final int ERROR_SDK_INIT_NO_MODEL = 20103;

    /**
     * SDK 初始化没有ANDROID VERSION
     */
    public static final int ERROR_SDK_INIT_NO_ANDROID_VERSION = 20107;

    /**
     * SDK 初始化没有production
     */
    public static final int ERROR_SDK_INIT_NO_PRODUCT = 20106;

    /**
     * SDK 初始化SYSTEM版本号没有
     */
    public static final int ERROR_SDK_INIT_NO_SYSVER = 20104;

    /**
     * SDK 初始化APP VER号没有错误
     */
    public static final int ERROR_SDK_INIT_NO_APPVER = 20105;

    /**
     * SDK 初始化引擎模式无效
     */
    public static final int ERROR_SDK_INIT_INVALID_ENGINE_MODE = 20108;

    /**
     * SDK 初始化没有包名 错误
     */
    public static final int ERROR_SDK_INIT_INVAILD_PACKAGE_NAME = 20109;

    /**
     * SDK 初始化包名不规范
     */
    public static final int ERROR_SDK_INIT_PKG_INVALID = 20110;
    /**
     * SDK 初始化 Application 是null
     */
    public static final int ERROR_SDK_INIT_NO_APPLICATION = 20111;
    /**
     * SDK 初始化参数是null
     */
    public static final int ERROR_SDK_INTI_NO_PARAMS = 20112;
    /**
     * SDK 初始化没有 VAID
     */
    public static final int ERROR_SDK_INIT_NO_VAID = 20113;

    /**
     * SDK 初始化appid null
     */
    public static final int ERROR_SDK_INIT_NO_APPID = 20114;
    /**
     * SDK 初始化APIKEY
     */
    public static final int ERROR_SDK_INIT_NO_API_KEY = 20115;
    /**
     * SDK 初始化keep alive time小于0
     */
    public static final int ERROR_SDK_INIT_INVALID_CONN_KEEP_TIME = 20116;
    /**
     * SDK 初始化user id为空
     */
    public static final int ERROR_SDK_INIT_INVALID_USER_ID = 20117;


    /**
     * ifly sdk
     */
    public static final int ERROR_IFLY_SDK_MC_CFG_FILE = 20200;
    /**
     * 讯飞初始化参数日志级别错误
     */
    public static final int ERROR_IFLY_SDK_PARAMS_KEY_LOG_LVL = 20201;
    /**
     * IFLY SDK init parameter errors continue one by one from 20201; the next unused value in this
     * group is 20206.
     */
    public static final int ERROR_IFLY_SDK_PARAMS_KEY_WORK_DIR_PATH = 20202;
    public static final int ERROR_IFLY_SDK_PARAMS_KEY_IS_SENSITIVE_LOG_ENABLE = 20203;
    public static final int ERROR_IFLY_SDK_PARAMS_USER_ID_NULL = 20204;
    public static final int ERROR_IFLY_SDK_PARMAS_KEY_AUTH_ID = 20205;

}
