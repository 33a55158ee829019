/*
 * Callback for dumping a session's raw audio as it is captured.
 */
package com.vivo.speechsdk.core.internal.pcm;

/**
 * Sink for the raw audio of one session (debug dump).
 */
public interface IPcmSaveListener {

    void onStart();

    void onBuffer(byte[] buffer, int length);

    void onEnd();
}
