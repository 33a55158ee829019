/*
 * Runs one cloud speech recognition job. startRecognize checks the request bundle, picks or builds
 * an audio source, configures a VivoRecognizer, adds the job to the engine's job manager and
 * uploads a tracking event. The recognizer reports back through two listeners; these update the
 * job state and post each event to the engine's UI handler, so the caller's IRecognizeListener
 * runs on that thread. On recognition end the job leaves the job manager, and after onEnd the
 * instance is reset and returned to the engine's pool. A new start is refused while the job
 * manager holds any job. When bbk logging is on, each session's last text is appended to a file on
 * a pool thread.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;
import android.media.AudioFormat;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.BbklogReceiver;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.audio.data.AudioRecorderDataProvider;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.event.RecognizeEvent;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeConstants;
import com.vivo.speechsdk.core.vivospeech.asr.AsrJob;
import com.vivo.speechsdk.core.vivospeech.asr.AsrJobManager;
import com.vivo.speechsdk.core.vivospeech.asr.AsrRecordListener;
import com.vivo.speechsdk.core.vivospeech.asr.AsrListener;
import com.vivo.speechsdk.core.vivospeech.asr.exception.VivoRecognizeException;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizer;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import util.PathUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * getState/setState, the STATE_ constants and mRequest are used here but not declared here.
 * Instances go back to the engine's pool, so destroy clears the per-session fields before release.
 */
public class VivoAsrServiceImpl extends AsrJob implements AsrService {
    private static final String TAG = "VivoAsrServiceImpl";
    private VivoRecognizeEngine mEngine;
    private IRecognizeListener mRecognizeCallBack;
    private VivoRecognizer mRecognizer;

    /**
     * Each onAsrResult overwrites this, so at recognition end it holds the text of the last result
     * that had data.
     */
    private String mAsrText; // cache AsrResult Text

    /**
     * Taken from the websocket handshake result. It is sent to the caller as an event and written
     * into the debug log line.
     */
    private String mSessionId;
    /**
     * Set right after the recognizer is started and used as the first timestamp of the debug log
     * line.
     */
    private long mStartTime; // record user begin recording time
    private long mStartCurrentTime;

