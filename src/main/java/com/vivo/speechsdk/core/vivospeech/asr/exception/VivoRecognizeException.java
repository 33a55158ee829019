/*
 * Recognition error type that carries a numeric code and message through the SpeechException base,
 * and prints both fields in toString for logs.
 */
package com.vivo.speechsdk.core.vivospeech.asr.exception;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

public class VivoRecognizeException extends SpeechException {

    private static final long serialVersionUID = -7214029258386188091L;
    private static final String TAG = "VivoRecognizeException";

    public VivoRecognizeException(int errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Formats the inherited mMsg and mCode fields, message first, as
     * VivoRecognizeException{mMsg='…', mCode=…}.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("VivoRecognizeException{");
        s.append("mMsg='").append(mMsg).append('\'');
        s.append(", mCode=").append(mCode);
        s.append('}');
        return s.toString();
    }
}
