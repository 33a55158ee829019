/*
 * Selects one of two recognition backends by type, holds it in mAsrServ and forwards control calls
 * to it. init gets a process-wide instance of the chosen backend through double-checked locking on
 * that backend's class. It then has the backend authenticate and connect with the app key and
 * websocket URL, reporting back to the given listener. The other control methods log an error and
 * do nothing while no backend is held, as before init or after release.
 */
package com.brirevan.asr;

import app.asr.AsrServiceImpl;
import app.asr.VivoAsrEngine;

import android.content.Context;
import android.util.Log;

import asr.support.AsrUtils;

public class AsrManager {
    public Context mContext;
    public AsrService mAsrServ;

    public enum ASR_TYPE {
        TYPE_VIVO, TYPE_XTC
    }

    public AsrManager(Context context) {
        // Keeps the application context, so the caller's context, which may be short-lived, is not
        // retained.
        mContext = context.getApplicationContext();
    }

    public boolean hasInit() {
        // True only when a backend is held and that backend itself reports that it has finished
        // initializing.
        return mAsrServ != null && mAsrServ.isInitialized();
    }

    public void init(ASR_TYPE type, String appKey, String wsUrl, IAsrListener listener) {
        if (type == ASR_TYPE.TYPE_XTC) {
            // The backend instance lives in a static field of its class, so every manager choosing
            // this type shares one object.
            if (AsrServiceImpl.sInstance == null) {
                synchronized (AsrServiceImpl.class) {
                    if (AsrServiceImpl.sInstance == null) {
                        AsrServiceImpl.sInstance = new AsrServiceImpl(mContext.getApplicationContext());
                    }
                }
            }
            mAsrServ = AsrServiceImpl.sInstance;
        } else if (type == ASR_TYPE.TYPE_VIVO) {
            if (VivoAsrEngine.sInstance == null) {
                synchronized (VivoAsrEngine.class) {
                    if (VivoAsrEngine.sInstance == null) {
                        VivoAsrEngine.sInstance = new VivoAsrEngine(mContext);
                    }
                }
            }
            mAsrServ = VivoAsrEngine.sInstance;
        }
        // If the type matches neither branch, mAsrServ keeps any earlier value. This check fails
        // only when nothing is held, and the listener then gets error 2002 with the failure tip
        // text.
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, init fail. type:" + type);
            if (listener != null) {
                listener.onError(2002, mContext.getString(R.string.asr_fail_tip));
            }
            return;
        }
        AsrUtils.logDebug("AsrManager", "init asr type:" + type + ", mAsrServ:" + mAsrServ);
        Log.d("AsrManager", "asr sdk: 1.1.15, caller:" + mContext.getPackageName());
        mAsrServ.authAndConnect(appKey, wsUrl, listener);
    }

    public synchronized void invalidSession() {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when invalidSession.");
            return;
        }
        mAsrServ.clearSessionId();
    }

    public void release() {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when release.");
            return;
        }
        mAsrServ.release();
        // Dropping the reference makes hasInit false and turns the other calls into logged no-ops
        // until init runs again.
        mAsrServ = null;
    }

    public void setVadTime(int vadBosTimeOut, int vadEosTimeOut) {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when setVadTime.");
            return;
        }
        mAsrServ.setVadTimeouts(vadBosTimeOut, vadEosTimeOut);
    }

    public void start() {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when start.");
            return;
        }
        mAsrServ.start();
    }


    public void stop() {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when stop.");
            return;
        }
        mAsrServ.stop();
    }

    public void useLastInit() {
        if (mAsrServ == null) {
            AsrUtils.logError("AsrManager", "could not obtain a asr, when useLastInit.");
            return;
        }
        // Asks the backend to reset its session on the existing connection rather than
        // reconnecting.
        mAsrServ.resetSession();
    }
}
