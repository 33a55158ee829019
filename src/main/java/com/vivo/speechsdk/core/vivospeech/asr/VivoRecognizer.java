/*
 * Runs one speech-recognition session as a state machine on its own HandlerThread. startRecognizer
 * starts the audio provider and builds a RealChain of handlers: a WebSocket handler, an optional
 * Opus encoder and an optional VAD handler. It then starts an AudioPollTask on the core thread
 * pool, which takes frames from the provider and fires them through the chain. Recorder callbacks,
 * poll errors and network results all arrive as Message objects that processMessage dispatches,
 * and asrPhase moves from PHASE_PRE through PHASE_ASR_START and PHASE_ASR_STOP to PHASE_CLOSE. The
 * recorder, VAD and WebSocket modules each report closing as a bit in stateFlags; once all three
 * are set, checkAllModulesClosed quits the looper, reports statistics and clears the session, so
 * startRecognizer can run only once per instance.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.audio.data.IAudioProviderListener;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.internal.monitor.ErrorItem;
import com.vivo.speechsdk.core.internal.monitor.ErrorMonitor;
import com.vivo.speechsdk.core.internal.pcm.IPcmSaveListener;
import com.vivo.speechsdk.core.internal.pcm.PcmSave;
import com.vivo.speechsdk.core.vivospeech.asr.chain.OpusEncodeHandler;
import com.vivo.speechsdk.core.vivospeech.asr.chain.RealChain;
import com.vivo.speechsdk.core.vivospeech.asr.chain.VadChainHandler;
import com.vivo.speechsdk.core.vivospeech.asr.chain.WebSocketChainHandler;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.volume.VolumeCalculater;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 识别状态机
 */
@SuppressWarnings("WeakerAccess")
public final class VivoRecognizer {

    /**
     * Mutable holder of session settings. Its setters are private, so only VivoRecognizer itself
     * can chain them, while appName and location have no setter and are assigned as public fields;
     * build hands every field to the public constructor by position.
     */
    public static final class Builder {
        public long requestId;
        public boolean vadEnabled;
        public int asrStyle;
        public int vadFrontTime;
        public int vadEndTime;
        public int asrTimeOut;
        public int ttsTimeOut;
        public int nluTimeOut;
        public String wsHost;
        public DefaultAudioProvider audioProvider;
        public boolean cn2Num;
        public boolean punctuation;
        public String appName;
        public String location;
        public String audioFormat;
        public boolean opusEnabled;
        public String businessInfo;
        public boolean pinyinEnabled;
        public boolean savePcmEnabled;

        private Builder setRequestId(long requestId) {
            this.requestId = requestId;
            return this;
        }

        private Builder setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return this;
        }

        /**
         * Fixes asrStyle to 1 instead of taking an argument; the value is forwarded unchanged to
         * the WebSocket handler and reported as asrStyle in the statistics map.
         */
        private Builder setDefaultAsrStyle() {
            this.asrStyle = 1;
            return this;
        }

        private Builder setVadFrontTime(int vadFrontTime) {
            this.vadFrontTime = vadFrontTime;
            return this;
        }

        private Builder setVadEndTime(int vadEndTime) {
            this.vadEndTime = vadEndTime;
            return this;
        }

        private Builder setAsrTimeOut(int asrTimeOut) {
            this.asrTimeOut = asrTimeOut;
            return this;
        }

        /**
         * No setter accepts a TTS timeout, so through this builder the value is only ever 0.
         */
        private Builder resetTtsTimeOut() {
            this.ttsTimeOut = 0;
            return this;
        }

        /**
         * As with the TTS timeout, the NLU timeout can only be set back to 0 here.
         */
        private Builder resetNluTimeOut() {
            this.nluTimeOut = 0;
            return this;
        }

        private Builder setWsHost(String wsHost) {
            this.wsHost = wsHost;
            return this;
        }

        private Builder setAudioProvider(DefaultAudioProvider audioProvider) {
            this.audioProvider = audioProvider;
            return this;
        }

        private Builder setCn2Num(boolean cn2Num) {
            this.cn2Num = cn2Num;
            return this;
        }

        private Builder setPunctuation(boolean punctuation) {
            this.punctuation = punctuation;
            return this;
        }

        private Builder setAudioFormat(String audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        private Builder setBusinessInfo(String businessInfo) {
            this.businessInfo = businessInfo;
            return this;
        }

        private Builder setOpusEnabled(boolean opusEnabled) {
            this.opusEnabled = opusEnabled;
            return this;
        }

        private Builder setPinyinEnabled(boolean pinyinEnabled) {
            this.pinyinEnabled = pinyinEnabled;
            return this;
        }

        private Builder setSavePcmEnabled(boolean savePcmEnabled) {
            this.savePcmEnabled = savePcmEnabled;
            return this;
        }

        private VivoRecognizer build() {
            // Arguments are positional. Here businessInfo and audioFormat take each other's places in
            // the constructor, as do pinyinEnabled and opusEnabled; VivoAsrServiceImpl calls it directly.
            return new VivoRecognizer(
                    requestId,
                    vadEnabled,
                    asrStyle,
                    vadFrontTime,
                    vadEndTime,
                    asrTimeOut,
                    ttsTimeOut,
                    nluTimeOut,
                    wsHost,
                    cn2Num,
                    punctuation,
                    appName,
                    location,
                    businessInfo,
                    audioProvider,
                    pinyinEnabled,
                    audioFormat,
                    opusEnabled,
                    savePcmEnabled
            );
        }
    }

