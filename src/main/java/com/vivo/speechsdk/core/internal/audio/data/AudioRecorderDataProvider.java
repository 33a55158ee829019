/*
 * Captures microphone PCM on a background worker and hands each buffer both to the inherited queue
 * and to the listener. start marks the provider as recording and submits a worker that builds the
 * AudioRecord, starts it, and loops reading buffers of the minimum size until the flag clears.
 * stop clears the flag and joins the worker. The worker's finally block stops and releases the
 * recorder, fires onStop, then drops the shared references, but only for its own session. A
 * nonzero session id selects a capture path built by reflection with the HOTWORD preset.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 录音的音频提供者
 *
 */
public class AudioRecorderDataProvider extends DefaultAudioProvider {

    private static final String TAG = "AudioRecorderDataProvider";

    private int mAudioSource;
    private int mSessionId;
    private AudioRecord mAudioRecord = null;
    /**
     * Written from both the caller and the worker; volatile so the read loop sees stop clear it.
     */
    private volatile boolean mStartRecord = false;
    /**
     * Set by initRecord from getMinBufferSize; each read allocates a fresh array of this size.
     */
    private int mBufferSize;
    private int mSampleRateInHz = 0;
    private int mChannelConfig = 0;
    private int mAudioFormat = 0;
    /**
     * Current session's worker; destroyProvider compares against it so a stale worker cannot clear
     * a newer session.
     */
    private Thread mThread;

    /**
     * Only stores parameters; the recorder is built later on the worker, so bad values surface
     * through onError, not here.
     */
    public AudioRecorderDataProvider(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int sessionId) {
        super();
        this.mAudioSource = audioSource;
        this.mSampleRateInHz = sampleRateInHz;
        this.mChannelConfig = channelConfig;
        this.mAudioFormat = audioFormat;
        this.mSessionId = sessionId;
    }

    /**
     * Runs at the end of the worker, after the recorder is stopped and released and onStop has
     * fired; drops listener, queue, thread and recorder references. A worker that a later start
     * has replaced leaves them to that start's session.
     */
    private synchronized void destroyProvider(Thread worker) {
        if (mThread != worker) {
            return;
        }
        mProviderListener = null;
        mAudioDataQueue.clear();
        // Because the queue is nulled here, start recreates it before the next session.
        mAudioDataQueue = null;
        mThread = null;
        mAudioRecord = null;
    }

    /**
     * Runs on the worker; each failure becomes an AudioException (12101, 12102 or 12103) that the
     * worker reports through onError.
     */
    private void initRecord() {
        mBufferSize = android.media.AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);

        LogUtil.i(TAG, "sessionId: " + mSessionId + " source: " + mAudioSource + " mSampleRateInHz:" + mSampleRateInHz
                + " mChannelConfig: " + mChannelConfig + " mAudioFormat: " + mAudioFormat + " mBufferSize: " + mBufferSize);

        // getMinBufferSize returns a negative error code for an unsupported rate, channel and
        // encoding combination, caught before any recorder exists.
        if (mBufferSize == AudioRecord.ERROR_BAD_VALUE || mBufferSize == AudioRecord.ERROR) {
            throw new AudioException(12103, "AudioRecord buffer size bad value or error");
        }


