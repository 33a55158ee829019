/*
 * Callback for the result of an init, with a code and description on failure.
 */
package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Outcome of an SDK or engine init.
 */
public interface IInitializeListener {

    void onInitSuccess();

    void onInitFailed(int code, String desc);
}
