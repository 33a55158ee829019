/*
 * Process-wide singleton that shares one AsrManager among many callers and passes every backend
 * callback on to all registered listeners. mInitState decides whether init starts a connection,
 * waits for one already in progress, or reuses a live one. ForwardingListener sets the state to
 * INITIALIZED on onInit and back to NOT_INITIALIZED on onError or onClose. Listeners build up
 * across init calls until release, or the stale-state recovery in init, clears them.
 */
package com.brirevan.asr;

import android.content.Context;
import android.os.Bundle;

import asr.support.AsrUtils;

import java.util.concurrent.CopyOnWriteArraySet;

public class AsrManagerHelper {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built helper; release sets
     * it back to null.
     */
    public volatile static AsrManagerHelper sInstance;
    public AsrManager mAsrManager;
    public ForwardingListener mListener;
    /**
     * Iteration works on a snapshot, so a listener added during a callback raises no
     * ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    public CopyOnWriteArraySet<IAsrListener> listeners;
    /**
     * Volatile because the ForwardingListener callbacks write it without holding the helper's
     * lock.
     */
    public volatile InitState mInitState;

    public enum InitState {
        NOT_INITIALIZED, INITIALIZING, INITIALIZED
    }

    /**
     * After release clears sInstance, the next call builds a new helper with a new AsrManager.
     */
    public static AsrManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AsrManagerHelper.class) {
                if (sInstance == null) {
                    sInstance = new AsrManagerHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private AsrManagerHelper(Context context) {
        listeners = new CopyOnWriteArraySet<>();
        mAsrManager = new AsrManager(context);
        mListener = new ForwardingListener();
        mInitState = InitState.NOT_INITIALIZED;
    }

    public boolean hasInit() {
        return mAsrManager.hasInit();
    }

    public synchronized void init(AsrManager.ASR_TYPE type, String appKey, String wsUrl, IAsrListener listener) {
        AsrUtils.logWarning("AsrManagerHelper", "init asr type:" + type + ", mInitState:" + mInitState
                + ", hasInit:" + hasInit() + ", helper:" + this + ", listener:" + listener);
        // Recovery case: the state says INITIALIZED but the manager no longer reports an
        // initialized backend. Listeners are dropped before the caller's listener is added, so
        // only the current caller is notified after the reconnect.
        if (mInitState == InitState.INITIALIZED && !hasInit()) {//异常保护，认为socket断开可init
            AsrUtils.logWarning("AsrManagerHelper", "init asr already initialized but socket not init !");
            listeners.clear();
            mInitState = InitState.NOT_INITIALIZED;
        }

        if (listener != null) {
            AsrUtils.logWarning("AsrManagerHelper", "init asr add listener:" + listener);
            listeners.add(listener);
        }

        // Trace: caller A finds NOT_INITIALIZED, moves the state to INITIALIZING and starts a
        // connection. Caller B, arriving before onInit, is only registered. When onInit comes, A
        // and B are both notified. A later caller C hits INITIALIZED and reuses the connection.
        switch (mInitState) {
            case NOT_INITIALIZED:
                mInitState = InitState.INITIALIZING;
                // The forwarder is handed down instead of the caller's listener. If the manager
                // cannot obtain a backend, its onError runs at once and puts the state back to
                // NOT_INITIALIZED.
                mAsrManager.init(type, appKey, wsUrl, mListener);
                break;
            case INITIALIZING:
                AsrUtils.logWarning("AsrManagerHelper", "init asr already initializing");
                //noop
                break;
            case INITIALIZED:
                AsrUtils.logWarning("AsrManagerHelper", "init asr already initialized");
                mAsrManager.useLastInit();
                // Every registered listener gets onInit again, not only the one just added.
                for (IAsrListener l : listeners) {
                    l.onInit();
                }
                break;
        }
    }

    public synchronized void invalidSession() {
        mAsrManager.invalidSession();
        AsrUtils.logWarning("AsrManagerHelper", "call invalidSession");
    }

    public synchronized void release() {
        AsrUtils.logWarning("AsrManagerHelper", "call release , helper:" + this);
        resetState();
        // Listeners are cleared before the backend is released, so callbacks that arrive
        // afterwards find an empty set.
        listeners.clear();
        mAsrManager.release();
        sInstance = null;
        mInitState = null;
        mListener = null;
        AsrUtils.logWarning("AsrManagerHelper", "call release end");
    }

    public synchronized void resetState() {
        AsrUtils.logWarning("AsrManagerHelper", "resetState to NOT_INITIALIZED");
        // Forces the next init to open a new connection while keeping the registered listeners.
        mInitState = InitState.NOT_INITIALIZED;
    }

    public void setVadTime(int vadBosTimeOut, int vadEosTimeOut) {
        mAsrManager.setVadTime(vadBosTimeOut, vadEosTimeOut);
    }

    public void start() {
        mAsrManager.start();
        AsrUtils.logWarning("AsrManagerHelper", "call start");
    }

    public void stop() {
        mAsrManager.stop();
        AsrUtils.logWarning("AsrManagerHelper", "call stop");
    }

    /**
     * Single callback object given to the backend. Each method loops over the outer helper's
     * listener set, and the lifecycle callbacks also update mInitState.
     */
    public final class ForwardingListener implements IAsrListener {

        @Override
        public final void onAsrResult(AsrInfo asrInfo) {
            for (IAsrListener listener : listeners) {
                listener.onAsrResult(asrInfo);
            }
        }

        @Override
        public final void onAudioProcess(byte[] audioData, int length) {
            for (IAsrListener listener : listeners) {
                listener.onAudioProcess(audioData, length);
            }
        }

        @Override
        public final void onError(int errorCode, String errorMsg) {
            AsrUtils.logWarning("AsrManagerHelper", "listener call onError");
            // The state changes before listeners run, so a listener that calls init from this
            // callback starts a new connection.
            mInitState = InitState.NOT_INITIALIZED;//onError,asr closed
            for (IAsrListener listener : listeners) {
                listener.onError(errorCode, errorMsg);
            }
        }


        @Override
        public final void onRecordEnd() {
            AsrUtils.logDebug("AsrManagerHelper", "listener call onRecordEnd");
            for (IAsrListener listener : listeners) {
                listener.onRecordEnd();
            }
        }

        @Override
        public final void onRecordStart() {
            AsrUtils.logDebug("AsrManagerHelper", "listener call onRecordStart");
            for (IAsrListener listener : listeners) {
                listener.onRecordStart();
            }
        }

        @Override
        public final void onInit() {
            // Marks the state INITIALIZED before notifying, so later init calls reuse the
            // connection through useLastInit.
            mInitState = InitState.INITIALIZED;
            AsrUtils.logWarning("AsrManagerHelper", "listener call onInit, list size:" + listeners.size());
            for (IAsrListener listener : listeners) {
                listener.onInit();
            }
        }

        @Override
        public final void onClose() {
            AsrUtils.logWarning("AsrManagerHelper", "listener call onClose");
            mInitState = InitState.NOT_INITIALIZED;//onClose asr closed
            for (IAsrListener listener : listeners) {
                listener.onClose();
            }
        }

        @Override
        public final void onStopEvent(int event, Bundle params) {
            AsrUtils.logDebug("AsrManagerHelper", "listener call onStopEvent");
            for (IAsrListener listener : listeners) {
                listener.onStopEvent(event, params);
            }
        }

        @Override
        public final void onEvent(int event, Bundle params) {
            AsrUtils.logDebug("AsrManagerHelper", "listener call onEvent");
            for (IAsrListener listener : listeners) {
                listener.onEvent(event, params);
            }
        }
    }


}
