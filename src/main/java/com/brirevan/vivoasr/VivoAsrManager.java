/*
 * Wraps the vivo speech SDK for one recogniser in three steps. init starts the SDK. On SDK
 * success, initEngine stores the websocket host and builds the engine. Once the engine reports
 * ready, onInit is posted to the main thread, and start may then build a request and a client
 * whose callbacks go straight to the listener. mEngine, mWsHost and mAsrClient are shared by these
 * steps, so the order is init, wait for onInit, start/stop any number of times, then release,
 * which tears down the engine before the SDK.
 */
package com.brirevan.vivoasr;

import app.asr.UiStateHelper;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.application.SpeechSdk;
import com.vivo.speechsdk.application.client.SpeechSdkClient;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.base.utils.log.Logger;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeConstants;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;
import com.vivo.speechsdk.core.vivospeech.net.WsConstants;

/**
 * @description vivo语音识别
 */
public class VivoAsrManager {

    private final static String TAG = "VivoAsrManager";
    /**
     * Read at each callback rather than captured, so a null listener drops events and a replaced
     * one gets the later ones.
     */
    private VivoRecognizeListener mRecognizeListener;
    private VivoRecognizeEngine mEngine;
    /**
     * Set only when SDK init succeeds; start does nothing while it is empty.
     */
    private String mWsHost;
    /**
     * Defaults of 5000 and 1000 are copied into each request by start, so setVadTime only affects
     * later start calls.
     */
    private int keyVadFrontTime = 5000;
    private int keyVadEndTime = 1000;
    /**
     * Replaced on every start; stop and release act on the most recent client only.
     */
    private VivoAsrClient mAsrClient;
    private Context mContext;

    public VivoAsrManager(Context context) {
        mContext = context;
    }

    /**
     * onInit and init-time onError arrive on the main thread. Every session callback is forwarded
     * directly on whatever thread the SDK calls from.
     */
    public interface VivoRecognizeListener {
        void onInit();

        void onRecordStart();

        void onRecordEnd();

        void onSpeechStart();

        void onSpeechEnd();

        void onVolumeChanged(int volume);

        void onAudioProcess(byte[] buffer, int length);

        void onAsrResult(String text, boolean isLast);

        void onError(int code, String message);

        void onEnd();

        void onEvent(int eventtype, Bundle bundle);
    }

    public void setRecognizeListener(VivoRecognizeListener listener) {
        mRecognizeListener = listener;
    }

    public void setVadTime(int vadFrontTime, int vadEndTime) {
        keyVadFrontTime = vadFrontTime;
        keyVadEndTime = vadEndTime;
    }

    /**
     * Ready only when the SDK and the engine both report init; a null engine counts as not ready.
     */
    public boolean hasInitOver() {
        boolean sdkHasInit = SpeechSdk.hasInit();
        boolean engineInit = mEngine != null && mEngine.isInit();
        LogUtil.d(TAG, "hasInitOver SDK init:" + sdkHasInit + ", mEngine:" + mEngine + ", engine.init:" + engineInit);
        if (!sdkHasInit || !engineInit) {
            return false;
        }
        return true;
    }

    public void init(final String imei, final String sysVer, final String ver, final String wsHost,
                     final String appId, String apiKey) {
        // Any empty required value returns with no callback at all, so the listener never learns
        // init was skipped; sysVer and ver are not checked.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(wsHost) || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(apiKey)) {
            return;
        }
        LogUtil.d(TAG, "vivo asr sdk start init");
        SpeechSdk.SdkParams sdkParams = new SpeechSdk.SdkParams.Builder()
                .withUserId(imei)
                .withImei(imei)
                .withModel(Build.MODEL)
                .withSysVer(sysVer)
                .withAppVer(ver)
                .withProduct(Build.MANUFACTURER == null ? "XTC" : Build.MANUFACTURER)
                .withAnVer(Build.VERSION.RELEASE)
                .withLogValue(Logger.VERBOSE)
                .withDebugMode(true)
                .withPkg(mContext.getPackageName())
                .withAppId(appId)
                .withApiKey(apiKey)
                .withConnPoolKeepTime(30000L)
                .build();
        // The cast requires the context's application context to be an Application instance.
        SpeechSdk.init((Application) mContext.getApplicationContext(), sdkParams, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                LogUtil.d(TAG, "vivo asr sdk init success.");
                // Stored before initEngine so start sees the host as soon as an engine exists.
                mWsHost = wsHost;
                initEngine();
            }

