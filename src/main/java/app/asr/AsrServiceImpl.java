/*
 * Streams microphone speech to a recognition server over a websocket and reports results, errors
 * and recording events to an IAsrListener on the main thread. authAndConnect checks its parameters
 * and the network, then zips a token stream (cached in shared preferences or fetched) with a
 * socket-connect stream. start launches a RecordThread that reads 16 kHz mono PCM into the bounded
 * audioQueue and a SenderThread that takes it, regroups it into 1280-byte frames, encodes each
 * through the AudioProcessor and sends it as an encrypted "process" request between open/start and
 * end/close control requests. Socket callbacks, VAD results and thread events become uiHandler
 * messages, so listener calls run on the main looper. An error stops recording and resets the
 * handler and processor, which start and authAndConnect rebuild through initComponents;
 * stopRecognize clears the recording flag, joins both threads and queues an end frame to unblock
 * the sender.
 */
package app.asr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.brirevan.asr.AsrInfo;
import com.brirevan.asr.AsrManagerHelper;
import com.brirevan.asr.AsrService;
import com.brirevan.asr.IAsrListener;
import com.brirevan.asr.R;
import com.brirevan.asr.net.bean.XtcAsrJwtTokenBean;
import com.brirevan.audiowrapper.nativeimpl.AudioFileSavePcm;
import com.brirevan.audiowrapper.nativeimpl.AudioProcessor;
import com.brirevan.proto.XtcAsr$AsrRequestData;
import com.brirevan.proto.XtcAsr$AsrResponseData;
import com.brirevan.proto.XtcAsr$EncryptNetDataWrapper;
import com.brirevan.proto.XtcAsr$NetDataWrapper;
import com.brirevan.system.account.WatchAccountBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;
import asr.socket.AsrWebSocket;
import asr.socket.KeepAliveTimer;
import asr.support.AsrUtils;
import token.TokenFetcher;
import app.util.Logger;

/**
 * The volatile fields are written on one thread and read on others: recording by the caller, the
 * record thread and the sender, and the thread references by start and stopRecognize.
 */
public final class AsrServiceImpl implements AsrService {
    private static final String TAG = "XtcAsrSerImpl";

    /**
     * Message codes for uiHandler; each is turned into one listener callback in
     * UiHandler.handleMessage, except the VAD timeout, which only stops recording.
     */
    private static final int UI_MSG_ERROR = 1;
    private static final int UI_MSG_EVENT = 2;
    private static final int UI_MSG_STOP = 3;
    static final int UI_MSG_INIT = 4;
    private static final int UI_MSG_START = 5;
    private static final int UI_MSG_END = 6;
    private static final int UI_MSG_ASR_RESULT = 7;
    private static final int UI_MSG_AUDIO_PROCESS = 8;
    private static final int UI_MSG_AUDIO_VAD_TIMEOUT = 9;

    /**
     * Bytes per frame for the encoder and per microphone read: with 16-bit mono at 16000 Hz, 1280
     * bytes are 640 samples, that is 40 ms of audio.
     */
    private static final int XTC_ASR_IME_RES_AUDIO_FRAME_SIZE = 1280;
    private static final int XTC_ASR_IME_PARA_AUDIO_SAMPLERATE = 16000;

    /**
     * This class only assigns it in release, where it is set to null.
     */
    public static volatile AsrServiceImpl sInstance;

    public Context context;
    public volatile boolean saveAudioFile;
    public volatile boolean recording;
    public UiHandler uiHandler;
    public volatile SenderThread senderThread;
    public volatile RecordThread recordThread;
    /**
     * Hands PCM chunks from the record thread to the sender thread; the producers use offer, so a
     * full queue drops data instead of blocking the recorder.
     */
    public LinkedBlockingQueue<byte[]> audioQueue;
    /**
     * Compared by content with Arrays.equals, not by identity; while recording is still true, a
     * chunk with these four bytes is treated as ordinary audio.
     */
    public final byte[] endFrame;
    public AudioRecord audioRecord;
    public AudioProcessor audioProcessor;
    public AsrWebSocket webSocketUtil;
    /**
     * Values passed to AudioProcessor.startNetVad: firstVadTimeout when the sender starts,
     * netVadTimeout after each successful server response; the constructor sets 5000 and 2000.
     */
    public int firstVadTimeout;
    public int netVadTimeout;
    public IAsrListener asrListener;
    public AudioFileSavePcm audioFileSaver;
    /**
     * Turns on per-chunk Log.d output in both worker threads; re-read from its logger tag on every
     * start.
     */
    public boolean debugLog;
    public AudioProcessor.NetVadListener vadListener;
    public ServiceCallback netDataListener;

