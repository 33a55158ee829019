/*
 * Carries one NLU answer from the speech socket; the constructor hands every field to WsResult
 * unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * Result of the NLU service. It extends WsResult directly, not WsAsrResult, so the instanceof
 * checks of the socket client keep ASR and NLU results apart.
 */
public class WsNluResult extends WsResult {

    private static final long serialVersionUID = 1L;

    public WsNluResult(String action, int code, String type, String desc, String sid, boolean finish) {
        super(action, code, type, desc, sid, finish);
    }
}
