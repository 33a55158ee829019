/*
 * Callback for a hot-word upload, with a code and message on failure.
 */
package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Outcome of a hot-word upload.
 */
public interface IUpdateHotWordListener {

    void onUpdateSuccess();

    void onUpdateFailed(int code, String msg);
}