    public AsrServiceImpl(Context context) {
        this.firstVadTimeout = 5000;
        this.netVadTimeout = 2000;
        this.recording = false;
        // Capacity 256 chunks of at most 1280 bytes each, about 10.24 s of audio at 40 ms per full
        // chunk.
        this.audioQueue = new LinkedBlockingQueue<byte[]>(256);
        this.endFrame = new byte[]{0x01, 0x02, 0x03, 0x04};
        this.saveAudioFile = false;
        this.debugLog = false;
        // Only an inactive result acts: it posts a VAD timeout message, which stops recording on
        // the main thread; active frames are ignored.
        this.vadListener = new AudioProcessor.NetVadListener() {
            @Override
            public final void onVadResult(boolean isActiveFrame) {
                if (!isActiveFrame) {
                    AsrUtils.logDebug(TAG, "onVadResult not active thread:" + Thread.currentThread());
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_MSG_AUDIO_VAD_TIMEOUT);
                    }
                }
            }
        };
        netDataListener = new ServiceCallback(this) {
            @Override
            public final void onReceived(final XtcAsr$NetDataWrapper netDataWrapper) {
                try {
                    if ("asrResp".equals(netDataWrapper.getType())) {
                        XtcAsr$AsrResponseData asrResponseData = XtcAsr$AsrResponseData.parseFrom(netDataWrapper.getData());
                        String code = asrResponseData.getCode();
                        // Any code other than "200" goes to notifyError, whose handling stops and
                        // resets the service; the VAD is not called again in this case.
                        // Integer.parseInt throws on a non-numeric code, and the catch below only
                        // logs it.
                        if (!"200".equals(code)) {
                            notifyError(Integer.parseInt(code), "Recognize fail");
                            return;
                        }
                        String netSessionId = asrResponseData.getSessionId();
                        AsrWebSocket socket = webSocketUtil;
                        String localSessionId;
                        if (socket != null) {
                            // sessionLock guards session.sessionId, which clearSessionId nulls
                            // from other threads.
                            synchronized (socket.sessionLock) {
                                localSessionId = socket.session.sessionId;
                            }
                        } else {
                            localSessionId = null;
                        }

                        // Results are forwarded only when they carry the session id the socket
                        // holds now; a response for a cleared or replaced session is logged and
                        // dropped.
                        if (localSessionId != null && localSessionId.equals(netSessionId)) {
                            String appKey = netDataWrapper.getAppKey();
                            boolean isFinish = asrResponseData.getFinish();

                            String text = null;
                            if (asrResponseData.getContent() != null) {
                                byte[] content = asrResponseData.getContent().toByteArray();
                                // The content bytes are decoded as UTF-8 text for the listener.
                                text = ByteString.copyFrom(content, 0, content.length).toStringUtf8();
                            }
                            notifyAsrResultByUiHandler(netSessionId, appKey, text, isFinish);
                        } else {
                            AsrUtils.logError(TAG, "session invalid netSessionId:" + netSessionId + ", localSessionId:" + localSessionId);
                        }
                        // Reached for every asrResp with code 200, whether or not its session
                        // matched, so startNetVad is called again with netVadTimeout after each
                        // such response.
                        if (audioProcessor != null)
                            audioProcessor.startNetVad(netVadTimeout);
                    }
                } catch (Exception e) {
                    AsrUtils.logError(TAG, "onMessage but happen ex:" + e.getMessage());
                }
            }
        };
        // context is assigned before initComponents, which dereferences it to obtain the socket.
        this.context = context;
        initComponents();
    }

    /**
     * Creates only the pieces that are null, so it can be rerun after reset() nulls uiHandler and
     * audioProcessor. The handler is bound to the main looper, so every message, whatever thread
     * posts it, is handled there. A newly obtained socket gets netDataListener as its listener.
     */
    public final synchronized void initComponents() {
        if (uiHandler == null) {
            uiHandler = new UiHandler(Looper.getMainLooper());
        }
        if (webSocketUtil == null) {
            webSocketUtil = AsrWebSocket.getInstance(context.getApplicationContext());
            webSocketUtil.listener = netDataListener;
        }
        if (audioProcessor == null) {
            // Sample rate 16000 and one channel match the AudioRecord settings in RecordThread;
            // the other arguments are passed as given.
            audioProcessor = new AudioProcessor(
                    XTC_ASR_IME_PARA_AUDIO_SAMPLERATE,
                    1,
                    "opus",
                    16,
                    8);

            audioProcessor.setNetVadListener(vadListener);
        }
        // Re-read on every call; the saver is created when the tag is enabled and otherwise left
        // as it is.
        saveAudioFile = Logger.isTagEnabled("log.tag.enable.save_audio_file");
        if (saveAudioFile) {
            if (audioFileSaver == null) {
                audioFileSaver = AudioFileSavePcm.getInstance();
            }
        }
        AsrUtils.logDebug(TAG, "init saveAudioFile:" + saveAudioFile);
    }

    /**
     * Callable from any thread: code goes in arg1 and text in obj, and handling stops recording,
     * resets components, then calls onError. When uiHandler is null, as after reset, the error is
     * only logged.
     */
    public final void notifyError(int code, String msg) {
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage(UI_MSG_ERROR);
            message.arg1 = code;
            message.obj = msg;
            uiHandler.sendMessage(message);
        } else {
            AsrUtils.logWarning(TAG, "notifyErrorByUiHandler mUIHandler is null ! errorCode:" + code + ", msg:" + msg);
        }
    }

    public static void logThreadState(String prefix, Thread thread) {
        AsrUtils.logDebug(TAG, thread == null ? prefix + " thread is null."
                : prefix + " thread:" + thread + ", id:" + thread.getId() + ", state:" + thread.getState());
    }

    /**
     * Called by the sender thread for each full 1280-byte frame. The processor's output, not the
     * raw PCM, is sent as a "process" request; a null or empty result sends nothing, yet the raw
     * frame is still reported to the listener through onAudioProcess.
     */
    public static void encodeAndSend(AsrServiceImpl service, byte[] oriBuf) {
        AudioProcessor processor = service.audioProcessor;
        if (processor == null) {
            AsrUtils.logError(TAG, "encodeAndSend but mAudioProcessor is null.");
            return;
        }
        byte[] needSend = processor.processAudio(oriBuf);
        if (needSend != null && needSend.length > 0) {
            service.sendData("process", needSend);
        }
        service.notifyAudioProcessByUiHandler(needSend, oriBuf);
    }

    @Override
    public void authAndConnect(String appKey, String webSocketUrl, IAsrListener listener) {
        this.asrListener = listener;
        initComponents();

        String errorMsg = null;
        int errorCode = 2004;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(webSocketUrl)) {
            AsrUtils.logError(TAG, "auth param is error ! appKey:" + appKey + ", wsUrl:" + webSocketUrl);
            errorMsg = context.getString(R.string.asr_fail_tip);
            notifyError(errorCode, errorMsg);
            return;
        }
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetworkInfo;
        // Short-circuit chain: each assignment happens only if the test before it passed, so a
        // missing connectivity service, no active network or a network that is not connected all
        // count as no network.
        boolean networkExist = context != null
                && (connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null
                && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null
                && activeNetworkInfo.isConnected();
        if (!networkExist) {
            errorMsg = context.getString(R.string.no_network);
            errorCode = 2001;
            notifyError(errorCode, errorMsg);
            return;
        }

        AsrUtils.logDebug(TAG, "start auth");
        // The same flag is passed to the token stream's error action and the socket stream's
        // after-terminate action, so the two share one state.
        final AtomicBoolean authFlag = new AtomicBoolean(false);

        String curWatchId = WatchAccountBase.getAccountWatchId(context);
        Observable tokenObservable;
        // Without an account id the token stream fails at once; the socket stream is still built
        // and zip delivers the error.
        if (TextUtils.isEmpty(curWatchId)) {
            tokenObservable = Observable.error(new Throwable("getJwtToken curWatchId is null."));
        } else {
            Context appContext = context.getApplicationContext();
            String lastWatchId = appContext.getSharedPreferences("xtcime_sp", 0)
                    .getString("asr_watch_id", "");
            AsrUtils.logDebug(TAG, "getJwtToken curWatchId:" + curWatchId + ", lastWatchId:" + lastWatchId);
            // When the stored account id is empty or differs from the current one, the new id is
            // stored and the cached token removed, so a token cached for another account is not
            // reused.
            if (TextUtils.isEmpty(lastWatchId) || !lastWatchId.equals(curWatchId)) {
                if (!TextUtils.isEmpty(curWatchId)) {
                    // commit writes synchronously, so the token read below already sees the
                    // removal.
                    appContext.getSharedPreferences("xtcime_sp", 0).edit()
                            .putString("asr_watch_id", curWatchId).commit();
                }
                appContext.getSharedPreferences("xtcime_sp", 0).edit().remove("asr_jwt_token").commit();
                AsrUtils.logDebug(TAG, "clearJwtToken");
            }
            XtcAsrJwtTokenBean tokenBean = XtcAsrJwtTokenBean.fromJson(appContext.getSharedPreferences("xtcime_sp",
                    0).getString("asr_jwt_token", ""));
            AsrUtils.logDebug(TAG, "getJwtToken:" + tokenBean);
            // A cached token that parses and has not expired is emitted directly; a null or
            // expired bean leads to a network fetch on the io scheduler.
            if (tokenBean != null && !tokenBean.isExpired()) {
                AsrUtils.logDebug(TAG, "use last jwtToken");
                tokenObservable = Observable.just(tokenBean);
            } else {
                tokenObservable = new TokenFetcher(context, 1).fetch()
                        .map(new JwtTokenFilter(this))
                        .subscribeOn(Schedulers.io());
            }
        }
        Observable tokenStream = tokenObservable.doOnError(new AuthErrorAction(0, authFlag));

        // websocket
        Observable socketObservable;
        if (!TextUtils.isEmpty(webSocketUrl) && !TextUtils.isEmpty(appKey)) {
            AsrUtils.logDebug(TAG, "connectWebSocket");
            // Creating the Observable connects nothing; AsrTaskOnSubscribe runs when zip
            // subscribes, on an io thread.
            socketObservable = Observable.create(new AsrTaskOnSubscribe(this, webSocketUrl, appKey))
                    .subscribeOn(Schedulers.io());
        } else {
            socketObservable = Observable.error(new Throwable("wsUrl or appKey is null."));
        }
        Observable socketStream = socketObservable.doAfterTerminate(new JwtFailAction(this, authFlag));

        // Here JwtTokenFilter serves as the zip function that combines the token and socket
        // emissions, and AuthResultAction receives the combined value.
        Observable.zip(tokenStream, socketStream, new JwtTokenFilter(this))
                .subscribeOn(Schedulers.io())
                .subscribe(new AuthResultAction(this));
    }

    @Override
    public void start() {
        AsrUtils.logDebug(TAG, "start");
        // reset() after an error drops the handler and the audio processor; bring them back.
        initComponents();
        synchronized (this) {
            if (recording) {
                AsrUtils.logDebug(TAG, "startRecognize isRecording return");
                return;
            }
            recording = true;
            // Without a connected socket, error 2002 is reported and the flag is lowered again so
            // a later start can proceed.
            if (!isInitialized()) {
                recording = false;
                AsrUtils.logWarning(TAG, "startRecognize not init return");
                notifyError(2002, context.getString(R.string.asr_fail_tip));
                return;
            }
            AsrUtils.logDebug(TAG, "startRecognize currentThread:" + Thread.currentThread() +
                    ", init:" + isInitialized());
            logThreadState("startRecognize recordThread:", recordThread);
            logThreadState("startRecognize senderThread:", senderThread);
            // Threads left from an earlier session are stopped and joined before new ones are
            // created. stopRecognize clears the flag raised above, so it is raised again for them.
            if (recordThread != null || senderThread != null) {
                stopRecognize();
                recording = true;
            }
            // Clearing every pending code drops callbacks left from the previous session, for
            // example a queued VAD timeout that would otherwise stop the new recording as soon as
            // it is handled.
            if (uiHandler != null) {
                uiHandler.removeMessages(UI_MSG_ERROR);
                uiHandler.removeMessages(UI_MSG_EVENT);
                uiHandler.removeMessages(UI_MSG_STOP);
                uiHandler.removeMessages(UI_MSG_INIT);
                uiHandler.removeMessages(UI_MSG_START);
                uiHandler.removeMessages(UI_MSG_END);
                uiHandler.removeMessages(UI_MSG_ASR_RESULT);
                uiHandler.removeMessages(UI_MSG_AUDIO_PROCESS);
                uiHandler.removeMessages(UI_MSG_AUDIO_VAD_TIMEOUT);
            }
            saveAudioFile = Logger.isTagEnabled("log.tag.enable.save_audio_file");
            debugLog = Logger.isTagEnabled("log.tag.enable.asr.audio.log");

            // A Thread can be started only once, so new objects are needed; stopRecognize sets
            // both fields to null after joining them.
            if (recordThread == null) {
                recordThread = new RecordThread();
                recordThread.setName("RecordThread");
            }
            if (senderThread == null) {
                senderThread = new SenderThread();
                senderThread.setName("SenderThread");
            }
            // Both threads start while this monitor is held; the record thread's setup block also
            // synchronizes on this service, so it waits until start returns.
            recordThread.start();
            senderThread.start();

            AsrUtils.logDebug(TAG, "startRecognize -over- currentThread:" + Thread.currentThread() +
                    ", init:" + isInitialized());
            logThreadState("startRecognize -over-", recordThread);
            logThreadState("startRecognize -over-", senderThread);

            // The keep-alive timer is stopped here and started again at the end of each
            // stopRecognize.
            KeepAliveTimer.getInstance(context).stop();
        }
    }

    /**
     * Builds one request from the action and optional audio, wraps it with app key, account id and
     * the socket's next message sequence, has the socket encrypt it, then sends it. It logs and
     * sends nothing when the socket is disconnected, the action is empty, no session id exists, or
     * the account id or AES key is missing.
     */
    public final void sendData(final String action, final byte[] audio) {
        if (!webSocketUtil.isConnected()) {
            AsrUtils.logError(TAG, "sendData but asr not init. action:" + action);
            return;
        }
        AsrWebSocket socket = webSocketUtil;
        ByteString content = null;
        XtcAsr$EncryptNetDataWrapper encryptNetData = null;
        if (TextUtils.isEmpty(action)) {
            AsrUtils.logError("WebSocketUtil", "encryptVoiceData action is null.");
        } else {
            String sessionId;
            synchronized (socket.sessionLock) {
                sessionId = socket.session.sessionId;
            }
            if (TextUtils.isEmpty(sessionId)) {
                AsrUtils.logError("WebSocketUtil", "encryptVoiceData sessionId is null, you need reInit.");
            } else if (!TextUtils.isEmpty(socket.accountId) && socket.session.aesKey != null) {
                int index = 0;
                if (audio != null) {
                    content = ByteString.copyFrom(audio, 0, audio.length);
                }
                AsrUtils.logTransDebug("WebSocketUtil", "encryptVoiceData sessionId:" + sessionId + ", index:"
                        + socket.index + ", action:" + action + ", encodeType:" + "opus"
                        + ", accountId:" + socket.accountId);
                // The message is built empty and filled through its own setters.
                XtcAsr$AsrRequestData requestData = XtcAsr$AsrRequestData.newBuilder().build();
                requestData.setSessionId(sessionId);
                if (!TextUtils.isEmpty(action)) {
                    // Only "process" requests take rising indices; each control action (open,
                    // start, end, close) resets the counter to 0 and itself carries index 0.
                    // Example: after start, the first audio frame gets 0 and leaves the counter at
                    // 1, the second gets 1.
                    if (!"process".equals(action)) {
                        socket.index.set(0);
                    } else {
                        // 只有音频数据包递增序号
                        synchronized (socket.indexLock) {
                            int current = socket.index.getAndIncrement();
                            // A counter that has wrapped negative is reset to 0, and this packet
                            // goes out with index 0.
                            if (current < 0) {
                                socket.index.set(0);
                            } else {
                                index = current;
                            }
                        }
                    }
                }
                requestData.setIndex(index);
                requestData.setAction(action);
                requestData.setEncodeType("opus");
                if (content != null) {
                    requestData.setContent(content);
                }
                XtcAsr$NetDataWrapper.NetDataWrapperBuilder wrapperBuilder = XtcAsr$NetDataWrapper.newBuilder();
                wrapperBuilder.setAppKey(socket.session.appKey);
                wrapperBuilder.setType("asrReq");
                wrapperBuilder.setAccountId(socket.accountId);
                // Every request, control or audio, takes a new message sequence from the socket.
                wrapperBuilder.setMsgId(socket.nextSequence());
                ByteString data = requestData.toByteString();
                XtcAsr$NetDataWrapper wrapper = wrapperBuilder.build();
                wrapper.setData(data);
                encryptNetData = socket.encryptNetData(wrapper, true);
            } else {
                AsrUtils.logError("WebSocketUtil", "encryptVoiceData accountId is null.");
            }
        }
        if (encryptNetData == null) {
            AsrUtils.logError(TAG, "sendData but netData build fail. action:" + action);
            return;
        }
        webSocketUtil.sendData(encryptNetData);
    }

    @Override
    public void stop() {
        AsrUtils.logDebug(TAG, "stop");
        stopRecognize();
    }

    @Override
    public void resetSession() {
        if (webSocketUtil != null) {
            webSocketUtil.generateNonce();
        }
    }

    @Override
    public synchronized void release() {
        AsrUtils.logWarning(TAG, "release -start-");
        stopRecognize();
        reset();
        AsrWebSocket socket = webSocketUtil;
        synchronized (socket) {
            socket.close();
            // stopRecognize above started the keep-alive timer again, so it is stopped here before
            // its instance is dropped.
            KeepAliveTimer.getInstance(socket.context).stop();
            KeepAliveTimer.instance = null;
            socket.httpClient = null;
            socket.listener = null;
            socket.connectListener = null;
            AsrWebSocket.instance = null;
        }
        vadListener = null;
        sInstance = null;
        AsrUtils.logWarning(TAG, "release -end-");
    }

    @Override
    public boolean isInitialized() {
        return webSocketUtil.isConnected();
    }

    @Override
    public void clearSessionId() {
        AsrWebSocket socket = webSocketUtil;
        if (socket != null) {
            synchronized (socket.sessionLock) {
                socket.session.sessionId = null;
            }
        }
    }

    @Override
    public void setVadTimeouts(int firstVadTimeout, int netVadTimeout) {
        this.firstVadTimeout = firstVadTimeout;
        this.netVadTimeout = netVadTimeout;
    }

    /**
     * needSend is not forwarded; the listener gets the raw frame and the socket's current index,
     * which is already one past this frame if it was sent. Example: after the first frame of a
     * session is sent, arg1 is 1.
     */
    private void notifyAudioProcessByUiHandler(byte[] needSend, byte[] oriBuf) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("oriBuf", oriBuf);

        int index = webSocketUtil.index.get();
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage(UI_MSG_AUDIO_PROCESS);
            message.arg1 = index;
            message.obj = bundle;
            uiHandler.sendMessage(message);
        } else {
            AsrUtils.logWarning(TAG, "notifyAudioProcessByUiHandler mUIHandler is null");
        }
    }

    /**
     * Returns the external files directory followed by asr and the day as yyyy_MM_dd, creating it;
     * the mkdirs result is only logged and is also false when the directory already exists.
     */
    private String getAudioTraceDirPathByData(Context context) {
        String audioLog = "asr";
        String formatDate = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINESE).format(new Date());
        String dir = context.getExternalFilesDir(null) + File.separator + audioLog +
                File.separator + formatDate
                + File.separator;
        AsrUtils.logDebug(TAG, "createDirWithCurrentTime dir:" + dir + ", ret:" + (new File(dir).mkdirs()));
        return dir;
    }

    private void notifyAsrResultByUiHandler(String sId, String appKey, String content, boolean isFinish) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sId);
        bundle.putString("appKey", appKey);
        bundle.putString("content", content);
        bundle.putBoolean("isFinish", isFinish);

        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage(UI_MSG_ASR_RESULT);
            message.obj = bundle;
            uiHandler.sendMessage(message);
        } else {
            AsrUtils.logWarning(TAG, "notifyAsrResultByUiHandler mUIHandler is null");
        }
    }

    /**
     * Posts UI_MSG_STOP, not UI_MSG_EVENT: handling stops recognition and calls onStopEvent with
     * the bundle; extra may be null.
     */
    private void notifyEventByUiHandler(int code, String msg, String extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putString("extra", extra);

        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage(UI_MSG_STOP);
            message.arg1 = code;
            message.obj = bundle;
            uiHandler.sendMessage(message);
        } else {
            AsrUtils.logWarning(TAG, "notifyEventByUiHandler mUIHandler is null");
        }
    }

    /**
     * Drops the handler and audio processor, clears queued audio and closes the saver; afterwards
     * the notify methods only log until initComponents runs again.
     */
    public final void reset() {
        AsrUtils.logWarning(TAG, "reset");
        if (uiHandler != null) {
            uiHandler.removeMessages(UI_MSG_ERROR);
            uiHandler.removeMessages(UI_MSG_EVENT);
            uiHandler.removeMessages(UI_MSG_STOP);
            uiHandler.removeMessages(UI_MSG_INIT);
            uiHandler.removeMessages(UI_MSG_START);
            uiHandler.removeMessages(UI_MSG_AUDIO_PROCESS);
            uiHandler.removeMessages(UI_MSG_AUDIO_VAD_TIMEOUT);
            uiHandler = null;
        }
        audioQueue.clear();
        if (audioProcessor != null) {
            audioProcessor.release();
            audioProcessor = null;
        }
        if (audioFileSaver != null) {
            if (audioFileSaver.hasInit()) {
                audioFileSaver.close();
            }
            audioFileSaver = null;
        }
        AsrManagerHelper.getInstance(context).resetState();
    }

    /**
     * Reentrant from start. recording is cleared first so the record loop exits after its current
     * read and the sender can drain; each join waits at most 2000 ms, so a call can take about
     * four seconds when neither thread ends.
     */
    public final synchronized void stopRecognize() {
        this.recording = false;

        AsrUtils.logDebug(TAG, "stopRecognize currentThread:" + Thread.currentThread());
        logThreadState("stopRecognize", recordThread);

        try {
            if (recordThread != null) {
                recordThread.interrupt();
                // 等待两秒
                recordThread.join(2000);
                recordThread = null;
            }
        } catch (Exception e) {
            AsrUtils.logWarning(TAG, "stopRecognize mRecordThread ex:" + e.getMessage());
        }
        logThreadState("stopRecognize", senderThread);

        // Queued only after the record thread has been joined, so it sits behind the last recorded
        // chunk and wakes the sender's blocking take() once the queued audio is sent. If the queue
        // is full, offer returns false and the sender is unblocked only by the interrupt below.
        try {
            // 添加结束帧，防止发送线程一直阻塞
            boolean endQueued = audioQueue.offer(endFrame);

            if (senderThread != null) {
                if (!endQueued) {
                    senderThread.interrupt();
                }
                // 等待两秒
                senderThread.join(2000);
                senderThread = null;
            }
            // Whatever is left once the sender has exited is discarded, including the end frame if
            // the sender left without taking it.
            audioQueue.clear();
        } catch (Exception e) {
            AsrUtils.logWarning(TAG, "stopRecognize mSenderThread ex:" + e.getMessage());
        }
        KeepAliveTimer.getInstance(context).start();
    }


    /**
     * Consumer side of audioQueue. It sends open and start, then the frames, and its finally block
     * sends end and close on every exit path, including an interrupt.
     */
    public final class SenderThread extends Thread {
        @Override
        public final void run() {
            super.run();
            try {
                // Audio priority made one step less favorable than the recorder's, which uses
                // plain THREAD_PRIORITY_AUDIO.
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO + Process.THREAD_PRIORITY_LESS_FAVORABLE);
            } catch (Exception ex) {
            }
            AsrUtils.logDebug(TAG, "正在发送数据. isRecording:" + recording + ", 发送线程:" + Thread.currentThread() +
                    ", id:" + getId() + ", init:" + isInitialized());
            // Each session's raw PCM goes to a file named by the time as HH_mm_ss.pcm inside that
            // day's directory.
            if (saveAudioFile) {
                if (audioFileSaver != null && context != null) {
                    String audioDir = getAudioTraceDirPathByData(context);
                    String audioFileName = audioDir
                            + new SimpleDateFormat("HH_mm_ss", Locale.CHINESE).format(new Date()) + ".pcm";
                    audioFileSaver.init(audioFileName);
                }
            }
            // open and start also reset the packet index to 0 before any audio is sent.
            sendData("open", null);
            sendData("start", null);

            if (audioProcessor != null)
                audioProcessor.startNetVad(firstVadTimeout);

            ByteArrayOutputStream appendBuffer = new ByteArrayOutputStream();
            byte[] lastPacket;
            try {
                while (true) {
                    // Checked before blocking: once recording is off and nothing is queued or
                    // pending, take() would otherwise wait until an interrupt.
                    if (!recording && audioQueue.isEmpty() && appendBuffer.size() <= 0) {
                        break;
                    }

                    // Blocks until the recorder or stopRecognize queues a chunk; an interrupt
                    // throws into the catch below, which skips padding any partial frame.
                    byte[] plaintext = audioQueue.take();
                    // A packet equal to endFrame ends the loop here once recording is off; a
                    // pending partial frame is padded and sent below.
                    if (!recording && Arrays.equals(endFrame, plaintext)) {//结束帧
                        AsrUtils.logDebug(TAG, "record end frame.");
                        break;
                    }

                    if (saveAudioFile && audioFileSaver != null && plaintext != null) {
                        if (debugLog) Log.d(TAG, "start--saveFile");
                        audioFileSaver.save(plaintext);
                        if (debugLog) Log.d(TAG, "end--saveFile");
                    }
                    if (debugLog) Log.d(TAG, "SenderThread data size:" + (plaintext == null ? -1 : plaintext.length)
                            + ", before accSize:" + appendBuffer.size());

                    // Fast path: an exact 1280-byte chunk with nothing pending is encoded directly
                    // without passing through the buffer.
                    if (plaintext != null && plaintext.length == XTC_ASR_IME_RES_AUDIO_FRAME_SIZE
                            && appendBuffer.size() == 0) {
                        encodeAndSend(AsrServiceImpl.this, plaintext);
                    } else if (plaintext != null) {
                        appendBuffer.write(plaintext, 0, plaintext.length);
                    }
                    //第一步：累积音频流，凑成一帧
                    while (appendBuffer.size() >= XTC_ASR_IME_RES_AUDIO_FRAME_SIZE) {
                        byte[] newPacket = Arrays.copyOf(appendBuffer.toByteArray(), XTC_ASR_IME_RES_AUDIO_FRAME_SIZE);
                        encodeAndSend(AsrServiceImpl.this, newPacket);

                        byte[] leftAppendBuffer = Arrays.copyOfRange(appendBuffer.toByteArray(), XTC_ASR_IME_RES_AUDIO_FRAME_SIZE, appendBuffer.size());
                        appendBuffer.reset();
                        appendBuffer.write(leftAppendBuffer, 0, leftAppendBuffer.length);
                    }
                    // After a stop, the loop leaves as soon as the queue is drained, even with a
                    // partial frame still pending.
                    if (!recording && audioQueue.isEmpty()) {
                        break;
                    }
                }
                if (debugLog) Log.d(TAG, "SenderThread lastPacket size:" + appendBuffer.size());

                //第二步：不足一帧是部分补充0
                if (appendBuffer.size() > 0) {
                    lastPacket = new byte[XTC_ASR_IME_RES_AUDIO_FRAME_SIZE];
                    System.arraycopy(appendBuffer.toByteArray(), 0, lastPacket, 0, appendBuffer.size());
                    Arrays.fill(lastPacket, appendBuffer.size(), lastPacket.length, (byte) 0);
                    encodeAndSend(AsrServiceImpl.this, lastPacket);
                    appendBuffer.reset();
                }
            } catch (Exception e) {
                AsrUtils.logWarning(TAG, "发送线程中断");
            } finally {
                AsrUtils.logDebug(TAG, "发送线程 ---finally-- id:" + getId());
                if (audioProcessor != null)
                    audioProcessor.stopNetVad();

                if (saveAudioFile && audioFileSaver != null) {
                    audioFileSaver.close();
                }
                // end and close also reset the index to 0; if the socket has disconnected they are
                // only logged.
                sendData("end", null);
                sendData("close", null);
            }
        }
    }

    /**
     * Producer side: it opens the microphone under the service monitor, then reads up to 1280
     * bytes at a time and queues a fresh copy of each read while recording is true.
     */
    public final class RecordThread extends Thread {
        @Override
        public final void run() {
            super.run();
            // Ends as 0 when ready, 2020 without RECORD_AUDIO permission or 2021 when AudioRecord
            // fails to initialize; every branch of the block below sets it, so -1 never remains.
            int errorCode = -1;
            synchronized (AsrServiceImpl.this) {
                AsrUtils.logDebug(TAG, "initAudioRecord");
                if (context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    errorCode = 2020;
                    AsrUtils.logError(TAG, "initAudioRecord fail. no Perm");
                } else {
                    // A recorder still in STATE_INITIALIZED is reused; the finally block below
                    // releases it after each session, which leaves it uninitialized, so the next
                    // session builds a new one.
                    if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        int bufferSize = AudioRecord.getMinBufferSize(XTC_ASR_IME_PARA_AUDIO_SAMPLERATE,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);

                        // Buffer of four times the platform minimum for 16 kHz mono 16-bit input.
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                XTC_ASR_IME_PARA_AUDIO_SAMPLERATE,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize * 4);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            errorCode = 2021;
                            AsrUtils.logError(TAG, "initAudioRecord init fail");
                        } else {
                            errorCode = 0;
                            AsrUtils.logDebug(TAG, "initAudioRecord init 2 bufferSize:" +
                                    bufferSize);
                        }
                    } else {
                        errorCode = 0;
                        AsrUtils.logDebug(TAG, "initAudioRecord init 1");
                    }
                }
            }
            // Both failure branches report 2021 to the listener; 2020 appears only in the warning
            // log.
            if (audioRecord != null) {
                if (errorCode == 0) {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    } catch (Exception ex) {
                    }
                    // UI_MSG_START is posted only after startRecording, so onRecordStart follows
                    // the actual start.
                    audioRecord.startRecording();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_MSG_START);
                    }
                    // Chunks or an end frame still queued from before are discarded before the
                    // first read.
                    audioQueue.clear();
                    byte[] audioBuffer = new byte[XTC_ASR_IME_RES_AUDIO_FRAME_SIZE];//PacketSize = 1280
                    int readLens;

                    AsrUtils.logDebug(TAG, "正在录音识别. isRecording:" + recording +
                            ", 录音线程:" + Thread.currentThread() + ", id:" + getId());
                    try {
                        while (recording) {
                            if (debugLog) Log.d(TAG, "read size -- start");
                            readLens = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                            if (debugLog) Log.d(TAG, "read size:" + readLens);
                            if (readLens > 0) {
                                // Copied to the bytes actually read, so the reused read buffer is
                                // never shared with the queue.
                                byte[] audio = Arrays.copyOf(audioBuffer, readLens);
                                // When the 256-slot queue is full the chunk is dropped and event
                                // 2026 is posted; through UI_MSG_STOP it stops recognition and
                                // calls onStopEvent with time, queue size and sender state.
                                if (!audioQueue.offer(audio)) {
                                    AsrUtils.logError(TAG, "队列满, 产生背压情况. 当前容量情况:" +
                                            audioQueue.size() + ", 当前消费者线程状态:" + senderThread.getState());
                                    JSONObject extras = new JSONObject();
                                    extras.put("time", System.currentTimeMillis());
                                    extras.put("size", audioQueue.size());
                                    extras.put("thread", senderThread.getState());
                                    String extra = extras.toString();
                                    notifyEventByUiHandler(2026, "audio queue full.", extra);
                                }
                            } else if (readLens < 0) {
                                // An error code (e.g. the input device is lost) ends recording.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        AsrUtils.logWarning(TAG, "录音线程中断:" + e.getMessage());
                    } finally {
                        AsrUtils.logDebug(TAG, "录音线程 ---finally-- id:" + getId());
                        // Clearing recording here also lets the sender finish once the queue
                        // drains, for example after a read error ends the loop.
                        recording = false;
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(UI_MSG_END);
                        }
                        if (audioRecord != null) { // 加空指针保护
                            AsrUtils.logDebug(TAG, "audioRecord release.");
                            audioRecord.release();
                        }
                    }
                } else {
                    AsrUtils.logWarning(TAG, "audioRecord init fail. and state:" + errorCode);
                    // 资源释放
                    audioRecord.release();
                    notifyError(2021, context.getString(R.string.asr_fail_tip));
                }
            } else {
                notifyError(2021, context.getString(R.string.asr_fail_tip));
            }
        }

    }

    /**
     * The socket's callback into this service. onReceived (the asrResp handling) is given where
     * the service creates it; the other events go to the main thread through uiHandler.
     */
    public abstract static class ServiceCallback implements AsrWebSocket.AsrCallback {
        /**
         * The service whose handler and notify methods receive the socket's events.
         */
        public final AsrServiceImpl service;

        public ServiceCallback(AsrServiceImpl service) {
            this.service = service;
        }

        /**
         * The handshake is done: onInit on the main thread.
         */
        @Override
        public void onReady() {
            Handler handler = service.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(UI_MSG_INIT);
            } else {
                AsrUtils.logWarning(TAG, "onReady but mUIHandler is null");
            }
        }

        /**
         * Socket errors take the same path as local ones: stop, reset, then onError on the main
         * thread.
         */
        @Override
        public void onError(int code, String msg) {
            service.notifyError(code, msg);
        }

        /**
         * A warning that needs no stop: onEvent(code, {code, msg}).
         */
        @Override
        public void onWarning(int code, String msg) {
            Handler handler = service.uiHandler;
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("code", code);
                bundle.putString("msg", msg);
                Message message = handler.obtainMessage(UI_MSG_EVENT);
                message.arg1 = code;
                message.obj = bundle;
                handler.sendMessage(message);
            } else {
                AsrUtils.logWarning(TAG, "onWarning but mUIHandler is null ! code:" + code + ", msg:" + msg);
            }
        }

        /**
         * An error from the server: recognition stops and onStopEvent reports it.
         */
        @Override
        public void onServerError(int code, String msg) {
            service.notifyEventByUiHandler(code, msg, null);
        }
    }

    // UI Thread
    public final class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            AsrUtils.logTransDebug(TAG, "handleMessage what:" + msg.what);
            switch (msg.what) {
                case UI_MSG_ASR_RESULT:
                    Bundle data = (Bundle) msg.obj;
                    if (asrListener != null && data != null) {
                        String sId = data.getString("sessionId");
                        String appKey = data.getString("appKey");
                        String content = data.getString("content");
                        boolean isFinish = data.getBoolean("isFinish");
                        AsrInfo resultBean = new AsrInfo(sId, appKey, content, isFinish);

                        asrListener.onAsrResult(resultBean);
                    }
                    break;
                case UI_MSG_ERROR:
                    // stop() joins the threads, then reset() nulls uiHandler and audioProcessor,
                    // so later posts are only logged until start or authAndConnect runs
                    // initComponents.
                    stop();
                    reset();
                    if (asrListener != null) {
                        asrListener.onError(msg.arg1, (String) msg.obj);
                    }
                    break;
                case UI_MSG_STOP:
                    // Unlike the error case there is no reset, so the handler and processor stay
                    // in place for the next start.
                    stop();
                    if (asrListener != null) {
                        asrListener.onStopEvent(msg.arg1, (Bundle) msg.obj);
                    }
                    break;
                case UI_MSG_EVENT:
                    if (asrListener != null) {
                        asrListener.onEvent(msg.arg1, (Bundle) msg.obj);
                    }
                    break;
                case UI_MSG_INIT:
                    if (asrListener != null) {
                        asrListener.onInit();
                    }

                    break;
                case UI_MSG_START:
                    if (asrListener != null) {
                        asrListener.onRecordStart();
                    }
                    break;
                case UI_MSG_END:
                    if (asrListener != null) {
                        asrListener.onRecordEnd();
                    }
                    break;
                case UI_MSG_AUDIO_PROCESS:
                    Bundle audioData = (Bundle) msg.obj;
                    if (asrListener != null && audioData != null) {
                        byte[] oriBuf = audioData.getByteArray("oriBuf");
                        // arg1 is the socket's packet index read when the frame was processed.
                        asrListener.onAudioProcess(oriBuf, msg.arg1);
                    }
                    break;
                case UI_MSG_AUDIO_VAD_TIMEOUT:
                    // No listener callback here; stopping lets the record thread's finally block
                    // post UI_MSG_END, which reaches onRecordEnd.
                    stopRecognize();
                    break;
            }

        }
    }

}
