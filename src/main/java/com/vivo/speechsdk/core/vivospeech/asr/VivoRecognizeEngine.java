/*
 * Recognition service engine. init is allowed only after VivoAsrSpeechCore.init has succeeded; it
 * builds the per-engine objects (an error filter registered with ErrorMonitor, a one-slot pool of
 * VivoAsrServiceImpl and a job manager), merges parameters and starts VolumeCalculater, and
 * destroyEngine tears these down in turn. Both methods are synchronized on the engine and guarded
 * by two atomic flags, so a second init or destroy does nothing. Clients made by newAsrClient and
 * newAsrAssitClient receive the engine itself and reach the pool, job manager, parameters and
 * main-thread handler through its getters.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.monitor.ErrorMonitor;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.asr.exception.VivoRecognizeException;
import com.vivo.speechsdk.core.vivospeech.asr.impl.AsrErrorFilter;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrAssistClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrServiceImpl;
import com.vivo.speechsdk.volume.VolumeCalculater;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.util.Pools.SynchronizedPool;

public final class VivoRecognizeEngine extends ServiceEngineImpl {

    private static final String TAG = "VivoRecognizeEngine";

    private AsrErrorFilter mAsrErrorFilter;
    private SynchronizedPool<VivoAsrServiceImpl> mVivoAsrImplPool;
    /**
     * Bound to the main looper; destroyEngine removes all of its pending callbacks and messages.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private AsrJobManager mJobManager;

    /**
     * After init these read true/false and after destroyEngine false/true; a fresh engine has both
     * false, so isDestroy is false before the first init.
     */
    private AtomicBoolean mHasInit = new AtomicBoolean(false);
    private AtomicBoolean mHasDestroyed = new AtomicBoolean(false);

    @Override
    public final synchronized ServiceEngine init(Bundle params, IInitializeListener initializeListener) {
        // A repeat init returns at once without calling the listener again.
        if (mHasInit.get()) {
            return this;
        }

        // If the core SDK is not ready, the listener gets 20002 and no state changes, so init can
        // be called again once the core has initialized.
        if (!VivoAsrSpeechCore.isInit()) {
            if (initializeListener != null) {
                initializeListener.onInitFailed(20002, "sdk没有初始化或者没有初始化成功");
            }
            return this;
        }

        mAsrErrorFilter = new AsrErrorFilter();
        // SynchronizedPool(1) keeps at most one idle VivoAsrServiceImpl for reuse.
        mVivoAsrImplPool = new SynchronizedPool<>(1);
        mJobManager = new AsrJobManager();

        // putAll overwrites any value already stored under the same key, so init parameters take
        // precedence over earlier setParameter calls.
        if (params != null) {
            this.mParams.putAll(params);
        }

        VolumeCalculater.getInstance().init();
        ErrorMonitor.getInstance().addFilter(mAsrErrorFilter);

        mHasInit.set(true);
        mHasDestroyed.set(false);

        if (initializeListener != null) {
            initializeListener.onInitSuccess();
        }

        return this;
    }

    @Override
    public final synchronized void destroyEngine() {
        // Runs only between a successful init and its destroy; before init mJobManager is null and
        // there is nothing to tear down.
        if (!mHasInit.get() || mHasDestroyed.get()) {
            return;
        }
        LogUtil.i(TAG, "destroyEngine");

        VolumeCalculater.getInstance().destroy();

        AsrJobManager jobManager = mJobManager;
        // Takes the same lock that AsrJobManager uses, so jobs cannot be added or removed while
        // they are destroyed and cleared.
        synchronized (jobManager.lock) {
            for (AsrJob job : jobManager.jobs) {
                job.destroyJob();
            }
            jobManager.jobs.clear();
        }

        ErrorMonitor.getInstance().removeFilter(mAsrErrorFilter);

        mUIHandler.removeCallbacksAndMessages(null);

        if (mVivoAsrImplPool != null) {
            // drain the pool
            while (mVivoAsrImplPool.acquire() != null) ;
            mVivoAsrImplPool = null;
        }

        mJobManager = null;

        // Resetting both flags lets a later init build a new filter, pool and job manager.
        mHasDestroyed.set(true);
        mHasInit.set(false);
    }

    @Override
    public final boolean isInit() {
        return mHasInit.get();
    }

    @Override
    public final boolean isDestroy() {
        return mHasDestroyed.get();
    }

    /**
     * Returns null before init and after destroyEngine. The same holds for getAsrImplPool.
     */
    public final AsrJobManager getJobManager() {
        return mJobManager;
    }

    public final SynchronizedPool<VivoAsrServiceImpl> getAsrImplPool() {
        return mVivoAsrImplPool;
    }

    public final Handler getUIHandler() {
        return mUIHandler;
    }

    public final VivoAsrClient newAsrClient(VivoAsrRequest request,
                                            IRecognizeListener iRecognizeListener) {
        if (request == null) {
            // A null request fails with code 30100 before any client is built.
            throw new VivoRecognizeException(30100, "request not null");
        }

        // The client receives this engine, giving it access to the pool, job manager and handler.
        return new VivoAsrClient(this, request, iRecognizeListener);
    }

    public final VivoAsrAssistClient newAsrAssitClient() {
        return new VivoAsrAssistClient(this);
    }
}
