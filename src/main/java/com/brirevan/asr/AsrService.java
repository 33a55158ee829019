/*
 * Contract for one ASR backend driven by AsrManager: connect with authAndConnect and wait for the
 * listener's onInit, then start and stop recognition, switch or drop sessions, tune VAD timeouts,
 * and release at the end.
 */
package com.brirevan.asr;

/**
 * One ASR backend (the platform websocket one or the vivo SDK one) as AsrManager drives it.
 */
public interface AsrService {

    /**
     * Authenticates and connects; listener.onInit() follows once the backend is ready, onError
     * otherwise.
     */
    void authAndConnect(String appKey, String wsUrl, IAsrListener listener);

    boolean isInitialized();

    void start();

    void stop();

    /**
     * Starts a new recognition session (new session id) on the current connection.
     */
    void resetSession();

    /**
     * Drops the current session id, so later results of that session are ignored.
     */
    void clearSessionId();

    void setVadTimeouts(int firstVadTimeout, int netVadTimeout);

    void release();
}
