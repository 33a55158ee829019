/*
 * Provider whose start and stop do nothing, so only the inherited queue and feeding methods act.
 */
package com.vivo.speechsdk.core.internal.audio.data;

/**
 * Pcm文件的提供者
 *
 */
public class AudioPcmFileDataProvider extends AudioDataProvider {

    private static final String TAG = "AudioPcmFileDataProvider";

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
