/*
 * Unchecked exception that holds a final code and message. It extends RuntimeException directly
 * rather than SpeechException, so a catch for SpeechException does not catch it. The message is
 * never passed to the superclass, so getMessage() returns null and callers should read getMsg().
 */
package com.vivo.speechsdk.core.internal.exception;

public class IflySdkException extends RuntimeException{
    private static final String TAG = "IflySdkException";

    private static final long serialVersionUID = -2110265299111637542L;
    /**
     * 错误信息
     */
    private final String mMsg;

    /**
     * 错误码
     */
    private final int mCode;

    public IflySdkException(int code,String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    @Override
    public String toString() {
        return "IflySdkException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