    /**
     * STATE_NONE is also the starting value of stateFlags, meaning that no module has reported
     * closing yet.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INITIAL = 1;
    public static final int STATE_FIRST_RESULT = 2;

    private static final String LOG_TAG = "VivoRecognizer";
    /*录音回调状态*/
    public static final int MSG_RECORD_START = 10;
    public static final int MSG_RECORDING = 11;
    public static final int MSG_RECORD_STOP = 12;
    public static final int MSG_ERROR_REMOTE = 13;
    public static final int MSG_ASR_RESULT_TIMEOUT = 16;
    public static final int MSG_TTS_RESULT_TIMEOUT = 17;
    public static final int MSG_NLU_RESULT_TIMEOUT = 18;
    public static final int MSG_POLL_ERROR = 19;
    public static final int MSG_VAD_CLOSED = 20;
    public static final int MSG_WS_CLOSED = 21;
    public static final int MSG_TOTAL_TIMEOUT = 22;
    public static final int MSG_USER_NO_SPEAK = 23;
    /**
     * processMessage also switches on the bare literals 1 to 5, so any new code added here must
     * stay clear of those values as well as of the named ones.
     */
    public static final int MSG_WS_ASR_RESULT = 6;
    public static final int MSG_WS_TTS_RESULT = 7;
    public static final int MSG_WS_NLU_RESULT = 8;
    public static final int MSG_ERROR_SPEECH = 9;

    /**
     * 请求超时时间
     */
    public static final int TOTAL_TIMEOUT_MS = 62000;//单位毫秒
    /**
     * 各种厂商的标识
     */
    public static final String SBC_ENGINE_TAG = "@sbc"; //sbc引擎使用的标识
    /**
     * Both tags are matched with contains against the session sid and the SBC check runs first, so
     * a sid that holds both tags counts as the SBC engine.
     */
    public static final String XFYUN_ENGINE_TAG = "@xfyun"; //讯飞云ASR引擎使用的标识

    /**
     * asrPhase
     */
    //asr状态机流转值
    public static final String EVENT_RECOGNIZE_START = "event_recognize_start";
    /**
     * Events fired into chainManager: START once in startRecognizer, RECORDER_START on
     * MSG_RECORD_START, PROCESS_PCM_DATA for every polled frame, START_SPEAK on the first ASR
     * result, WS_RESULT_ASR on each later result, ASR_STOP from stopAsr and CLOSE from
     * closeRecognizer.
     */
    public static final String EVENT_RECORDER_START = "event_recognize_recorder_start";
    public static final String EVENT_RECOGNIZE_CLOSE = "event_recognize_close";
    public static final String EVENT_ASR_STOP = "event_asr_stop";
    public static final String EVENT_PROCESS_PCM_DATA = "event_recognize_process_pcm_data";
    public static final String EVENT_START_SPEAK = "event_recognize_start_speak";
    public static final String EVENT_WS_RESULT_ASR = "event_recognize_ws_result_asr";
    //最外层当前的相位
    public static final String PHASE_PRE = "phase_recognize_pre";
    /**
     * Phases set in this class: PRE at start, ASR_START directly when VAD is off, ASR_STOP from
     * stopAsr, CLOSE from closeRecognizer; a code 1 message can set any phase name carried in its
     * obj.
     */
    public static final String PHASE_ASR_START = "phase_recognize_asr_start";
    public static final String PHASE_ASR_STOP = "phase_recognize_asr_stop";
    public static final String PHASE_CLOSE = "phase_recognize_close";

    private static final int INITIAL_STATE = 1;
    private boolean vadEnabled;
    private int asrStyle;
    private int vadFrontTime;
    private int vadEndTime;
    private int asrTimeOut;
    private int ttsTimeOut;
    private int nluTimeOut;
    private String wsHost;
    private long requestId;
    private boolean cn2Num;
    private boolean punctuation;
    private String appName;
    private String location;
    private DefaultAudioProvider audioProvider;//录音源
    /**
     * Created in startRecognizer on handlerThread's looper and nulled in resetSessionState, so
     * anything going through getHandler has to null-check it, as the provider listener does.
     */
    private Handler handler;
    private IPcmSaveListener pcmSaveListener;
    public AsrRecordListener recordListener;
    /**
     * Gets session callbacks, mostly on the handler thread; onRecognizeStart is the exception and
     * runs on the thread that calls startRecognizer. It is cleared when the session ends.
     */
    public AsrListener asrListener;
    /**
     * 表示所有子模块的退出状态
     */
    public static final int FLAG_RECORDER_CLOSED = 1;//录音模块标记位
    /**
     * The three bits are 1, 2 and 4, so FLAG_ALL_CLOSED is 7; for example recorder stop gives 1,
     * VAD closed makes 3, WS closed makes 7 and the session ends.
     */
    public static final int FLAG_VAD_CLOSED = 1 << 1;//VAD模块标记位
    public static final int FLAG_WS_CLOSED = 1 << 2;//WS模块标记位
    public static final int FLAG_ALL_CLOSED = FLAG_RECORDER_CLOSED | FLAG_VAD_CLOSED | FLAG_WS_CLOSED;

    /**
     * Guards only the read-modify-write in addStateFlag; the synchronized methods of this class
     * lock the instance itself, which is a different monitor.
     */
    private final Object lock = new Object();

    private volatile int stateFlags;
    private HandlerThread handlerThread;
    private boolean pinyinEnabled;
    /**
     * Both start at 0, and the first MSG_WS_ASR_RESULT changes firstResultStage to 2, so later
     * results take the non-first branch.
     */
    private volatile int speakStage = 0;
    private volatile int firstResultStage = 0;

    public final static int VAD_MODE_BASIC = 1;
    public final static int VAD_MODE_ADVANCED = 2;
    /**
     * Built once in the private constructor, so each instance has exactly one chain, which
     * resetSessionState releases and nulls.
     */
    private RealChain chainManager;
    private boolean opusEnabled;
    private String businessInfo;
    private String audioFormat;
    private boolean savePcmEnabled;

    /**
     * 音频产生器状态
     */
    public final static int AUDIO_STATE_ACTIVE = 3;
    public final static int AUDIO_STATE_PAUSED = 4;
    public final static int AUDIO_STATE_STOPPED = 5;

    private AudioPollTask pollTask;
    /**
     * Null until startRecognizer sets PHASE_PRE; closeRecognizer calls asrPhase.equals, so
     * cancelByUser and the error path require the session to have been started.
     */
    private volatile String asrPhase;
    /**
     * Every timestamp here comes from SystemClock.elapsedRealtime in milliseconds, and 0 means not
     * yet recorded; reportRecognizeResult subtracts pairs of them.
     */
    private volatile long startTime;
    private volatile long endTime;
    public volatile long recordStartTime;
    private volatile long asrStopTime;
    public volatile long vadSpeakStartTime;
    private volatile long firstTextTime;
    private volatile long lastTextTime;
    /**
     * 0 means the session ended without error, and only then are durations reported.
     */
    private int errorCode = 0;
    private String endReason;
    /**
     * Filled from the code 5 handshake message and read when an error report decides the engine
     * type.
     */
    private volatile String sid;

