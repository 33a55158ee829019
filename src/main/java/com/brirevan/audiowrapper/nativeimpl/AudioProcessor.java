/*
 * Wraps native Opus and VAD objects for one recording session. The constructor loads the native
 * library and sets up voice detection; for the Opus encode type it also creates an encoder and
 * decoder pair. processAudio and decode then pass PCM bytes through Opus, or return them unchanged
 * for PCM. Voice-end detection is timer based: startNetVad schedules a message on a dedicated
 * HandlerThread, and unless it is cancelled or rescheduled, the listener gets onVadResult(false)
 * on that thread. The native VAD branch stays off because the two mode flags are fixed constants,
 * and release must be the last call.
 */
package com.brirevan.audiowrapper.nativeimpl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

/**
 * 音频处理类【opus编解码，静音检测】
 */

public class AudioProcessor {
    
    private static final String TAG = "AudioProcessor";
    
    /**
     * What the delayed timeout message carries; startNetVad and stopNetVad remove pending copies
     * by this value.
     */
    private static final int MSG_VAD_TIMEOUT_END = 0x01;
    
    private NativeVad mVad;
    private NativeOpus mOpus;
    
    // Opus最大一个包支持的数据
    private  int MAX_OPUS_PACKET = 2500;
    
    private  int mSampleRateInHz;
    private  int mChannelNum;
    
    // 编码格式：Opus或者Pcm
    private  String mEncodeType = AudioConstants.AUDIO_DATA_ENCODE_TYPE_OPUS;
    //Opus编码参数
    private  int mOpusEncodeBitrate;
    //Opus编码回路复杂度
    private  int mOpusEncodeComplexity;
    
    /**
     * With this fixed to true, initVad starts the handler thread and never creates NativeVad, and
     * supportNativeVad returns false.
     */
    private final boolean VAD_BY_NET_RECOGNIZE_RESULT = true;
    private final boolean VAD_BY_PROCESS_AUDIO_DATA   = !VAD_BY_NET_RECOGNIZE_RESULT;
    
    private NetVadHandler mNetVadHandler;
    
    /**
     * @param sampleRateInHz 采样率
     * @param channelNum 通道数
     * @param encodeType 编码类型
     * @param opusEncodeBitrate Opus Encode Bitrate
     * @param opusEncodeComplexity Opus Encode Complexity
     */
    public AudioProcessor(int sampleRateInHz, int channelNum, String encodeType, int opusEncodeBitrate, int opusEncodeComplexity) {
        // NativeOpus/NativeVad need libaudio-wrapper; nothing else on the ASR path loads it.
        JniUtils.loadNativeLibrary();
        mSampleRateInHz = sampleRateInHz;
        mChannelNum = channelNum;
        mOpusEncodeBitrate = opusEncodeBitrate;
        mOpusEncodeComplexity = opusEncodeComplexity;


        // An out-of-range count such as 0 or 6 falls back to mono before the native objects are
        // created with this value.
        if (mChannelNum < 1 || mChannelNum > 2) {  //防御性代码
            mChannelNum = 1;
        }
    
        mEncodeType = encodeType;
        initVad();
    
        // For any other encode type, including pcm or null, mOpus stays null and processAudio and
        // decode return their input as is.
        if (AudioConstants.AUDIO_DATA_ENCODE_TYPE_OPUS.equals(mEncodeType)) {
            initOpus();
        }
    
        Log.d(TAG, String.format("mSampleRateInHz:%s, mChannelNum:%s, encodeType:%s, mOpusEncodeBitrate:%s, mOpusEncodeComplexity:%s",
                mSampleRateInHz, mChannelNum, encodeType, mOpusEncodeBitrate, mOpusEncodeComplexity));
    }
    
    
    public AudioProcessor() {
        // Defaults: 16000 Hz, mono, Opus, with 16 as the bitrate argument and 8 as the complexity.
        this(16000, 1, AudioConstants.AUDIO_DATA_ENCODE_TYPE_OPUS, 16, 8);
    }
    
    /**
     * 初始化音频编码
     */
    private void initOpus() {
        mOpus = new NativeOpus();
        mOpus.createEncoder(mSampleRateInHz, mChannelNum, mOpusEncodeBitrate, mOpusEncodeComplexity);
        mOpus.createDecoder(mSampleRateInHz, mChannelNum);
    }
    
    /**
     * 初始化VAD
     */
    private void initVad() {
    
        if (supportNetVad()) {
            // Each AudioProcessor starts its own thread, which lives until release quits its
            // looper.
            HandlerThread netVadHandlerThread = new HandlerThread("XtcAsr audio HandlerThread");
            netVadHandlerThread.start();
            mNetVadHandler = new NetVadHandler(netVadHandlerThread.getLooper());
        }
    
        if (supportNativeVad()) {
            mVad = new NativeVad();
            mVad.createVad();
            mVad.setMode(0);  //模式0,适合高品质语音，也是最严格的过滤
            mVad.setSampleRate(mSampleRateInHz);
        }

    }
    