        // A nonzero session id ignores mAudioSource and captures with the HOTWORD preset bound to
        // that session.
        if (mSessionId != 0) {
            // 通过反射创建带 sessionId 的 HOTWORD 录音对象
            try {
                android.media.AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder();
                android.media.AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
                // Looked up by reflection; any missing member or failed invocation lands in the
                // catch below as error 12102.
                Method audioAttrBuilderMethod = AudioAttributes.Builder.class.getMethod("setInternalCapturePreset", int.class);
                int hotwordInputSource = MediaRecorder.AudioSource.class.getField("HOTWORD").getInt(null);
                audioAttrBuilder = (AudioAttributes.Builder) audioAttrBuilderMethod.invoke(audioAttrBuilder, hotwordInputSource);
                AudioAttributes slAudioAttributes = audioAttrBuilder.build();

                audioFormatBuilder.setChannelMask(mChannelConfig);
                audioFormatBuilder.setEncoding(mAudioFormat);
                audioFormatBuilder.setSampleRate(mSampleRateInHz);
                AudioFormat slAudioFormat = audioFormatBuilder.build();

                Constructor constructor = AudioRecord.class.getConstructor(AudioAttributes.class, AudioFormat.class, int.class, int.class);
                mAudioRecord = (AudioRecord) constructor.newInstance(slAudioAttributes, slAudioFormat, mBufferSize, mSessionId);
            } catch (Exception e) {
                LogUtil.e(TAG, "SessionId AudioRecord ref create error", e);
                throw new AudioException(12102, "SessionId AudioRecord 对象创建失败");
            }

        } else {
            try {
                mAudioRecord = new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig, mAudioFormat, mBufferSize);
            } catch (Exception e) {
                LogUtil.e(TAG, "AudioRecord 对象创建失败", e);
                throw new AudioException(12102, "AudioRecord 对象创建失败");
            }
        }

        // A constructor can return a recorder that is not initialized; it is released here before
        // throwing so its native resources do not linger.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.e(TAG, "AudioRecord 初始化失败");
            mAudioRecord.release();
            throw new AudioException(12101, "AudioRecord 初始化失败");
        }

        LogUtil.i(TAG, "initRecord success");
    }


    public synchronized boolean isRecording() {
        return mStartRecord;
    }


    /**
     * 开始录音
     */
    @Override
    public synchronized void start() {

        // A second start during a session is ignored; the flag is set before the worker runs, so a
        // repeat call during initialization is also rejected.
        if (isRecording()) {
            LogUtil.e(TAG, "already recording");
            return;
        }

        mStartRecord = true;
        // The previous session's cleanup dropped the queue.
        if (mAudioDataQueue == null) {
            mAudioDataQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        }

        // The listener is copied to a local before each callback because another thread may
        // replace or clear it between the check and the call.
        mThread = new Thread() {
            @Override
            public void run() {
                LogUtil.d(TAG, "audio recorder start");
                // Raises the worker to audio priority so reads keep pace with capture.
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                try {
                    initRecord();
                } catch (AudioException e) {
                    LogUtil.e(TAG, "audio recorder start error e==" + e.toString());
                    // Clears the flag so start can be retried, reports the error and returns
                    // before the try-finally below, so no onStop fires and destroyProvider is
                    // skipped.
                    mStartRecord = false;
                    IAudioProviderListener errorListener = mProviderListener;
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                    return;
                }

                mAudioRecord.startRecording();

                IAudioProviderListener startListener = mProviderListener;
                if (startListener != null) {
                    // onStart fires only after startRecording, on the worker.
                    startListener.onStart();
                }

                try {
                    int readBytes;
                    while (isRecording()) {
                        // A new array each pass, because the same array goes to both the queue and
                        // the listener and must not be overwritten by the next read.
                        byte[] pcmData = new byte[mBufferSize];
                        readBytes = mAudioRecord.read(pcmData, 0, mBufferSize);
                        // Negative results are AudioRecord error codes and are skipped without
                        // ending the loop; on a short read the queue gets the whole array while
                        // the listener also gets readBytes.
                        if (readBytes >= 0 && readBytes <= mBufferSize) {
                            LogUtil.v(TAG, "recorder pcm data readBytes =" + readBytes + " size =" + pcmData.length);
                            // add throws IllegalStateException once 512 buffers are waiting, which
                            // the catch below turns into error 12104 and ends recording.
                            mAudioDataQueue.add(pcmData);
                            IAudioProviderListener dataListener = mProviderListener;
                            if (dataListener != null) {
                                dataListener.onAudioDataProcess(pcmData, readBytes);
                            }

                        }
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "exception with recording", e);
                    IAudioProviderListener errorListener = mProviderListener;
                    if (errorListener != null) {
                        errorListener.onError(new AudioException(12104, "AudioRecord 录音过程发生错误 e==" + e.getMessage()));
                    }
                } finally {
                    // Order is: clear flag, stop, release, onStop, drop references; stop and
                    // release are each guarded so a failure in one still lets the later steps run.
                    mStartRecord = false;
                    try {
                        mAudioRecord.stop();
                    } catch (IllegalStateException e) {
                        LogUtil.w(TAG, "failed stop audioRecord", e);
                    }
                    try {
                        LogUtil.i(TAG, "release audioRecord");
                        mAudioRecord.release();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "failed release audioRecord", e);
                    }
                    IAudioProviderListener stopListener = mProviderListener;
                    if (stopListener != null) {
                        stopListener.onStop();
                    }

                    destroyProvider(this);
                }
            }
        };

        // The Thread object is handed to the shared pool's execute instead of being started
        // directly.
        DefaultThreadCachePool.getInstance().execute(mThread);
    }

    @Override
    public synchronized void stop() {

        // Only acts while recording: clearing the flag ends the loop after its current read, then
        // join waits for the worker's cleanup.
        if (mStartRecord) {
            //置录音标志位为正在停止录音
            mStartRecord = false;

            try {
                Thread thread = mThread;
                if (null != thread) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                LogUtil.w(TAG, "other interrupted while joining recorder thread", e);
                // Restores the interrupt status so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
