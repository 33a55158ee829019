/*
 * Streams one speech recognition session over a WebSocket and tracks its phase. connect opens the
 * socket in the handshake phase, and audio passed to sendAudio in that phase is queued. When the
 * socket opens, the start frame is sent and the queue is drained before live audio goes out.
 * finishAudio and close send the end frame, and server messages are routed to the listener by
 * action and result type. Handshake and first-result times, the session id and the last error are
 * kept in fields and uploaded as statistics on close.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.b.WsSocket;
import com.vivo.speechsdk.core.vivospeech.asr.b.WsUrlSuffix;
import com.vivo.speechsdk.core.vivospeech.net.ISpeechWsListener;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * @Description: 链接服务器Socket
 */
public final class AsrSocketClient {

    // 握手阶段
    public static final String PHASE_HAND_SHAKE = "phase_hand_shake";

    // 开始阶段
    public static final String PHASE_START = "phase_start";

    // 传输数据阶段
    public static final String PHASE_PCM_DATA = "phase_pcm_data";

    // 结束阶段
    public static final String PHASE_END = "phase_end";

    private final static String TAG = "AsrWebSocketClient";

    /**
     * Passed to the socket and to every start frame; it stays fixed for the life of the client.
     */
    private final long requestId;

    /**
     * Endpoint prefix for the URL; when null or empty, connect uses the default server address
     * instead.
     */
    private final String host;

    private final String businessInfo;

    /**
     * Receives results, errors and the close notice. close sets it to null, so any socket callback
     * that arrives afterwards is dropped.
     */
    @Nullable
    private ISpeechWsListener listener;

    /**
     * Only stores settings and creates the audio queue; no network work happens until connect.
     */
    public AsrSocketClient(long requestId, int recognizeMode, int vadFrontTime, int vadEndTime, String wsHost,
                           boolean cn2Num, boolean punctuation, String audioFormat, String businessInfo, boolean pinyinEnabled,
                           @Nullable ISpeechWsListener listener) {
        this.requestId = requestId;
        this.recognizeMode = recognizeMode;
        this.vadFrontTime = vadFrontTime;
        this.vadEndTime = vadEndTime;
        this.listener = listener;
        // 发起链接的地址
        host = wsHost;
        this.cn2Num = cn2Num;
        this.punctuation = punctuation;
        this.audioFormat = audioFormat;
        this.businessInfo = businessInfo;
        this.pinyinEnabled = pinyinEnabled;
        // 存储音频数据的队列
        pendingAudio = new ConcurrentLinkedDeque<>();
    }

    private final int recognizeMode;

    private final int vadFrontTime;

    private final int vadEndTime;

    private final boolean cn2Num;

    private final boolean punctuation;

    private final String audioFormat;

    private final boolean pinyinEnabled;

    /**
     * Created by connect and set to null by close. Every send reads it into a local variable and
     * skips the call when it is null.
     */
    private WsSocket wsClient;

    /**
     * Holds one of the four PHASE_ constants, or null before connect. While it is null, sendAudio
     * drops audio, and finishAudio and sendStartFrame do nothing.
     */
    public volatile String phase;

    /**
     * elapsedRealtime when the server's started message arrived; it stays 0 if that message never
     * comes.
     */
    public long handShakeTime;

    private long startTime;

    /**
     * elapsedRealtime of the first result message of any type; 0 means no result has been timed
     * yet.
     */
    public long firstResultTime;

    /**
     * Session id taken from the started message and sent with the start report and the statistics
     * report.
     */
    public String sid;

    /**
     * 0 for a local network error, 1 for a server error or a server-side close; uploaded together
     * with errorCode on close.
     */
    public int errorType;

    public int errorCode;

    /**
     * Audio received during the handshake, drained in arrival order once streaming starts; close
     * sets it to null.
     */
    @Nullable
    private ConcurrentLinkedDeque<byte[]> pendingAudio;

    /**
     * Null or empty values are ignored, so the phase only ever changes to a real constant.
     */
    private synchronized void setPhase(String phase) {
        if (!TextUtils.isEmpty(phase)) {
            this.phase = phase;
        }
    }

    private synchronized String getPhase() {
        return phase;
    }

    /**
     * 发送音频数据，握手阶段先缓存，开始后先发送缓存数据
     */
    public synchronized void sendAudio(@Nullable byte[] data) {
        // During the handshake no start frame has gone out yet, so the audio is queued instead of
        // sent.
        if (PHASE_HAND_SHAKE.equals(getPhase())) {
            LogUtil.d(TAG, "缓存音频队数据 data= "+ data);
            pendingAudio.add(data);
        } else if (PHASE_START.equals(getPhase()) || PHASE_PCM_DATA.equals(getPhase())){
            // Anything still queued is sent first, so audio reaches the server in the order it was
            // passed in.
            flushPendingAudio();
            WsSocket client = wsClient;
            if (client != null) {
                client.sendByteData(data);
            }
        } else {
            LogUtil.v(TAG, "PHASE_END 状态，不发送音频数据");
        }
    }

