/*
 * Plain getter/setter bean holding four string settings of a speech-recognition account: app id,
 * API key, host and VAD mode. IAsrAccountHttp returns it wrapped in NetBaseResult from its GET
 * request.
 */
package com.brirevan.asr.net.bean;

/**
 * des:Vivo 语音识别账号信息
 */
public class VivoAsrAccountBean {
    private String appId;    // 应用ID
    private String apiKey;   // 接口密钥
    private String wsHost;   // Host参数
    private String vadMode;  // VAD模式



    public String getApiKey() {
        return apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getVadMode() {
        return vadMode;
    }

    public String getWsHost() {
        return wsHost;
    }


    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVadMode(String vadMode) {
        this.vadMode = vadMode;
    }

    public void setWsHost(String wsHost) {
        this.wsHost = wsHost;
    }
}
