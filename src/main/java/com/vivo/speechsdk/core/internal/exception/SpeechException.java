/*
 * Base unchecked exception for SDK errors, extended by AudioException. Its code and message sit in
 * public, mutable fields that the setters and direct writes both change. The implicit no-argument
 * super call leaves getMessage() null, so callers use getMsg() or toString().
 */
package com.vivo.speechsdk.core.internal.exception;

public class SpeechException extends RuntimeException{
    private static final String TAG = "SpeechException";

    private static final long serialVersionUID = 7610866477265339037L;
    /**
     * 错误信息
     */
    public String mMsg;

    /**
     * 错误码
     */
    public int mCode;

    public SpeechException(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    @Override
    public String toString() {
        return "SpeechException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
