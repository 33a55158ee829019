/*
 * Carries one recognition's parameters and identity. The Bundle collects settings from one or more
 * putBundle calls, and the id is fixed when the object is created.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;

import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One recognition request: the parameter Bundle (keys "key_*", see VivoAsrServiceImpl) and a
 * request id that is unique in the process. The id becomes the job id and the request_id of the
 * websocket start command.
 */
public class VivoAsrRequest {

    /**
     * Seeded with the wall clock so ids also differ from those of an earlier process.
     */
    private static final AtomicLong sNextReqId = new AtomicLong(System.currentTimeMillis());

    /**
     * incrementAndGet on the shared counter gives each instance a distinct id even when requests
     * are built on several threads. After a start at clock value 1000, the first request gets
     * 1001.
     */
    private final long mReqId = sNextReqId.incrementAndGet();
    private final Bundle mBundle = new Bundle();
    /**
     * Outside audio source; null means the SDK records from the microphone itself.
     */
    private DefaultAudioProvider mDefaultAudioProvider;

    public VivoAsrRequest() {
    }

    /**
     * Copies the entries into the request; keys already present are replaced.
     */
    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            mBundle.putAll(bundle);
        }
    }

    /**
     * Returns the live Bundle, not a copy, so changes the caller makes reach the request.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public long getReqId() {
        return mReqId;
    }

    public DefaultAudioProvider getDefaultAudioProvider() {
        return mDefaultAudioProvider;
    }

    @Override
    public String toString() {
        return "VivoAsrRequest{reqId=" + mReqId + ", bundle=" + mBundle
                + ", audioProvider=" + mDefaultAudioProvider + '}';
    }
}