    private RecognizerMessageCallback messageCallback;

    /**
     * 录音机对象的监听器
     */
    private IAudioProviderListener audioProviderListener = new IAudioProviderListener() {

        // Provider callbacks are turned into messages, so the state machine reacts to them on its
        // own handler thread; callbacks that arrive before startRecognizer or after reset find no
        // handler and are dropped.
        @Override
        public void onStart() {
            LogUtil.i(LOG_TAG, "录音开始回调");
            //发送录音开始的消息出去
            if (getHandler() != null) {
                getHandler().obtainMessage(MSG_RECORD_START).sendToTarget();
            }
            // Baseline for vadCheckSpeakStartDuration and asrFirstTextDuration in
            // reportRecognizeResult.
            recordStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onStop() {
            LogUtil.v(LOG_TAG, "录音结束回调");
            // MSG_RECORD_STOP later closes the PCM saver and sets FLAG_RECORDER_CLOSED, one of the
            // three bits needed to end the session.
            if (getHandler() != null) {
                getHandler().obtainMessage(MSG_RECORD_STOP).sendToTarget();
            }
        }

        /**
         * 返回录制的数据帧并计算音量
         * @param buffer
         * @param len
         */
        @Override
        public void onAudioDataProcess(byte[] buffer, int len) {
            // Runs directly on the calling thread, not through the handler. Volume is computed
            // only when a record listener is registered, from the whole buffer array.
            if (recordListener != null) {
                recordListener.onAudioDataProcess(buffer, len);
                //计算音量
                int volumeLevel = VolumeCalculater.getInstance().calculate(buffer);
                //反馈音量
                recordListener.onVolume(volumeLevel);
            }
        }

        @Override
        public void onError(AudioException e) {
            // Sent as MSG_ERROR_REMOTE so that recorder failures go through the same error branch
            // of processMessage as timeouts and network errors.
            Message msg = Message.obtain();
            msg.obj = e;
            msg.what = MSG_ERROR_REMOTE;
            if (getHandler() != null) {
                getHandler().sendMessage(msg);
            }
        }
    };
    /**
     * 消息体
     */
    public final class RecognizerMessageCallback implements Handler.Callback {
        /**
         * Always returns false, so the Handler also runs its own handleMessage, which is not
         * overridden here.
         */
        @Override
        public boolean handleMessage(Message msg) {

            return processMessage(msg);
        }
    }

    /**
     * 从录音模块获取音频数据
     */
    public static final class AudioPollTask implements Runnable {
        /**
         * Loops on pollAudioData until a poison frame arrives, running turns false or an exception
         * is thrown. Each real frame is fired through the chain as EVENT_PROCESS_PCM_DATA and then
         * given to the PCM saver, and any exception becomes MSG_POLL_ERROR on the handler.
         */
        private static final String LOG_TAG_POLL = "PollAudioDataThread";

        private IPcmSaveListener pcmSaveListener;
        private RealChain chainManager;
        private Handler handler;
        private DefaultAudioProvider audioProvider;
        /**
         * Not volatile, but stopPollThread also queues a poison frame, so the loop exits through
         * the isPoisonData break once that frame is polled, whatever value of the flag it sees.
         */
        private boolean running = true;
        private boolean hasSentFirstData = false;

        public AudioPollTask(DefaultAudioProvider audioProvider, IPcmSaveListener pcmSaveListener, RealChain chainManager, Handler handler) {
            this.audioProvider = audioProvider;
            this.pcmSaveListener = pcmSaveListener;
            this.chainManager = chainManager;
            this.handler = handler;
        }

        /**
         * May be called from the handler thread while run is looping on a pool thread;
         * synchronized only keeps two stop calls from interleaving.
         */
        public synchronized void stopPollThread() {
            LogUtil.i(LOG_TAG_POLL, "call stopPollThread");
            this.running = false;
            if (audioProvider != null) {
                audioProvider.putPoisonData();
            }
        }

        @Override
        public void run() {

            LogUtil.i(LOG_TAG_POLL, "PollAudioDataThread start");
            // Returns without posting MSG_POLL_ERROR, so a null provider ends polling silently.
            if (audioProvider == null) {
                LogUtil.e(LOG_TAG_POLL, "PollAudioDataThread audioProvider == null");
                return;
            }
            LogUtil.i(LOG_TAG_POLL, "queue size before run =" + audioProvider.getQueueSize());
            try {
                while (running) {
                    //采集线程池启动开始获取数据
                    byte[] data = audioProvider.pollAudioData();
                    // A null poll result is skipped and the loop polls again.
                    if (null != data) {
                        LogUtil.v(LOG_TAG_POLL, "pollAudioData data =" + data);
                        // The poison check comes before first-frame tracking, so the poison frame
                        // never triggers MSG_RECORDING and never reaches the chain or the saver.
                        if (audioProvider.isPoisonData(data)) {
                            LogUtil.i(LOG_TAG_POLL, "pollAudioData get posion data");
                            break;
                        } else {
                            // Only the first real frame posts MSG_RECORDING, so
                            // asrListener.onRecording fires once per session.
                            if (hasSentFirstData == false) {
                                hasSentFirstData = true;
                                if (handler != null) {
                                    handler.obtainMessage(MSG_RECORDING).sendToTarget();
                                }
                            }
                        }
                        // The chain gets each frame before the saver, and the saver receives the
                        // frame exactly as polled, in the provider's own format.
                        if (chainManager != null) {
                            //返回每一帧格式化的帧数据
                            chainManager.fireEvent(EVENT_PROCESS_PCM_DATA, data);
                        }
                        //保存数据的回调
                        if (pcmSaveListener != null) {
                            pcmSaveListener.onBuffer(data, data.length);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(LOG_TAG_POLL,
                        "PollAudioDataThread error e=" + e.toString());
                // A SpeechException is forwarded as it is; any other exception is wrapped as code
                // 30210 with its message, so processMessage always finds a SpeechException in obj.
                if (e instanceof SpeechException) {
                    if (handler == null) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = MSG_POLL_ERROR;
                    message.obj = e;
                    handler.sendMessage(message);
                } else {
                    if (handler == null) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = MSG_POLL_ERROR;
                    message.obj = new SpeechException(30210, e.getMessage());
                    handler.sendMessage(message);
                }
            } finally {
                //最后都会来到这里
                LogUtil.i(LOG_TAG_POLL, "PollAudioDataThread 采集线程关闭");
                // Clears the references on every exit, so a finished task posts no further
                // messages; audioProvider is kept, so a later stopPollThread still queues a poison
                // frame.
                running = false;
                pcmSaveListener = null;
                chainManager = null;
                handler = null;
            }
        }
    }

    /**
     * Prepares the HandlerThread without starting it and creates the chain; every public
     * construction path goes through here via this().
     */
    @SuppressWarnings("unused")
    private VivoRecognizer() {
        stateFlags = STATE_NONE;
        handlerThread = new HandlerThread("VivoRecognizer_handlerThread");
        chainManager = new RealChain();
    }

    /**
     * Arguments are bound by position, and audioFormat decides which chain handlers
     * startRecognizer builds, so the order of the String and boolean arguments matters to every
     * caller.
     */
    public VivoRecognizer(
            long requestId,
            boolean engineVadEnabled,
            int engineAsrStyle,
            int vadFrontTime,
            int vadEndTime,
            int asrTimeOut,
            int ttsTimeOut,
            int nluTimeOut,
            String wsHost,
            boolean cn2Num,
            boolean punctuation,
            String configAppName,
            String configLocation,
            String configAudioFormat,
            DefaultAudioProvider configAudioProvider,
            boolean opusEnabled,
            String businessInfo,
            boolean pinyinEnabled,
            boolean savePCMData
    ) {
        this();
        this.requestId = requestId;
        this.vadEnabled = engineVadEnabled;
        this.asrStyle = engineAsrStyle;
        this.vadFrontTime = vadFrontTime;
        this.vadEndTime = vadEndTime;
        this.asrTimeOut = asrTimeOut;
        this.ttsTimeOut = ttsTimeOut;
        this.nluTimeOut = nluTimeOut;
        this.wsHost = wsHost;
        this.audioProvider = configAudioProvider;
        this.cn2Num = cn2Num;
        this.punctuation = punctuation;
        this.appName = configAppName;
        this.location = configLocation;
        this.audioFormat = configAudioFormat;
        // The listener is attached at construction, but until startRecognizer creates the handler
        // its message-posting callbacks do nothing.
        if (audioProvider != null) {
            audioProvider.setProviderListener(audioProviderListener);
        }
        this.opusEnabled = opusEnabled;
        this.businessInfo = businessInfo;
        this.pinyinEnabled = pinyinEnabled;
        this.savePcmEnabled = savePCMData;
    }

    /**
     * 添加某一个模块结束的标记，应该是同步操作，要不FLAGS可能就会出现一些问题
     *
     * @param state 状态的标识位信息
     */
    private void addStateFlag(int state) {
        // Bits are only ORed in, so a module that reports closing twice leaves the flags
        // unchanged.
        synchronized (lock) {
            this.stateFlags |= state;
        }
    }

    private void setVadSpeakStartTime(long currentTime) {
        this.vadSpeakStartTime = currentTime;
    }

    /**
     * 回调识别错误并关闭识别
     *
     * @param asrError asr异常
     * @param wsError  ws异常
     */
    private synchronized void handleRecognizeError(SpeechException asrError, ServerRemoteException wsError) {
        // Either argument may be null, and processMessage passes exactly one non-null. Only the
        // first error of a session reaches the listener, but processMessage still overwrites
        // endReason and errorCode with each later error.
        LogUtil.d(LOG_TAG, "handleOnError");
        // The listener is told and the recognizer closed only while the phase is not
        // PHASE_CLOSE. closeRecognizer also ignores calls once the phase is PHASE_CLOSE.
        if (!PHASE_CLOSE.equals(asrPhase)) {
            if (asrListener != null) {
                asrListener.onRecognizedError(asrError, wsError);
            }
            closeRecognizer();
        }
    }

    private void setRecordListener(AsrRecordListener recordListener) {
        this.recordListener = recordListener;
    }


    private void setAsrListener(AsrListener listener) {
        this.asrListener = listener;
    }


    /**
     * Called by processMessage for code 1 messages, whose obj carries the new phase name.
     */
    private synchronized void setAsrPhase(String phase) {
        LogUtil.d(LOG_TAG, "setAsrPhase asrPhase==" + phase);
        this.asrPhase = phase;
    }



    /**
     * 做统计用的
     */
    private void reportRecognizeResult(String endReason, int errorCode) {
        // Collects one statistics record per session, with durations only for sessions without
        // error, each clamped to 0. For example startTime 1000 and endTime 4500 give totalDuration
        // 3500; if no text arrived, firstTextTime 0 minus recordStartTime 1200 gives −1200, which
        // is reported as 0.
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("engineType", "1");
        //上传requestId
        datas.put("requestId", String.valueOf(requestId));
        //持续识别还是单次识别
        datas.put("asrStyle", String.valueOf(asrStyle));
        //上传businessName
        datas.put("businessName", VivoAsrSpeechCore.getAppId());
        long totalDuration = endTime - startTime;
        long vadCheckSpeakStartDuration = vadSpeakStartTime - recordStartTime;
        long asrFirstTextDuration = firstTextTime - recordStartTime;
        // lastTextTime is set only when a final ASR result with text arrives, and asrStopTime only
        // when stopAsr or closeRecognizer stops audio.
        long asrLastTextDuration = lastTextTime - asrStopTime;
        if (errorCode == 0) {
            datas.put("totalDuration", String.valueOf(totalDuration < 0 ? 0 : totalDuration));
            datas.put("vadCheckSpeakStartDuration", String.valueOf(vadCheckSpeakStartDuration < 0 ? 0 : vadCheckSpeakStartDuration));
            datas.put("asrFirstTextDuration", String.valueOf(asrFirstTextDuration < 0 ? 0 : asrFirstTextDuration));
            datas.put("asrLastTextDuration", String.valueOf(asrLastTextDuration < 0 ? 0 : asrLastTextDuration));
        }

        // The IMEI is sent when present; otherwise the SDK user id is sent in its place.
        datas.put("userId", TextUtils.isEmpty(VivoAsrSpeechCore.getImei()) ? VivoAsrSpeechCore.getUserId() : VivoAsrSpeechCore.getImei());
        datas.put("location", VivoAsrSpeechCore.getLocation());
        datas.put("endReason", endReason);
        datas.put("errorCode", String.valueOf(errorCode));

        DataTracker.getInstance().upload("S33|10024", datas);
        // 异常监控
        if (errorCode != 0) {
            ErrorItem item = new ErrorItem();
            item.setAppVer(VivoAsrSpeechCore.getAppVer());
            // With an empty sid the engine type last stored in shared preferences is used;
            // otherwise the type is derived from the sid tags and stored, so a later session whose
            // handshake never arrived reports the same engine.
            String wsSid = this.sid;
            int engineType;
            if (TextUtils.isEmpty(wsSid)) {
                engineType = SharedPrefsUtil.getInstance().getEngineType();
            } else {
                if (wsSid.contains(VivoRecognizer.SBC_ENGINE_TAG)) {
                    engineType = SharedPrefsUtil.ENGINE_SBC;
                } else if (wsSid.contains(VivoRecognizer.XFYUN_ENGINE_TAG)) {
                    engineType = SharedPrefsUtil.ENGINE_IFLY;
                } else {
                    engineType = SharedPrefsUtil.ENGINE_VIVO;
                }
                SharedPrefsUtil.getInstance().setEngineType(engineType);
            }
            //保持engine原有定义的值，需要在基础的状态上+1
            item.setEngine(engineType + 1);
            item.setAppId(VivoAsrSpeechCore.getAppId());
            item.setErrorCode(errorCode);
            item.setImei(TextUtils.isEmpty(VivoAsrSpeechCore.getImei()) ? VivoAsrSpeechCore.getUserId() : VivoAsrSpeechCore.getImei());
            item.setLocation(VivoAsrSpeechCore.getLocation());
            item.setModel(VivoAsrSpeechCore.getModel());
            item.setProduct(VivoAsrSpeechCore.getProduct());
            item.setSysVer(VivoAsrSpeechCore.getSysVer());
            ErrorMonitor.getInstance().report(item);
        }
    }

    /**
     * 根据sid判断引擎类型并保存，sid为空时返回保存的引擎类型
     */
    private static int getEngineType(String wsSid) {
        if (TextUtils.isEmpty(wsSid)) {
            return SharedPrefsUtil.getInstance().getEngineType();
        }
        int engineType;
        if (wsSid.contains(SBC_ENGINE_TAG)) {
            engineType = SharedPrefsUtil.ENGINE_SBC;
        } else if (wsSid.contains(XFYUN_ENGINE_TAG)) {
            engineType = SharedPrefsUtil.ENGINE_IFLY;
        } else {
            engineType = SharedPrefsUtil.ENGINE_VIVO;
        }
        SharedPrefsUtil.getInstance().setEngineType(engineType);
        return engineType;
    }

    /**
     * Returns null before startRecognizer and after resetSessionState.
     */
    public synchronized Handler getHandler() {
        return handler;
    }

    /**
     * 返回当前识别阶段
     *
     * @return 识别阶段
     */
    private String getAsrPhase() {
        return asrPhase;
    }


    /**
     * Order matters: the handler must exist before the chain handlers and the poll task, which
     * capture it, and the chain must be complete before EVENT_RECOGNIZE_START fires. audioProvider
     * must be non-null here because it is used without a check.
     */
    public synchronized void startRecognizer() {
        LogUtil.d(LOG_TAG, "startRecognizer");
        startTime = SystemClock.elapsedRealtime();
        messageCallback = new RecognizerMessageCallback();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // Handler on the next line always gets a live looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), messageCallback);
        //音频产生器准备好了，置录音的状态为准备状态
        asrPhase = PHASE_PRE;
        // Started after the phase is PRE, so a stop arriving from the recorder's start callback is
        // already handled as the no-speech case.
        audioProvider.start();
        if (chainManager != null) {
            // pcm with Opus enabled gets the WebSocket handler plus an Opus encoder. opus, or pcm
            // without Opus, gets only the WebSocket handler. Any other format gets no WebSocket
            // handler.
            if ("pcm".equals(audioFormat) && opusEnabled != false) {
                //进入opus填充队列中
                WebSocketChainHandler webSocketChainHandler = new WebSocketChainHandler(requestId,
                        asrStyle,
                        vadFrontTime,
                        vadEndTime,
                        asrTimeOut,
                        ttsTimeOut,
                        nluTimeOut,
                        wsHost,
                        cn2Num,
                        punctuation,
                        appName,
                        location,
                        "opus",
                        businessInfo,
                        pinyinEnabled,
                        handler
                );
                OpusEncodeHandler opusChainHandler = new OpusEncodeHandler();
                //责任链要先添加发送数据的网络，网络循环创建，创建完毕后再创建opus编码
                chainManager.addHandler("webSocketChainHandler", webSocketChainHandler);
                chainManager.addHandler("opusChainHandler", opusChainHandler);
            } else if ("opus".equals(audioFormat)) {
                //进入opus填充队列中；
                WebSocketChainHandler webSocketChainHandler = new WebSocketChainHandler(requestId,
                        asrStyle,
                        vadFrontTime,
                        vadEndTime,
                        asrTimeOut,
                        ttsTimeOut,
                        nluTimeOut,
                        wsHost,
                        cn2Num,
                        punctuation,
                        appName,
                        location,
                        "opus",
                        businessInfo,
                        pinyinEnabled,
                        handler
                );
                chainManager.addHandler("webSocketChainHandler", webSocketChainHandler);
            } else if ("pcm".equals(audioFormat)) {
                //进入PCM队列中；
                WebSocketChainHandler webSocketChainHandler = new WebSocketChainHandler(requestId,
                        asrStyle,
                        vadFrontTime,
                        vadEndTime,
                        asrTimeOut,
                        ttsTimeOut,
                        nluTimeOut,
                        wsHost,
                        cn2Num,
                        punctuation,
                        appName,
                        location,
                        "opus",
                        businessInfo,
                        pinyinEnabled,
                        handler
                );
                chainManager.addHandler("webSocketChainHandler", webSocketChainHandler);
            }

        }
        // With VAD on, the phase stays PRE until a code 1 message changes it. With VAD off, the
        // phase goes straight to ASR_START without an onAsrStart callback, and the VAD bit is
        // preset so that closing waits only for recorder and WebSocket.
        if (vadEnabled) {
            VadChainHandler vadChainHandler = new VadChainHandler(vadFrontTime, vadEndTime, audioFormat, this);
            //引擎添加VAD责任链组件，VAD等待超时，会发送超时的消息。
            if (chainManager != null) {
                chainManager.addHandler("vadChainHandler", vadChainHandler);
            }
        } else {
            asrPhase = PHASE_ASR_START;
            //将VAD状态捕捉为未生效
            addStateFlag(FLAG_VAD_CLOSED);
        }
        if (chainManager != null) {
            //处理开始请求
            chainManager.fireEvent(EVENT_RECOGNIZE_START, null);
        }
        // The saver's directory and extension follow audioFormat, and it is created before the
        // poll task because the task copies pcmSaveListener in its constructor.
        if (savePcmEnabled) {
            IPcmSaveListener listener = null;
            if ("pcm".equals(audioFormat)) {
                listener = new PcmSave(VivoAsrSpeechCore.getPcmFileCacheDir(), "pcm").getPcmSaveListener();
                pcmSaveListener = listener;
            } else if ("opus".equals(audioFormat)) {
                listener = new PcmSave(VivoAsrSpeechCore.getOpusFileCacheDir(), "opus").getPcmSaveListener();
                pcmSaveListener = listener;
            }
            pcmSaveListener.onStart();
        }
        // The task gets this session's provider, saver, chain and handler by reference;
        // resetSessionState nulls the recognizer's fields but not the task's copies.
        pollTask = new AudioPollTask(audioProvider, pcmSaveListener, chainManager, handler);
        //线程池执行任务获取队列数据
        VivoAsrSpeechCore.getThreadPoolExecutor().execute(pollTask);
        // Counted from here; checkAllModulesClosed removes this message when the session ends
        // normally.
        handler.sendEmptyMessageDelayed(MSG_TOTAL_TIMEOUT, TOTAL_TIMEOUT_MS);

        //状态机启动
        if (asrListener != null) {
            // Called on the caller's thread only after recording, polling and the timeout have all
            // been set up.
            asrListener.onRecognizeStart();
        }
    }

    /**
     * The instanceof test also fails for a null provider, so data fed after resetSessionState is
     * dropped instead of throwing.
     */
    public synchronized void feedAudioData(byte[] data) {
        //提供AudioProvider的数据操作
        if (data != null && audioProvider instanceof DefaultAudioProvider) {
            //put进对应的队列中
            audioProvider.onFeedData(data);
        }
    }

    /**
     * 处理识别过程中的各类消息
     *
     * @param msg 本地或者远程传输过来的消息
     * @return 始终为false
     */
    public final boolean processMessage(Message msg) {

        // Runs on the handler thread for every message posted by the provider listener, the poll
        // task, the chain handlers or stopAsr, and always returns false.
        switch (msg.what) {
            case MSG_ASR_RESULT_TIMEOUT: //ASR结果超时
            case MSG_TTS_RESULT_TIMEOUT: //TTS结果超时
            case MSG_NLU_RESULT_TIMEOUT: //NLU结果超时
            case MSG_ERROR_SPEECH: //语音识别异常
            case MSG_ERROR_REMOTE:
            case MSG_POLL_ERROR: //音频采集异常
            case MSG_USER_NO_SPEAK:
            case MSG_TOTAL_TIMEOUT:
            // Every error and timeout code, plus literal 2, ends the session through
            // handleRecognizeError. An exception in obj takes priority; otherwise the code picks a
            // generated SpeechException, for example MSG_TOTAL_TIMEOUT with null obj becomes code
            // 30205.
            case 2: {
                //VAD起点超时，用户没有说话
                LogUtil.i(LOG_TAG, "!!!!!异常发生 code =" + msg.what);
                SpeechException speechException = null;
                if (msg.obj instanceof SpeechException) {
                    speechException = (SpeechException) msg.obj;
                    handleRecognizeError(speechException, null);
                    endReason = speechException.getMsg();
                    errorCode = speechException.getCode();
                } else if (msg.obj instanceof ServerRemoteException) {
                    handleRecognizeError(null, (ServerRemoteException) msg.obj);
                    endReason = "net_remote_exception";
                    errorCode = ((ServerRemoteException) msg.obj).getCode();
                } else if (2 == msg.what) {
                    speechException = new SpeechException(30200, "用户没有说话");
                    handleRecognizeError(speechException, null);
                    endReason = "vad_begin_chckout_over_time";
                } else if (MSG_ASR_RESULT_TIMEOUT == msg.what) {
                    speechException = new SpeechException(30201, "获取ASR结果超时");
                    handleRecognizeError(speechException, null);
                    endReason = "get_asr_result_over_time";
                } else if (MSG_TTS_RESULT_TIMEOUT == msg.what) {
                    speechException = new SpeechException(30202, "获取TTS结果超时");
                    handleRecognizeError(speechException, null);
                    endReason = "get_tts_result_over_time";
                } else if (MSG_NLU_RESULT_TIMEOUT == msg.what) {
                    speechException = new SpeechException(30203, "获取NLU结果超时");
                    handleRecognizeError(speechException, null);
                    endReason = "get_nlu_result_over_time";
                } else if (MSG_TOTAL_TIMEOUT == msg.what) {
                    speechException = new SpeechException(30205, "语音识别总时间超时");
                    handleRecognizeError(speechException, null);
                    endReason = "total_over_time";
                } else if (MSG_USER_NO_SPEAK == msg.what) {
                    speechException = new SpeechException(30206, "用户没有说话");
                    handleRecognizeError(speechException, null);
                    endReason = "user_no_speak";
                }
                // Whenever a SpeechException exists, errorCode and endReason end up as its code
                // and message, so the literal reason strings set in the timeout branches above are
                // replaced.
                if (speechException != null) {
                    errorCode = speechException.getCode();
                    endReason = speechException.getMsg();
                }
                break;
            }
            // Code 3 ends speech input normally: stopAsr halts audio and lets the chain finish,
            // and the session completes when the final result arrives.
            case 3: {
                LogUtil.i(LOG_TAG, "vad end check生效");
                endReason = "vad_end_check_active";
                requestStopAsr();
                break;
            }
            // Code 4 stops the same way as code 3 and differs only in the reason reported.
            case 4: {
                LogUtil.i(LOG_TAG, "兜底生效");
                endReason = "vad_check_text_over_time";
                requestStopAsr();
                break;
            }
            // The stage check and the event run under this lock, so the first-result decision and
            // EVENT_START_SPEAK happen once even if the chain is touched from another thread.
            case MSG_WS_ASR_RESULT: {
                synchronized (this) {
                    // True only before the first result, which then records firstTextTime for
                    // asrFirstTextDuration; every later result fires EVENT_WS_RESULT_ASR instead.
                    if (speakStage == 0 && firstResultStage == 0) {
                        speakStage = firstResultStage;
                        firstResultStage = 2;
                        chainManager.fireEvent(EVENT_START_SPEAK, null);
                        firstTextTime = SystemClock.elapsedRealtime();
                    } else {
                        //解析了语音结果
                        chainManager.fireEvent(EVENT_WS_RESULT_ASR, null);
                    }
                }
                // obj must be a WsAsrResult for this code; a null obj or null data skips delivery
                // and completion.
                WsAsrResult wsAsrResult = (WsAsrResult) msg.obj;
                if (wsAsrResult != null && (wsAsrResult.getData() != null)) {
                    String decodeText = wsAsrResult.getData().getText();
                    // Partial results with empty text are not forwarded to the listener.
                    if (!TextUtils.isEmpty(decodeText)) {
                        //返回当前会话的识别结果
                        asrListener.onAsrResult(wsAsrResult);
                    }
                    // A final result with text completes the session. A final result with empty
                    // text fails it with code 30213, which stops further results from reaching the
                    // listener.
                    if (wsAsrResult.getData().isLast()) {
                        //最后一帧结果
                        if (!TextUtils.isEmpty(decodeText)) {
                            // Only the reported reason differs; both paths finish the same way.
                            if (wsAsrResult.getVadCode() == 1) {
                                LogUtil.i(LOG_TAG, "云端兜底生效 vadCode=1");
                                endReason = "cloud_vad_get_all_result";
                            } else {
                                endReason = "normal_get_all_result";
                            }
                            // Keeps the time of the first final text, so a repeated final result
                            // does not move it.
                            if (lastTextTime == 0) {
                                lastTextTime = SystemClock.elapsedRealtime();
                            }
                            // closeRecognizer then fires EVENT_RECOGNIZE_CLOSE, and the session
                            // ends only after every module has reported closing.
                            finishRecognize();
                        } else {
                            //识别到的结果数据为空
                            String msgString = "get response, but no result data return";
                            SpeechException resultEmpty = new SpeechException(30213, msgString);
                            handleRecognizeError(resultEmpty, null);
                            endReason = "no_result_data";
                            errorCode = resultEmpty.getCode();
                        }

                    }

                }
                break;
            }
            // Every TTS result is forwarded, and the one flagged finished closes the recognizer.
            case MSG_WS_TTS_RESULT: {
                WsTtsResult wsTtsResult = (WsTtsResult) msg.obj;
                if (wsTtsResult != null) {
                    asrListener.onTtsResult(wsTtsResult);
                    if (wsTtsResult.isfinish()) {
                        finishRecognize();
                    }
                }
                break;
            }
            // NLU results are forwarded and finish the session in the same way as TTS results.
            case MSG_WS_NLU_RESULT: {
                WsNluResult wsNluResult = (WsNluResult) msg.obj;
                if (wsNluResult != null) {
                    asrListener.onNluResult(wsNluResult);
                    if (wsNluResult.isfinish()) {
                        finishRecognize();
                    }
                }
                break;
            }
            // Code 5 carries the handshake result; its sid is kept for engine typing in error
            // reports before the listener is told.
            case 5: {
                //sid验证回调回来之后就可以做匹配了
                WsResult wsResult = (WsResult) msg.obj;
                if (wsResult != null) {
                    sid = wsResult.getSid();
                    asrListener.onWsShakeHandSuccess(wsResult);
                }
                break;
            }
            // Code 1 carries a phase name; only PHASE_ASR_START triggers onAsrStart, and other
            // names are just stored.
            case 1: {
                //设置状态机名字
                if (msg.obj != null) {
                    setAsrPhase((String) msg.obj);
                    //状态机的流转展示
                    if (PHASE_ASR_START.equals(msg.obj)) {
                        if (asrListener != null) {
                            asrListener.onAsrStart();
                        }
                    }
                    LogUtil.i(LOG_TAG, "ASR PHASE CHANGED" + " phase=" + msg.obj);
                }
                break;
            }
            // The listener is told before the chain, and the chain access is guarded because
            // resetSessionState, which runs under the same lock, nulls chainManager.
            case MSG_RECORD_START: {
                if (recordListener != null) {
                    recordListener.onRecordStart();
                }
                synchronized (this) {
                    if (chainManager != null) {
                        chainManager.fireEvent(EVENT_RECORDER_START, null);
                    }
                }
                break;
            }
            //录音阶段的回调事件
            case MSG_RECORDING: {
                // Posted once by the poll task when the first real frame arrives.
                if (asrListener != null) {
                    asrListener.onRecording();
                }
                break;
            }
            // The saver is closed before the recorder bit is set, so the file is finished before
            // checkAllModulesClosed can report and reset.
            case MSG_RECORD_STOP: {
                //录音结束
                if (recordListener != null) {
                    recordListener.onRecordStop();
                }
                synchronized (this) {
                    if (pcmSaveListener != null) {
                        pcmSaveListener.onEnd();
                    }
                }
                LogUtil.i(LOG_TAG, "录音设备已经关闭");
                addStateFlag(FLAG_RECORDER_CLOSED);
                checkAllModulesClosed();
                break;
            }
            // VAD and WebSocket closing reach this class only through these messages.
            case MSG_VAD_CLOSED: {
                LogUtil.i(LOG_TAG, "VAD模块已经关闭");
                addStateFlag(FLAG_VAD_CLOSED);
                checkAllModulesClosed();
                break;
            }
            case MSG_WS_CLOSED: {
                LogUtil.i(LOG_TAG, "WS模块已经关闭");
                addStateFlag(FLAG_WS_CLOSED);
                checkAllModulesClosed();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 所有的模块关闭切换状态
     */
    private synchronized void checkAllModulesClosed() {
        // Exact equality with 7 works because bits are only ever added, so the body runs once all
        // three modules have closed.
        if (stateFlags == FLAG_ALL_CLOSED) {
            LogUtil.i(LOG_TAG, "所有模块已经关闭成功");
            // Drops every pending message, including MSG_TOTAL_TIMEOUT; since this runs on the
            // handler thread, quitting the looper lets the current message finish first.
            handler.removeCallbacksAndMessages(null);
            handlerThread.getLooper().quit();
            if (asrListener != null) {
                asrListener.onRecognizeEnd();
            }
            endTime = SystemClock.elapsedRealtime();
            // Reporting has to come before resetSessionState, which zeroes the timestamps and the
            // error fields that the report reads.
            this.reportRecognizeResult(endReason, errorCode);
            resetSessionState();
        }
    }

    /**
     * endReason is set before stopping, but an error that follows during shutdown replaces it.
     */
    public synchronized void stopByUser() {
        this.endReason = "user_stop";
        requestStopAsr();
    }


    /**
     * Extra indirection with the same lock; codes 3 and 4 and stopByUser all stop through here.
     */
    private synchronized void requestStopAsr() {
        stopAsr();
    }


    /**
     * Acts only in PHASE_PRE or PHASE_ASR_START; in other phases it returns before asrStopTime is
     * updated, so repeated stops do nothing.
     */
    private synchronized void stopAsr() {
        // Nothing has been recognised yet, so queued work is discarded and MSG_USER_NO_SPEAK is
        // posted. That fails the session with code 30206, and closeRecognizer then takes its
        // PHASE_ASR_STOP branch.
        if (PHASE_PRE.equals(asrPhase)) {
            LogUtil.i(LOG_TAG, "执行停止ASR识别，PHASE_RECOGNIZE_PRE");
            asrPhase = PHASE_ASR_STOP;
            if (handler != null) {
                //移除所有消息，因为停止识别直接忽略语音的任务就OK了
                handler.removeCallbacksAndMessages(null);
                //Handler立即发送用户一直没有说话的通知
                handler.obtainMessage(MSG_USER_NO_SPEAK).sendToTarget();
            }
            audioProvider.stop();
            pollTask.stopPollThread();
        } else if (PHASE_ASR_START.equals(asrPhase)) {//录音已经开始，正在识别过程中
            LogUtil.i(LOG_TAG, "执行停止ASR识别");
            asrPhase = PHASE_ASR_STOP;
            audioProvider.stop();
            pollTask.stopPollThread();
            if (chainManager != null) {
                chainManager.fireEvent(EVENT_ASR_STOP, null);
            }
        } else {
            return;
        }
        // End point for asrLastTextDuration in the statistics.
        asrStopTime = SystemClock.elapsedRealtime();
    }

    /**
     * From PRE or ASR_START it stops audio, polling and the chain at once. From ASR_STOP audio is
     * already stopped, so only the chain is closed. From CLOSE nothing happens, which makes
     * repeated closes harmless.
     */
    private synchronized void closeRecognizer() {
        if (asrPhase.equals(PHASE_PRE) ||
                asrPhase.equals(PHASE_ASR_START)) {
            LogUtil.i(LOG_TAG, "执行停止与关闭ASR识别");
            audioProvider.stop();
            pollTask.stopPollThread();
            asrPhase = PHASE_CLOSE;
            asrStopTime = SystemClock.elapsedRealtime();
            if (chainManager != null) {
                chainManager.fireEvent(EVENT_RECOGNIZE_CLOSE, null);
                // The close event is fired before stop so that chain handlers can react to it
                // while the chain is still running.
                chainManager.stop();
            }
            return;
        }
        if (asrPhase.equals(PHASE_ASR_STOP)) {
            LogUtil.i(LOG_TAG, "执行关闭ASR识别");
            asrPhase = PHASE_CLOSE;
            if (chainManager != null) {
                chainManager.fireEvent(EVENT_RECOGNIZE_CLOSE, null);
                chainManager.stop();
            }
            return;
        }
    }

    /**
     * 关闭识别
     */
    private synchronized void finishRecognize() {
        // Shared by normal completion and cancelByUser; all its work is done in closeRecognizer.
        closeRecognizer();
    }

    /**
     * Runs on the handler thread after its looper has quit. handlerThread becomes null here, so
     * this instance can no longer start a session.
     */
    private synchronized void resetSessionState() {
        asrStopTime = 0;
        audioProvider = null;
        handler = null;
        messageCallback = null;
        handlerThread = null;
        pollTask = null;
        // Released before the field is nulled; the poll task's own copy has already been cleared
        // in its finally block.
        chainManager.release();
        chainManager = null;
        pcmSaveListener = null;
        recordListener = null;
        asrListener = null;
        // An empty endReason and errorCode 0 mean no outcome has been recorded.
        endReason = "";
        errorCode=0;
        startTime=0;
        endTime=0;
        recordStartTime=0;
        asrStopTime=0;
        vadSpeakStartTime=0;
        firstTextTime=0;
        lastTextTime=0;
    }

    /**
     * 用户取消识别
     */
    public synchronized void cancelByUser() {
        // Goes straight to closeRecognizer without stopAsr, so in PRE or ASR_START audio and chain
        // stop at once with no wait for a final result and no user-no-speak message.
        this.endReason = "user_cancle";
        finishRecognize();
    }

    /**
     * Retained only in source, so it leaves no trace at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageType {}
}