    /**
     * Polls until the queue is empty and sends each chunk if the socket still exists; a chunk is
     * removed even when there is no socket to send it to. Every caller holds the client's lock.
     */
    private void flushPendingAudio() {
        ConcurrentLinkedDeque<byte[]> pendingAudios = pendingAudio;
        if (pendingAudios.isEmpty()) {
            return;
        }
        LogUtil.d(TAG, "缓存音频队列大小 size=" + pendingAudios.size());
        while (true) {
            byte[] audioData = pendingAudios.poll();
            if (audioData == null) {
                break;
            }
            LogUtil.v(TAG, "送缓存队列数据 data=" + audioData);
            WsSocket client = wsClient;
            if (client != null) {
                client.sendByteData(audioData);
            }
        }
    }

    /**
     * Called from the socket's onOpen. In the handshake phase it sends the start frame, moves to
     * the data phase and drains the queue. If finishAudio already ran during the handshake, it
     * sends the start frame, the queued audio and the end frame in one go. In any other phase it
     * does nothing.
     */
    public synchronized void sendStartFrame() {

        // 发送开始帧
        if (PHASE_HAND_SHAKE.equals(getPhase())) {
            setPhase(PHASE_START);
            WsSocket client = wsClient;
            if (client != null) {
                client.sendStart(requestId, businessInfo, vadFrontTime, vadEndTime, audioFormat, cn2Num, punctuation, pinyinEnabled);
            }
            // The phase is set before the drain, so once this method returns, sendAudio sends
            // audio straight away instead of queueing it.
            setPhase(PHASE_PCM_DATA);
            flushPendingAudio();
        } else if (PHASE_END.equals(getPhase())) {
            // 握手期间已请求结束, 这里补发开始帧、缓存数据和结束帧
            WsSocket client = wsClient;
            if (client != null) {
                client.sendStart(requestId, businessInfo, vadFrontTime, vadEndTime, audioFormat, cn2Num, punctuation, pinyinEnabled);
                flushPendingAudio();
                client.sendEnd();
            }
        }
    }

