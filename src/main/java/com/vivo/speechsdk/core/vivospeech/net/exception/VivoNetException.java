/*
 * Speech exception built from an integer code and a message, both handed to the parent; toString
 * prints the inherited message and code fields.
 */
package com.vivo.speechsdk.core.vivospeech.net.exception;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

public class VivoNetException extends SpeechException {

    private static final long serialVersionUID = 1383991255107860059L;
    private static final String TAG = "VivoNetException";

    public VivoNetException(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        return "VivoNetException{mMsg='" + mMsg + '\'' + ", mCode=" + mCode + '}';
    }
}
