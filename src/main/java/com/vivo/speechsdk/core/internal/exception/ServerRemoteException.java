/*
 * Unchecked exception with a final code and message, separate from SpeechException, so a catch for
 * SpeechException misses it. The message is not passed to the superclass, so getMessage() returns
 * null; read getMsg() or toString().
 */
package com.vivo.speechsdk.core.internal.exception;

public class ServerRemoteException extends RuntimeException {
    private static final String TAG = "ServerRemoteException";

    private static final long serialVersionUID = -5127547653471032730L;
    /**
     * 错误信息
     */
    private final String mMsg;

    /**
     * 错误码
     */
    private final int mCode;

    public ServerRemoteException(int code, String msg) {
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
        return "ServerRemoteException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }

}