    /**
     * 编码
     *
     * @param data data before encoding
     * @return byte[]
     */
    public byte[] processAudio(byte[] data) {
        if (AudioConstants.AUDIO_DATA_ENCODE_TYPE_OPUS.equals(mEncodeType)) {
            return encodeByOpus(data);
        }
        return data;
    }
    
    
    /**
     * 解码
     *
     * @param data data before decoding
     * @return byte[]
     */
    public byte[] decode(byte[] data) {
        if (AudioConstants.AUDIO_DATA_ENCODE_TYPE_OPUS.equals(mEncodeType)) {
            return decodeByOpus(data);
        }
        return data;
    }
    
    /**
     * opus解码
     *
     * @param encodedData 编码过后的数据
     * @return byte[]
     */
    private byte[] decodeByOpus(byte[] encodedData) {
        if (null == mOpus) {
            Log.d(TAG, "decodeByOpus but mOpus is null. mEncodeType:" + mEncodeType);
            return null;
        }
    
        if (null == encodedData || encodedData.length == 0) {
            return null;
        }
        // A scratch buffer of 2500 samples; one decoded 40 ms mono frame at 16000 Hz needs 640 of
        // them.
        short[] shortDecodeData = new short[MAX_OPUS_PACKET];
        // frameSize is 40 ms of samples: at 16000 Hz, 16000/25 = 640. The array is trimmed to the
        // count the decoder returns; a count of 0 gives null, and an error code (negative) too.
        int decodeLen = mOpus.decode(encodedData, shortDecodeData, (mSampleRateInHz / 25));
        if (decodeLen < 0) {
            return null;
        }
        shortDecodeData = Arrays.copyOf(shortDecodeData, decodeLen);
        return DataConvert.shortArrayToByteArray(shortDecodeData);
    }
    
    /**
     * opus编码
     *
     * @param decodedData original data
     * @return byte[]
     */
    private byte[] encodeByOpus(byte[] decodedData) {
        if (null == mOpus) {
            Log.d(TAG, "encodeByOpus but mOpus is null. mEncodeType:" + mEncodeType);
            return null;
        }
        // Each pair of little-endian bytes forms one sample and an odd trailing byte is dropped,
        // so an empty or one-byte buffer yields null here.
        short[] shortData = DataConvert.byteArrayToShortArray(decodedData);
        if (null == shortData || shortData.length == 0) {
            return null;
        }
        byte[] encodeData = new byte[MAX_OPUS_PACKET];
        // The whole sample array goes to the native encoder in one call, with 0 as the second
        // argument.
        int encodeLen = mOpus.encode(shortData, 0, encodeData);
        // A 0 return (empty input or no encoder handle in NativeOpus) and a negative code both
        // give null.
        if (encodeLen <= 0) {
            return null;
        }
        // Trimmed so the caller gets exactly the packet bytes rather than the 2500-byte scratch
        // buffer.
        encodeData = Arrays.copyOf(encodeData, encodeLen);
        return encodeData;
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // Call once: the native objects are destroyed but mVad and mOpus still refer to them, and
        // the VAD thread ends, so no method may run afterwards.
        if (null != mVad) {
            mVad.destroy();
        }
        if (null != mOpus) {
            mOpus.destroy();
        }
        // The pending timeout is removed before the looper quits, so the listener is not called
        // after release.
        stopNetVad();
        if (null != mNetVadHandler) {
            mNetVadHandler.getLooper().quit();
        }
    }
    
    
    public void setNetVadListener(NetVadListener listener) {
        // Without net VAD there is no handler, so the listener is ignored.
        if (null == mNetVadHandler) {
            return;
        }
        mNetVadHandler.setListener(listener);
    }
    
    public void startNetVad(int timeout) {
    
        if (!supportNetVad() || null == mNetVadHandler) {
            return;
        }
    
        Log.d(TAG, "startNetVad timeout:" + timeout);
    
        // Removing first makes each call restart the countdown: a call with 3000 at t=0 and
        // another at t=2000 fires at t=5000, not t=3000.
        mNetVadHandler.removeMessages(MSG_VAD_TIMEOUT_END);
        // The timeout is in milliseconds, and the message runs on the VAD HandlerThread, not on
        // the caller's thread.
        mNetVadHandler.sendEmptyMessageDelayed(MSG_VAD_TIMEOUT_END, timeout);
    
    }
    
    public void stopNetVad() {
        if (supportNetVad()) {
            if (null != mNetVadHandler) {
                mNetVadHandler.removeMessages(MSG_VAD_TIMEOUT_END);
            }
        }
    }

    public boolean supportNativeVad() {
        return VAD_BY_PROCESS_AUDIO_DATA;
    }
    
    public boolean supportNetVad() {
        return VAD_BY_NET_RECOGNIZE_RESULT;
    }
    
    /**
     * Bound to the HandlerThread's looper, so the listener is called on that thread.
     */
    public class NetVadHandler extends Handler {
    
        private NetVadListener mListener;
    
        public NetVadHandler(Looper looper) {
            super(looper);
        }
    
        public void setListener(NetVadListener listener) {
            this.mListener = listener;
        }
    
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VAD_TIMEOUT_END && null != mListener) {
                Log.d(TAG, "MSG_VAD_TIMEOUT_END");
                // Only false is ever sent from here; reaching the timeout is the sole trigger.
                mListener.onVadResult(false);
            }
        }
    }
    
    /**
     * The result arrives on the VAD thread, so a listener that touches the UI has to switch to the
     * main thread itself.
     */
    public interface NetVadListener {
    
        void onVadResult(boolean isSpeech);
    }
    
}