    /**
     * Receives recorder events from the recognizer. The callback and engine are checked on the
     * reporting thread, and the caller is then invoked from a runnable posted to the UI handler.
     */
    private AsrRecordListener mRecognizeAudioListener = new AsrRecordListener() {
        @Override
        public void onVolume(final int volume) {
            if (mRecognizeCallBack != null && mEngine != null) {
                // 返回主线程回调
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onVolumeChanged(volume);
                    }
                });
            }
        }

        @Override
        public void onAudioDataProcess(final byte[] data, final int length) {
            if (data != null && mRecognizeCallBack != null && mEngine != null) {
                // 返回主线程回调
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onAudioProcess(data, length);
                    }
                });
            }
        }

        @Override
        public void onRecordStart() {
            // A late recorder start after an error or a stop is dropped. This keeps the state from
            // moving back to STATE_RECORDER_START and stops the caller from seeing onRecordStart
            // after the session has failed or stopped.
            if (getState() == STATE_RECOGNIZE_ERROR || getState() == STATE_RECORDER_STOP) {
                LogUtil.w(TAG, "callback onRecordStart ,but state is STATE_RECOGNIZE_ERROR or STATE_RECORDER_STOP");
                return;
            }
            setState(STATE_RECORDER_START);

            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onRecordStart();
                    }
                });
            }
        }

        @Override
        public void onRecordStop() {
            // onFeedAudioData rejects data once the state is at or above this value, so externally
            // fed audio stops here.
            setState(STATE_RECORDER_STOP);
            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onRecordEnd();
                    }
                });
            }
        }

        // Recorder errors are not passed to the caller from this listener.
        @Override
        public void onError(int what, String msg) {

        }
    };

    /**
     * Receives recognition, handshake, error and end events from the recognizer. NLU and TTS
     * results are ignored.
     */
    private AsrListener mRecognizeResultListener = new AsrListener() {
        @Override
        public void onAsrStart() {
            setState(STATE_RECOGNIZING_ASR_START);
            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onSpeechStart();
                    }
                });
            }
        }

        @Override
        public void onRecognizeStart() {
        }

        @Override
        public void onRecording() {
            setState(STATE_RECORDING);
        }

        @Override
        public void onAsrResult(final WsAsrResult result) {
            // A result without data is dropped and leaves mAsrText unchanged.
            if (result == null || result.getData() == null) {
                return;
            }
            final WsAsrResult.AsrData data = result.getData();
            // Built here, before posting, so the runnable delivers this result's text, last flag
            // and pinyin.
            final AsrInfo asrInfo = new AsrInfo(data.getText(), data.isLast(), data.getPinyin());
            mAsrText = asrInfo.getText();
            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onAsrResult(asrInfo);
                    }
                });
            }
        }

        @Override
        public void onNluResult(final WsNluResult result) {

        }

        @Override
        public void onTtsResult(final WsTtsResult result) {

        }

        @Override
        public void onRecognizedError(final SpeechException speechException, final ServerRemoteException serverRemoteException) {
            // The error state is set before posting, so an onRecordStart that arrives later is
            // ignored.
            setState(STATE_RECOGNIZE_ERROR);
            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Both exceptions can be present. The caller then gets two onError calls:
                        // first the local code, then 15104 for the remote one. A bundle with the
                        // raw remote code and message follows as a separate event.
                        if (speechException != null) {
                            mRecognizeCallBack.onError(speechException.getCode(), speechException.getMsg());
                            LogUtil.e(TAG, "onRecognizedError error code: " + speechException.getCode() + " message =" + speechException.getMsg());
                        }

                        if (serverRemoteException != null) {
                            mRecognizeCallBack.onError(15104, "remote errorCode =" + serverRemoteException.getCode() + " errorMsg" + serverRemoteException.getMsg());
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_error_code", serverRemoteException.getCode());
                            bundle.putString("key_error_msg", serverRemoteException.getMsg());
                            mRecognizeCallBack.onEvent(RecognizeEvent.EVENT_VIVO_WEBSOCKET_REMOTE_ERROR_CODE, bundle);
                            LogUtil.e(TAG, "onRecognizedError remote error code: " + serverRemoteException.getCode() + " message =" + serverRemoteException.getMsg());
                        }
                    }
                });
            }
        }

        @Override
        public void onRecognizeEnd() {
            LogUtil.i(TAG, "callback onRecognizeEnd");
            setState(STATE_RECOGNIZE_END);
            // Captured before destroy is posted, because destroy resets mStartTime, mSessionId and
            // mAsrText and the log write runs later on a pool thread.
            final long tempStartTime = mStartTime;
            final String tempSessionId = mSessionId;
            final String tempAsrText = mAsrText;
            // The job leaves the job manager here, on the reporting thread. A new startRecognize
            // can pass checkJobList before the posted onEnd has run.
            handRecognizeEnd();
            // 返回主线程回调
            if (mRecognizeCallBack != null && mEngine != null) {
                // destroy runs after onEnd in the same runnable, so the caller gets onEnd before
                // the fields are cleared. If the callback or engine is already null, nothing is
                // posted and the instance is neither reset nor released here.
                mEngine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizeCallBack.onEnd();
                        destroy();
                    }
                });
            }

            //保存asrText记录
            if (BbklogReceiver.getInstance().isBbklogOn()) {
                // The file write runs on the SDK thread pool, off the reporting thread.
                // saveAsrText checks the bbk flag again before writing.
                VivoAsrSpeechCore.getThreadPoolExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveAsrText(tempStartTime, tempSessionId, tempAsrText);
                    }
                });
            }
        }

        @Override
        public void onWsShakeHandSuccess(WsResult wsResult) {
            if (wsResult != null) {
                // The sid is stored for the log line and sent to the caller as EVENT_VIVO_ASR_SID
                // under key_asr_sid.
                mSessionId = wsResult.getSid();
                final Bundle event = new Bundle();
                event.putString("key_asr_sid", mSessionId);
                if (mRecognizeCallBack != null && mEngine != null) {
                    mEngine.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mRecognizeCallBack.onEvent(RecognizeEvent.EVENT_VIVO_ASR_SID, event);
                        }
                    });
                }
            }
        }
    };

    /**
     * Must be called before startRecognize. That method returns 30100 when mRequest is null and
     * calls mEngine.isInit() without a null check.
     */
    public void init(VivoRecognizeEngine engine, VivoAsrRequest request, IRecognizeListener callBack) {
        init(request);
        mEngine = engine;
        mRecognizeCallBack = callBack;
    }


    /**
     * 写识别文本便于调试
     */
    private void saveAsrText(long startTime, String sid, String asrText) {

        //没有打开bbk日志就不存
        if(!BbklogReceiver.getInstance().isBbklogOn()){
            return;
        }

        // The line reads: start time ==> write time ==> sid: text. Both times are formatted to
        // milliseconds, and an empty or null text is written as "no result".
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String text = new StringBuilder().append(sf1.format(new Date(startTime))).append(" ==> ")
                .append(sf1.format(new Date())).append(" ==> ")
                .append(sid).append(": ")
                .append(TextUtils.isEmpty(asrText) ? "no result" : asrText).toString();
        LogUtil.d(TAG, "text: " + text);

        // If the directory cannot be created, the FileWriter below throws and the catch logs the
        // error.
        File vivoAsrLogDir = new File(VivoAsrSpeechCore.getVivoAsrLogDir());
        if (!vivoAsrLogDir.exists()) {
            vivoAsrLogDir.mkdirs();
        }

        File file = new File(PathUtil.concat(new StringBuilder().append(vivoAsrLogDir.getAbsolutePath()), File.separator, "vivo.txt"));
        // Opened in append mode, so each session adds one line to vivo.txt. Try-with-resources
        // closes the writer even when the write fails.
        try (FileWriter fw = new FileWriter(file, true)) {
            fw.write(text + "\n");
            fw.flush();
        } catch (Exception e) {
            LogUtil.e(TAG, "saveAsrText", e);
        }
    }

    /**
     * 语音识别埋点
     */
    private void dataTrackRecognizeStart(long requestId, int asrStyle, String businessName) {
        // engineType is fixed at "1". startRecognize passes asrStyle 1 and the SDK app id as
        // businessName.
        HashMap<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        params.put("requestId", String.valueOf(requestId));
        params.put("asrStyle", String.valueOf(asrStyle));
        params.put("businessName", businessName);
        DataTracker.getInstance().upload("S33|10022", params);
    }

    @Override
    public int cancelRecognize() {
        LogUtil.i(TAG, "取消语音识别");
        // Does nothing when no recognizer exists, and returns 0 in every case. Cancelling takes
        // the job out of the job manager at once instead of waiting for onRecognizeEnd.
        if (mRecognizer != null) {
            mRecognizer.cancelByUser();
            handRecognizeEnd();
        }
        return 0;
    }

    @Override
    public void onFeedAudioData(byte[] data, int size) {
        if (data == null) {
            return;
        }
        // Fed audio is dropped once the recorder has stopped or any later state is reached.
        if (getState() >= STATE_RECORDER_STOP) {
            LogUtil.w(TAG, "state >= STATE_RECORDER_STOP, not need feed audio data");
            return;
        }
        if (mRecognizer != null) {
            mRecognizer.feedAudioData(data);
        }
    }

    @Override
    public int startRecognize() {
        LogUtil.i(TAG, "开始语音识别");
        // The checks run in a fixed order, and the first failure decides the code: no request
        // 30100, engine not initialised 30001, no network 15001, then job manager busy 30211.
        if (mRequest == null) {
            return 30100;
        }
        if (!mEngine.isInit()) {
            return 30001;
        }
        if (!NetworkUtil.getInstance().isNetWorkAvailable()) {
            return 15001;
        }
        SpeechException exception = checkJobList();
        if (exception != null) {
            return exception.getCode();
        }
        DefaultAudioProvider provider = null;
        // A caller-supplied provider skips every audio bundle check. Otherwise the bundle must
        // give a session id, an audio source, a 16 kHz rate, mono input and a non-zero format, or
        // codes 30101 to 30105 are returned in that order.
        if (mRequest.getDefaultAudioProvider() != null) {
            provider = mRequest.getDefaultAudioProvider();
        } else {
            int sessionId = mRequest.getBundle().getInt("key_session_id", -1);
            if (sessionId == -1) {
                return 30101;
            }
            int audioSource = mRequest.getBundle().getInt("key_audio_source", -1);
            if (audioSource == -1) {
                return 30102;
            }
            int sampleRate = mRequest.getBundle().getInt("key_sample_rate_hz", -1);
            if (sampleRate != VivoRecognizeConstants.VALUE_SAMPLE_RATE_HZ_16000) {
                return 30103;
            }
            int channelConfig = mRequest.getBundle().getInt("key_channel_config", -1);
            if (channelConfig != AudioFormat.CHANNEL_IN_MONO) {
                return 30104;
            }
            int audioFormat = mRequest.getBundle().getInt("key_audio_format", 0);
            if (audioFormat == 0) {
                return 30105;
            }
            provider = new AudioRecorderDataProvider(audioSource, sampleRate, channelConfig, audioFormat, sessionId);
        }
        // If the key is missing (-1), the timeout defaults to 5000 ms. A supplied value must lie
        // in 500 to 60000. For example 300 returns 30108, and 60000 is accepted.
        int asrTimeOut = mRequest.getBundle().getInt("key_asr_time_out", -1);
        if (asrTimeOut == -1) {
            asrTimeOut = 5000;
        } else if (asrTimeOut < 500 || asrTimeOut > 60000) {
            return 30108;
        }
        // These two have no default. A missing key reads as 0, which is below 500, so the call
        // fails with 30109 or 30110 unless the caller sets both.
        int vadFrontTime = mRequest.getBundle().getInt("key_vad_front_time", 0);
        if (vadFrontTime < 500 || vadFrontTime > 60000) {
            return 30109;
        }
        int vadEndTime = mRequest.getBundle().getInt("key_vad_end_time", 0);
        if (vadEndTime < 500 || vadEndTime > 60000) {
            return 30110;
        }
        // custom param
        String customHost = mRequest.getBundle().getString("key_websocket_host", "");
        boolean cn2Num = mRequest.getBundle().getBoolean("key_chinese_to_digital", true);
        boolean punctuation = mRequest.getBundle().getBoolean("key_punctuation", true);
        String audioEncode = mRequest.getBundle().getString("key_audio_formats_encode", "pcm");
        boolean isUseVadModule = VivoAsrSpeechCore.getVadModuleEnable();
        boolean opusEnabled = VivoAsrSpeechCore.getOpusModuleEnable();
        String businessInfo = mRequest.getBundle().getString("key_business_info","");
        boolean pinyinEnabled = mRequest.getBundle().getBoolean("key_pinyin",false);

        boolean savePcmEnable;
        // Debug mode always saves PCM. Otherwise the engine config key key_is_log_audio decides,
        // defaulting to false.
        if (!VivoAsrSpeechCore.getDebugMode()) {
            savePcmEnable = mEngine.getConfigParams().getBoolean("key_is_log_audio", false);
        }else{
            savePcmEnable = true;
        }

        LogUtil.d(TAG, " startRecognize request =" + mRequest.toString() + " other vadModuleEnable = " + isUseVadModule + " opusModuleEnable = " + opusEnabled + " audioEncode =" + audioEncode) ;
        // Each field feeds the constructor argument in the same position (only ttsTimeOut and
        // nluTimeOut, both 0, take each other's places), so reorder both together. appName and
        // location are never set here.
        VivoRecognizer.Builder builder = new VivoRecognizer.Builder();
        builder.requestId = mRequest.getReqId();
        builder.asrStyle = 1;
        builder.asrTimeOut = asrTimeOut;
        builder.ttsTimeOut = 0;
        builder.nluTimeOut = 0;
        builder.vadFrontTime = vadFrontTime;
        builder.vadEndTime = vadEndTime;
        builder.vadEnabled = isUseVadModule;
        builder.wsHost = customHost;
        builder.cn2Num = cn2Num;
        builder.punctuation = punctuation;
        builder.audioFormat = audioEncode;
        builder.audioProvider = provider;
        builder.opusEnabled = opusEnabled;
        builder.businessInfo = businessInfo;
        builder.pinyinEnabled = pinyinEnabled;
        builder.savePcmEnabled = savePcmEnable;
        mRecognizer = new VivoRecognizer(builder.requestId, builder.vadEnabled,
                builder.asrStyle, builder.vadFrontTime, builder.vadEndTime,
                builder.asrTimeOut, builder.nluTimeOut, builder.ttsTimeOut, builder.wsHost,
                builder.cn2Num, builder.punctuation, builder.appName, builder.location, builder.audioFormat, builder.audioProvider,builder.opusEnabled,builder.businessInfo,
                builder.pinyinEnabled,builder.savePcmEnabled);
        // Both listeners are set before startRecognizer, so any callback raised from the start
        // onward reaches this job.
        mRecognizer.recordListener = mRecognizeAudioListener;
        // 设置语音识别结果回调监听器
        mRecognizer.asrListener = mRecognizeResultListener;
        mRecognizer.startRecognizer();

        // The job is added only after the recognizer has started. Without a job manager it is
        // never tracked, and checkJobList cannot block a second start.
        if (mEngine != null && mEngine.getJobManager() != null) {
            AsrJobManager jobManager = mEngine.getJobManager();
            synchronized (jobManager.lock) {
                jobManager.jobs.add(this);
            }
        }
        mStartTime = System.currentTimeMillis();
        //数据埋点
        dataTrackRecognizeStart(mRequest.getReqId(), 1, VivoAsrSpeechCore.getAppId());
        return 0;
    }

    /**
     * 停止语音识别
     */
    @Override
    public int stopRecognize() {
        LogUtil.i(TAG, "停止语音识别");
        // Asks the recognizer to finish. The job stays in the job manager until onRecognizeEnd
        // removes it, unlike cancelRecognize, which removes it at once.
        if (mRecognizer != null) {
            mRecognizer.stopByUser();
        }
        return 0;
    }

    @Override
    public int updateHotWord(Bundle params, IUpdateHotWordListener listener) {
        // Hot word updates are not handled. The call returns 0 and never calls the listener.
        return 0;
    }

    @Override
    public void destroyJob() {
        LogUtil.i(TAG, "destroyJob");
        // Tearing down the job means cancelling it. The job manager entry is removed, but the
        // fields are not cleared here.
        cancelRecognize();
    }

    /**
     * Called from both onRecognizeEnd and cancelRecognize. Changes to the job list are made under
     * the manager's lock, the same lock startRecognize uses when it adds the job.
     */
    public void handRecognizeEnd() {
        if (mEngine != null && mEngine.getJobManager() != null) {
            AsrJobManager jobManager = mEngine.getJobManager();
            synchronized (jobManager.lock) {
                jobManager.jobs.remove(this);
            }
        }
    }

    /**
     * Clears the session state before the instance goes back to the pool. With mRequest null,
     * startRecognize returns 30100 until init is called again.
     */
    private void destroy() {
        LogUtil.i(TAG, "destroy");
        mStartTime = 0;
        mSessionId = "";
        mAsrText = "";
        mRecognizer = null;
        mRecognizeCallBack = null;
        mRequest = null;
        setState(STATE_RECOGNIZE_DESTROY);
        if (mEngine != null) {
            // Release is skipped once the engine is destroyed. An IllegalStateException from the
            // pool is logged and does not stop mEngine from being cleared.
            if (!mEngine.isDestroy()) {
                try {
                    if (mEngine.getAsrImplPool() != null) {
                        mEngine.getAsrImplPool().release(this);
                    }
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "destroy engine poll release error =" + e.getMessage());
                }
            }
            mEngine = null;
        }
    }

    /**
     * Any job in the engine's job manager blocks a new start with 30211. This includes this same
     * instance if it has not yet been removed.
     */
    public VivoRecognizeException checkJobList() {
        //SDK层面 如果还有未完成的任务，则返回异常
        if (mEngine != null && mEngine.getJobManager() != null && !mEngine.getJobManager().isEmpty()) {
            return new VivoRecognizeException(30211, "last job not finished,have a job in list");
        }
        return null;
    }
}
