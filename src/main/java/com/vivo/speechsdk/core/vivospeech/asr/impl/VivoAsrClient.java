/*
 * Thin wrapper that binds one recognition session to a VivoAsrServiceImpl, preferring an instance
 * taken from the engine's pool. It forwards start, audio feeding, stop and cancel calls to that
 * instance unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;

/**
 * 内部代理
 */
public class VivoAsrClient {

    private static final String TAG = "VivoAsrClient";
    private VivoAsrServiceImpl mVivoAsrServiceImpl;


    /**
     * Falls back to a new instance when the engine is null, the engine has no pool, or the pool
     * yields nothing. init runs in every case, so a reused instance is always set up with this
     * session's engine, request and listener.
     */
    public VivoAsrClient(VivoRecognizeEngine engine, VivoAsrRequest request,
                         IRecognizeListener listener) {
        //从缓存中获取一个可用的对象
        if (engine != null && engine.getAsrImplPool() != null) {
            mVivoAsrServiceImpl = engine.getAsrImplPool().acquire();
        } else {
            LogUtil.w(TAG, engine == null ? "engine is null" : "engine.getAsrImplPool() is null");
        }

        if (mVivoAsrServiceImpl == null) {
            mVivoAsrServiceImpl = new VivoAsrServiceImpl();
        } else {
            LogUtil.i(TAG, "缓存对象 VivoAsrServiceImpl = " + mVivoAsrServiceImpl);
        }
        mVivoAsrServiceImpl.init(engine, request, listener);
    }

    /**
     * The constructor always sets the field, so these delegations never see it null; their return
     * codes come straight from the service.
     */
    public int cancelRecognize() {
        LogUtil.d(TAG, "cancelRecognize");
        return mVivoAsrServiceImpl.cancelRecognize();
    }

    public void feedAudioData(byte[] data, int size) {
        LogUtil.d(TAG, "feedAudioData");
        mVivoAsrServiceImpl.onFeedAudioData(data, size);
    }

    public int startRecognize() {
        LogUtil.d(TAG, "startRecognize");
        return mVivoAsrServiceImpl.startRecognize();
    }

    public int stopRecognize() {
        LogUtil.d(TAG, "stopRecognize");
        return mVivoAsrServiceImpl.stopRecognize();
    }
}