    /**
     * Uploads a connect event to the data tracker; each of the three reports sets type to 1.
     */
    private static void reportConnect() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        DataTracker.getInstance().upload("S33|10030", map);
    }

    private void reportStart() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("sid", sid);
        DataTracker.getInstance().upload("S33|10015", map);
    }

    /**
     * Negative durations are clamped to 0. If no started message came, handShakeTime is 0, and 0
     * minus startTime is negative. Example: startTime 1000 and handShakeTime 1250 give 250.
     */
    private void reportStats(long handShakeDuration, long firstResultDuration, int errorType, int errorCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("businessName", VivoAsrSpeechCore.getAppId());
        map.put("sid", sid);
        map.put("handShakeDuration", String.valueOf(handShakeDuration < 0 ? 0 : handShakeDuration));
        map.put("fitstResultDuration", String.valueOf(firstResultDuration < 0 ? 0 : firstResultDuration));
        map.put("errorType", String.valueOf(errorType));
        map.put("errorCode", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10031", map);
    }

    /**
     * While streaming, it sends the end frame and moves to END. During the handshake it only moves
     * to END, and sendStartFrame later completes the session with the start frame, the queued
     * audio and the end frame. In END, or before connect, it does nothing.
     */
    public synchronized void finishAudio() {
        if (PHASE_START.equals(phase) || PHASE_PCM_DATA.equals(phase)) {
            WsSocket client = wsClient;
            if (client != null) {
                client.sendEnd();
            }
            setPhase(PHASE_END);
        } else if (PHASE_HAND_SHAKE.equals(phase)) {
            setPhase(PHASE_END);
        }
    }

    /**
     * 完全关闭WS连接
     */
    public synchronized void close() {
        // An end frame is sent only if streaming had begun; the socket is then destroyed either
        // way.
        WsSocket client = wsClient;
        if (client != null) {
            if (PHASE_START.equals(phase) || PHASE_PCM_DATA.equals(phase)) {
                client.sendEnd();
                setPhase(PHASE_END);
            }
            client.destroy();
            wsClient = null;
        }
        // After close the phase is the end phase, so later audio is dropped, and the queue is
        // null, so this object must not be reused.
        setPhase(PHASE_END);
        if (pendingAudio != null) {
            pendingAudio.clear();
            pendingAudio = null;
        }
        // The listener is notified here and then cleared. When the socket's own onClosed callback
        // runs afterwards, it finds the listener null and does not notify a second time.
        ISpeechWsListener callback = listener;
        if (callback != null) {
            callback.onClosed();
            listener = null;
        }
        // Both durations are measured from startTime; reportStats clamps them when the events
        // never happened.
        reportStats(handShakeTime - startTime, firstResultTime - startTime, errorType, errorCode);
    }

    /**
     *  链接WebSocket
     * @throws VivoNetException 握手失败时抛出
     */
    public synchronized void connect() throws VivoNetException {
        // Builds the URL as the host followed by WsUrlSuffix.build(). It then creates the socket
        // with callbacks that drive the session, enters the handshake phase and starts connecting.
        // Any exception in these steps, including a VivoNetException, is rethrown as a
        // VivoNetException with code 30501 and the cause's message.
        try {
            StringBuilder url = new StringBuilder();
            String urlSuffix =  "";
            urlSuffix += WsUrlSuffix.build();
            // An empty host falls back to the default endpoint on the configured speech server.
            String webSocketHost = TextUtils.isEmpty(host) ? OkHttpWsUtils.getWsServerUrl("asr/v2") : host;
            url.append(webSocketHost).append(urlSuffix);
            LogUtil.i(TAG, "webSocket Host =" + webSocketHost);
            wsClient = new WsSocket(requestId, url.toString(), new IWsListener() {
                @Override
                public void onOpen() {
                    LogUtil.v(TAG, "WsClient onOpen");
                    // 发送开始帧
                    sendStartFrame();
                }

                @Override
                public void onMessage(AbsWsMsgResult msgResult) {
                    // Each message is cast to WsResult and routed by its action: started completes
                    // the handshake, and result carries recognition, speech or understanding
                    // output.
                    if (msgResult != null) {
                        WsResult wsResult = (WsResult) msgResult;
                        if ("started".equals(wsResult.getAction())) {
                            ISpeechWsListener callback = listener;
                            if (callback != null) {
                                callback.onHandshakeSuccess(wsResult);
                            }
                            // sid is set before reportStart, so the start report carries it.
                            sid = wsResult.getSid();
                            handShakeTime = SystemClock.elapsedRealtime();
                            reportStart();
                        } else if ("result".equals(wsResult.getAction())) {
                            if (msgResult instanceof WsAsrResult) {
                                ISpeechWsListener callback = listener;
                                if (callback != null) {
                                    callback.onAsrResult((WsAsrResult) msgResult);
                                }
                            } else if (msgResult instanceof WsTtsResult) {
                                ISpeechWsListener callback = listener;
                                if (callback != null) {
                                    callback.onTtsResult((WsTtsResult) msgResult);
                                }
                            } else if (msgResult instanceof WsNluResult) {
                                ISpeechWsListener callback = listener;
                                if (callback != null) {
                                    callback.onNluResult((WsNluResult) msgResult);
                                }
                            }
                            // Only the first result of any kind is timed; later results leave the
                            // value as it is.
                            if (firstResultTime == 0 ) {
                                firstResultTime = SystemClock.elapsedRealtime();
                            }
                        }
                    }

                }

                @Override
                public void onError(@Nullable VivoNetException error, @Nullable ServerRemoteException remoteError) {
                    ISpeechWsListener callback = listener;
                    if (callback != null) {
                        callback.onError(error, remoteError);
                    }
                    // A local error takes precedence: when both errors are given, errorType 0 and
                    // the local code are recorded.
                    if (error != null) {
                        errorType = 0;
                        errorCode = error.getCode();
                    } else if (remoteError != null) {
                        errorType = 1;
                        errorCode = remoteError.getCode();
                    }
                }

                @Override
                public void onClosing(int code, String reason) {
                    // 未到结束阶段就被关闭，视为服务端关闭连接
                    if (!PHASE_END.equals(phase)) {
                        // Error 15103 and errorType 1 are recorded only when a listener is still
                        // attached.
                        ISpeechWsListener callback = listener;
                        if (callback != null) {
                            callback.onError(new VivoNetException(15103, "webSocket正在关闭OnClosing，服务端关闭webSocket code=" + code + " reason =" + reason), null);
                            errorType = 1;
                            errorCode = 15103;
                        }
                    }
                }

                @Override
                public void onClosed() {
                    LogUtil.i(TAG, "WsClient onClosed");
                    ISpeechWsListener callback = listener;
                    if (callback != null) {
                        callback.onClosed();
                    }
                }
            });
            // The phase is set before connecting, so audio sent during the handshake is queued and
            // onOpen finds the handshake phase it expects.
            setPhase(PHASE_HAND_SHAKE);
            wsClient.connect();
            // startTime is taken after connect() returns and is the base for both reported
            // durations.
            startTime = SystemClock.elapsedRealtime();
            reportConnect();
        } catch (Exception e) {
            LogUtil.e(TAG, "webSocket handShake  error e==", e);
            throw new VivoNetException(30501, "webSocket handShake error detailMsg {" + e.getMessage() + "}");
        }
    }
}