            @Override
            public void onInitFailed(int err, String desc) {
                LogUtil.w(TAG, "vivo asr sdk init fail:" + desc);
                // SDK failure reaches the listener as onError on the main thread.
                postToListener(false, err, desc);
            }
        });
    }

    /**
     * Keeps whatever engine the factory's init returns, even an uninitialised one; start only
     * checks for non-null, while hasInitOver also checks isInit.
     */
    private void initEngine() {
        // Engine init failure is logged and reported to the listener as an error.
        mEngine = (VivoRecognizeEngine) SpeechSdkClient.getVivoCoreEngineFactory().get(AsrService.class).init(null, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                LogUtil.d(TAG, "vivo asr engine init success.");
            }

            @Override
            public void onInitFailed(int err, String desc) {
                LogUtil.w(TAG, "vivo asr engine init fail:" + desc);
                postToListener(false, err, desc);
            }
        });
        // onInit is posted to the main thread, like every other engine callback, as soon as
        // init() returns an initialised engine. A listener set after this point misses onInit.
        if (mRecognizeListener != null && mEngine != null && mEngine.isInit()) {
            // Requires a listener at this moment, though postToListener re-reads the field when it
            // runs.
            postToListener(true, 0, null);
        }
    }

    /**
     * On the main thread: onInit when init is true, else onError(code, desc).
     */
    private void postToListener(final boolean init, final int code, final String desc) {
        // Posting defers the callback until after the current call returns, even when already on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Re-read at run time, so clearing the listener between post and run drops the
                // callback.
                VivoRecognizeListener listener = mRecognizeListener;
                if (listener == null) {
                    return;
                }
                if (init) {
                    listener.onInit();
                } else {
                    listener.onError(code, desc);
                }
            }
        });
    }

    public void start() {
        // Without an engine and a stored host, start only logs and no callback fires.
        if (mEngine != null && !TextUtils.isEmpty(mWsHost)) {
            LogUtil.d(TAG, "vivo asr start");
            Bundle bundle = new Bundle();
            // Every request uses session id 0.
            bundle.putInt("key_session_id", 0);
            bundle.putInt("key_audio_source", MediaRecorder.AudioSource.MIC);
            bundle.putInt("key_audio_format", AudioFormat.ENCODING_PCM_16BIT);
            // Records 16 kHz mono 16-bit PCM from the microphone.
            bundle.putInt("key_sample_rate_hz", VivoRecognizeConstants.VALUE_SAMPLE_RATE_HZ_16000);
            bundle.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
            bundle.putInt("key_vad_front_time", keyVadFrontTime);
            bundle.putInt("key_vad_end_time", keyVadEndTime);
            // Asks the server for recognition only, with a 5000 timeout alongside the VAD times.
            bundle.putInt("key_request_mode", WsConstants.REQUEST_CODE_ASR_ONLY);
            bundle.putInt("key_asr_time_out", 5000);
            bundle.putString("key_websocket_host", mWsHost);
            VivoAsrRequest request = new VivoAsrRequest();
            request.putBundle(bundle);
            // A new client is created per start and overwrites the previous reference.
            mAsrClient = mEngine.newAsrClient(request, new IRecognizeListener() {
                @Override
                public void onRecordStart() {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onRecordStart();
                    }
                }

                @Override
                public void onRecordEnd() {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onRecordEnd();
                    }
                }

                @Override
                public void onSpeechStart() {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onSpeechStart();
                    }
                }

                @Override
                public void onSpeechEnd() {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onSpeechEnd();
                    }
                }

                @Override
                public void onVolumeChanged(int i) {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onVolumeChanged(i);
                    }
                }

                @Override
                public void onAsrResult(AsrInfo asrInfo) {
                    if (mRecognizeListener != null) {
                        // Flattens AsrInfo into its text and isLast flag, so any other fields are
                        // not passed on.
                        mRecognizeListener.onAsrResult(asrInfo.getText(), asrInfo.isLast());
                    }
                }

                @Override
                public void onAudioProcess(byte[] bytes, int i) {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onAudioProcess(bytes, i);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onError(i, s);
                    }
                }

                @Override
                public void onEnd() {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onEnd();
                    }
                }

                @Override
                public void onEvent(int i, Bundle bundle) {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onEvent(i, bundle);
                    }
                }
            });

            // A refused start (no network, previous job still running, bad timeouts) ends this
            // attempt with an error, so the caller leaves its speaking state.
            int code = mAsrClient.startRecognize();
            // Unlike init failures, this error is delivered synchronously on the caller's thread.
            if (code != 0 && mRecognizeListener != null) {
                mRecognizeListener.onError(code, "语音识别启动失败 code=" + code);
            }
        } else {
            LogUtil.d(TAG, UiStateHelper.newBuilder("please wait engine init over. mEngine:").append(mEngine).toString());
        }
    }

    /**
     * Does nothing when start never created a client.
     */
    public void stop() {
        LogUtil.d(TAG, "vivo asr stop");
        if (mAsrClient != null) {
            mAsrClient.stopRecognize();
        }
    }

    /**
     * Stops the session first so the client ends before its engine is destroyed.
     */
    public void release() {
        LogUtil.d(TAG, "vivo asr release");
        stop();
        if (mEngine != null && !mEngine.isDestroy()) {
            mEngine.destroyEngine();//注意优先调用该方法在调用SpeechSdk.destroy()
        }
        // Skips SDK destroy when the SDK no longer reports init, for example on a second release.
        if (SpeechSdk.hasInit()) {
            SpeechSdk.destroy();
        }
        // Cleared last, so hasInitOver turns false and start stays a no-op until init runs again;
        // mWsHost is kept.
        mAsrClient = null;
        mEngine = null;
    }


}
