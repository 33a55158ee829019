/*
 * Drives one ASR request over a WebSocketCall. connect must come first, because each send is
 * dropped while call is null. After that come sendStart, audio via sendByteData, sendEnd and
 * finally destroy. Incoming text is parsed into WsResult or WsAsrResult and forwarded to the
 * IWsListener. Server errors, a close before the final result and transport failures become
 * onError calls. The finished flag, set by a final asr result or a server error, suppresses the
 * close and failure errors and is passed to call.destroy.
 */
package com.vivo.speechsdk.core.vivospeech.asr.b;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * asr websocket协议收发：connect、sendStart、sendByteData、sendEnd、destroy
 */
public final class WsSocket {

    private static final String TAG = "AsrWebSocketProtocolParserV2";

    private final String url;
    private final long id;
    /**
     * Set from callback threads on is_last or a nonzero server error; read by onClosing, onFailure
     * and destroy.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);
    private volatile IWsListener listener;
    private WebSocketCall call;
    /**
     * Counts sendByteData calls, including the end marker; it is used only for logging.
     */
    private int sentCount = 0;

    public WsSocket(long id, String url, IWsListener listener) {
        this.id = id;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Text is silently dropped before connect or after destroy.
     */
    private synchronized void sendText(String text) {
        WebSocketCall call = this.call;
        if (call != null) {
            call.sendText(text);
        }
    }

    /**
     * Creates and starts the call. The anonymous subclass overrides getConnection so the pool
     * creates an AsrWebSocketConnection, which flags itself idle on is_last or on a server error.
     */
    public synchronized void connect() {
        LogUtil.d(TAG, "start new WebSocketCall");
        call = new WebSocketCall(id, url, new IWebSocketListener() {
            @Override
            public void onOpen() {
                LogUtil.i(TAG, "onOpen");
                notifyOpen();
            }

            @Override
            public void onMessage(byte[] bytes) {

            }

            @Override
            public void onMessage(String text) {
                LogUtil.d(TAG, "ws onMessage: " + text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    String action = jsonObject.optString("action");
                    String type = jsonObject.optString("type");
                    int code = jsonObject.optInt("code");
                    String desc = jsonObject.optString("desc");
                    String sid = jsonObject.optString("sid");
                    String data = jsonObject.optString("data");
                    boolean isFinish = jsonObject.optBoolean("is_finish");
                    int vadCode = jsonObject.optInt("vad_code");
                    if ("started".equals(action)) {
                        WsResult wsResult = new WsResult(action, code, type, desc, sid, isFinish, vadCode);
                        dispatchMessage(wsResult);
                    } else if ("result".equals(action)) {
                        JSONObject dataJson = null;
                        if (TextUtils.isEmpty(data)) {
                            LogUtil.e(TAG, "onMessage json data null");
                        } else {
                            dataJson = new JSONObject(data);
                        }
                        // type comes from optString and is never null, so the string switch cannot
                        // throw; types other than "asr" are ignored.
                        switch (type) {
                            case "asr":
                                if (dataJson != null) {
                                    String asrText = dataJson.optString("text");
                                    int asrResultId = dataJson.optInt("result_id");
                                    int asrReformation = dataJson.optInt("reformation");
                                    String asrBusinessInfo = dataJson.optString("business_info");
                                    boolean isLast = dataJson.optBoolean("is_last");
                                    String asrPingYin = dataJson.optString("pinyin");

                                    WsAsrResult.AsrData asrData = new WsAsrResult.AsrData(asrText,
                                            asrResultId, asrReformation,
                                            asrBusinessInfo, isLast, asrPingYin);
                                    WsAsrResult wsResult =
                                            new WsAsrResult(action, code, type, desc, sid, isFinish,
                                                    vadCode, asrData);
                                    dispatchMessage(wsResult);
                                    // The flag is set after dispatching, so the listener receives
                                    // the final result before onClosing and onFailure stop
                                    // reporting errors.
                                    if (isLast) { //已经检测到is_last = true
                                        finished.set(true);
                                    }
                                }
                                break;
                        }
                    } else if ("error".equals(action)) { //服务器返回错误
                        if (0 != code) {
                            finished.set(true);
                            ServerRemoteException serverRemoteException =
                                    new ServerRemoteException(code, "服务器返回错误 code=" + code + "  desc=" + desc);
                            // Only the remote exception is set; the network exception stays null,
                            // so listeners can tell server errors from transport errors.
                            dispatchError(null, serverRemoteException);
                            LogUtil.i(TAG, "server error msg = " + jsonObject.toString());
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "onMessage", e);
                }
            }

            @Override
            public void onClosed(int code, String reason) {
                LogUtil.i(TAG, "onClose code =" + code + " reason=" + reason);
                notifyClosed();
            }

            @Override
            public void onClosing(int code, String reason) {
                LogUtil.w(TAG, "onClosing  code =" + code + "reason =" + reason);
                // A close that starts before the final result or a server error is reported as
                // network error 15103.
                if (!finished.get()) { //关闭时没有收到云端的结束结果 让socket走失败
                    dispatchError(new VivoNetException(15103,
                            "webSocket OnClosing，webSocket code=" + code + " reason =" + reason), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int httpResponseStatusCode, String responseMsg) {
                // The check order matters because UnknownHostException, ProtocolException,
                // SSLException and SocketTimeoutException are all IOExceptions. The specific cases
                // must come before the general IOException case (15109). A null or non-IO
                // throwable keeps 15102. Example: an UnknownHostException caused by a
                // TimeoutException gives 15105, and one with any other cause gives 15106.
                if (!finished.get()) {
                    int errCode = 15102;
                    if (null != t) {
                        if (t instanceof UnknownHostException) {
                            if (t.getCause() instanceof TimeoutException) {
                                errCode = 15105;
                            } else {
                                errCode = 15106;
                            }
                        } else if (t instanceof ProtocolException) {
                            errCode = 15107;
                        } else if (t instanceof SSLException) {
                            errCode = 15108;
                        } else if (t instanceof SocketTimeoutException) {
                            errCode = 15110;
                        } else if (t instanceof IOException) {
                            errCode = 15109;
                        }
                    }

                    StringBuilder buffer = new StringBuilder();
                    buffer.append("websocket onFailed ");
                    if (null != t) {
                        buffer.append(" throwable ");
                        String msg = t.getMessage();
                        // Falls back to toString when the throwable's message is empty, so the
                        // error text always names something.
                        buffer.append((TextUtils.isEmpty(msg) ? t.toString() : msg));
                        LogUtil.e(TAG, Arrays.toString(t.getStackTrace()));
                    }
                    buffer.append(" respCode ").append(httpResponseStatusCode).append(" responseMsg ").
                            append(responseMsg);
                    dispatchError(new VivoNetException(errCode, buffer.toString()), null);
                }
            }
        }) {
            @Override
            public WebSocketConnection getConnection(String connectUrl) {
                return new AsrWebSocketConnection(connectUrl);
            }
        };
        call.start();
    }

    public synchronized void sendStart(long requestId, String businessInfo, int vadFrontTime, int vadEndTime,
                                       String audioFormat, boolean cn2Num, boolean punctuation, boolean pinyinEnabled) {
        LogUtil.i(TAG, "sendStartProtocol");
        // The start text is built by WsUrlSuffix from these options and sent as a text frame; it
        // is dropped if there is no call.
        String start = WsUrlSuffix.buildStartProtocol(requestId, businessInfo, vadFrontTime, vadEndTime, audioFormat,
                cn2Num, punctuation, pinyinEnabled);
        sendText(start);
    }

    /**
     * Clears the listener first, so callbacks raised during teardown are not forwarded. It passes
     * whether the final result arrived to call.destroy, then nulls call so later sends are
     * dropped.
     */
    public synchronized void destroy() {
        LogUtil.i(TAG, "destroy has byteData cnt =" + sentCount);
        listener = null;
        WebSocketCall call = this.call;
        if (call != null) {
            call.destroy(finished.get());
            this.call = null;
        }
    }

    public synchronized void sendByteData(byte[] byteData) {
        if (call != null) {
            if (sentCount == 0) {
                LogUtil.i(TAG, "send first audio data");
            }
            sentCount++;
            call.sendByteData(byteData);
        }
    }

    public synchronized void sendEnd() {
        LogUtil.i(TAG, "sendEndProtocol");
        // The end marker is sent as a binary frame holding these characters' bytes, and it is
        // counted in sentCount like audio.
        String end = "--end--";
        sendByteData(end.getBytes());
    }

    public void notifyClosed() {
        // Notifications are dropped once destroy has cleared the listener. Open and close are
        // reported without this socket's lock: their listeners take the client's and the chain's
        // locks, which are held while those call into this socket, so holding it could deadlock.
        IWsListener listener = this.listener;
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void notifyOpen() {
        IWsListener listener = this.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    /**
     * Unlike notifyOpen and notifyClosed, this holds the socket's lock while calling the listener.
     */
    public synchronized void dispatchMessage(AbsWsMsgResult msgResult) {
        IWsListener listener = this.listener;
        if (listener != null) {
            listener.onMessage(msgResult);
        }
    }

    /**
     * Every call in this class passes exactly one non-null exception: network for closing or
     * failure, remote for server errors.
     */
    public synchronized void dispatchError(VivoNetException networkException,
                                           ServerRemoteException remoteException) {
        IWsListener listener = this.listener;
        if (listener != null) {
            listener.onError(networkException, remoteException);
        }

    }
}
