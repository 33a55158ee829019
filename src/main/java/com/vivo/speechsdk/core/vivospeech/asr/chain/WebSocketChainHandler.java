/*
 * Connects the recognition chain to a socket client. Chain events open the connection, send audio
 * frames, signal end of audio and close the socket, and then pass on to the next context. Server
 * callbacks become Messages on the given Handler. Result timeouts are armed and cleared along the
 * way: the ASR timer is refreshed by partial results, the NLU timer starts after the final ASR
 * result, and the TTS timer starts after NLU and while TTS results are unfinished. Once the final
 * ASR result arrives, further audio is dropped, and a server close releases all state.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.os.Handler;
import android.os.Message;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizer;
import com.vivo.speechsdk.core.vivospeech.net.ISpeechWsListener;
import com.vivo.speechsdk.core.vivospeech.net.WsConstants;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class WebSocketChainHandler implements EventHandler {
    private static final String TAG = "WebSocketChainHandler";

    /**
     * Static, so event handling and release are serialized across every instance, not just this
     * one.
     */
    private static final Object LOCK = new Object();

    /**
     * Set by the final ASR result and never cleared here; afterwards audio frames are dropped and
     * the stop event arms no ASR timer.
     */
    private volatile boolean lastReceived = false;

    /**
     * Null after release, after which events are only passed along.
     */
    private AsrSocketClient client;

    private ConcurrentLinkedDeque<byte[]> pendingQueue;

    private int asrResultTimeout;

    private int ttsResultTimeout;

    private int nluResultTimeout;

    private int recognizeMode;

    private String appName;

    private String location;

    private Handler handler;

    /**
     * The listener field is initialized before this body runs, so the client gets the callbacks
     * below; the three timeouts are millisecond delays for the result-timeout messages.
     */
    public WebSocketChainHandler(long requestId, int recognizeMode, int vadFrontTime,
            int vadEndTime, int asrResultTimeout, int ttsResultTimeout,

            int nluResultTimeout, String host, boolean cn2Num, boolean punctuation, String appName,
            String location, String audioFormat, String businessInfo,
            boolean pinyinEnabled, Handler handler) {
        client = new AsrSocketClient(requestId, recognizeMode, vadFrontTime, vadEndTime, host,
                cn2Num, punctuation, audioFormat, businessInfo, pinyinEnabled, listener);
        pendingQueue = new ConcurrentLinkedDeque<>();
        this.asrResultTimeout = asrResultTimeout;
        this.ttsResultTimeout = ttsResultTimeout; // 收到NLU或者TTS识别中特征数据 没有数据 禁止超时
        this.nluResultTimeout = nluResultTimeout; // 收到ASR最终结果后等待NLU结果的超时
        this.recognizeMode = recognizeMode;
        this.appName = appName;
        this.location = location;
        this.handler = handler;
    }

    private ISpeechWsListener listener = new ISpeechWsListener() {
        @Override
        public void onHandshakeSuccess(WsResult result) {
            LogUtil.i(TAG, "onHandshakeSuccess");
            // Posts the handshake result as message 5.
            if (handler != null && result != null) {
                Message message = new Message();
                message.obj = result;
                message.what = 5;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onAsrResult(WsAsrResult result) {
            LogUtil.i(TAG, "onAsrResult result=" + (result == null ? "null" : result.toString()));
            if (handler != null && result != null) {
                LogUtil.i(TAG,
                        "接收到Asr data=" + (result.getData() == null ? "null" : result.getData()
                                .toString()));
                // Each partial result pushes the ASR deadline back, e.g. with asrResultTimeout
                // 3000 the timer fires 3000 ms after the latest partial.
                if (result.getData() != null && !result.getData().isLast()) {
                    handler.removeMessages(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT, asrResultTimeout);
                } else if (result.getData() != null && result.getData().isLast()) {
                    // The final result marks lastReceived and cancels the ASR timer so no ASR
                    // timeout follows a completed transcript.
                    lastReceived = true;
                    handler.removeMessages(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT);
                    // Only modes 2 and 3 expect data after the final ASR result, so message 18 is
                    // armed with nluResultTimeout. In other modes no timer remains.
                    if (WsConstants.REQUEST_CODE_ASR_NLU == recognizeMode || WsConstants.REQUEST_CODE_ASR_NLU_TTS == recognizeMode) {
                        // 会接受到后续信息
                        handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_NLU_RESULT_TIMEOUT, nluResultTimeout);
                    }
                }
                // The result is posted even when its data is null, in which case no timer changes.
                Message message = new Message();
                message.obj = result;
                message.what = VivoRecognizer.MSG_WS_ASR_RESULT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onNluResult(WsNluResult result) {
            if (handler != null && result != null) {
                Message message = new Message();
                message.obj = result;
                message.what = VivoRecognizer.MSG_WS_NLU_RESULT;
                handler.sendMessage(message);
                // The NLU timer is cancelled once an NLU result arrives, and only ASR_NLU_TTS mode
                // then arms the TTS timer.
                handler.removeMessages(VivoRecognizer.MSG_NLU_RESULT_TIMEOUT);
                if (WsConstants.REQUEST_CODE_ASR_NLU_TTS == recognizeMode) {
                    // 会接受到后续信息
                    handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_TTS_RESULT_TIMEOUT, ttsResultTimeout);
                }
            }
        }

        @Override
        public void onTtsResult(WsTtsResult result) {
            if (handler != null && result != null) {
                Message message = new Message();
                message.obj = result;
                message.what = VivoRecognizer.MSG_WS_TTS_RESULT;
                handler.sendMessage(message);
                // Each TTS result cancels the TTS timer and re-arms it only if more data is due,
                // so a finished result leaves no TTS timer running.
                handler.removeMessages(VivoRecognizer.MSG_TTS_RESULT_TIMEOUT);
                if (!result.isfinish()) {
                    handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_TTS_RESULT_TIMEOUT, ttsResultTimeout);
                }
            }
        }

        @Override
        public void onClosed() {
            // A server close clears all state and reports MSG_WS_CLOSED through release.
            release();
        }

        @Override
        public void onError(VivoNetException exception, ServerRemoteException error) {
            if (handler != null) {
                Message message = new Message();
                // The network exception wins when both are given; with neither, the error message
                // carries no object.
                if (exception != null) {
                    message.obj = exception;
                } else if (error != null) {
                    message.obj = error;
                }
                message.what = VivoRecognizer.MSG_ERROR_SPEECH;
                handler.sendMessage(message);
            }
        }
    };

    private void release() {
        // Holding the lock keeps release from interleaving with event handling; MSG_WS_CLOSED is
        // sent before handler is cleared, and afterwards every callback finds handler null and
        // posts nothing.
        synchronized (LOCK) {
            if (handler != null) {
                handler.obtainMessage(VivoRecognizer.MSG_WS_CLOSED).sendToTarget();
            }
            pendingQueue.clear();
            pendingQueue = null;
            handler = null;
            client = null;
        }
    }

    /**
     * Applies the same side effects as handle, in the same order, then forwards the event.
     */
    private void processEvent(HandlerContext handlerContext, String event, Object data) {
        synchronized (LOCK) {
            if ("event_recognize_start".equals(event)) {
                try {
                    if (client != null) {
                        client.connect();
                    }
                } catch (VivoNetException exception) {
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = exception;
                        message.what = VivoRecognizer.MSG_ERROR_SPEECH;
                        handler.sendMessage(message);
                    }
                }
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                if (lastReceived) {
                    LogUtil.d(TAG, "已经接收到ASR last，丢弃这一帧音频");
                    return;
                }
                if (data instanceof byte[] && client != null) {
                    client.sendAudio((byte[]) data);
                }
            } else if ("event_recognize_close".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_RECOGNIZE_CLOSE事件");
                if (client != null) {
                    client.close();
                }
            } else if ("event_asr_stop".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_ASR_STOP事件");
                if (client != null) {
                    client.finishAudio();
                }
                if (handler != null && !lastReceived) {
                    handler.removeMessages(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT, asrResultTimeout);
                }
            }
            handlerContext.sendEvent(event, data);
        }
    }

    @Override
    public void handle(HandlerContext handlerContext, String event, Object data) {
        synchronized (LOCK) {
            if ("event_recognize_start".equals(event)) {
                try {
                    if (client != null) {
                        client.connect();
                    }
                } catch (VivoNetException exception) {
                    // A failed connect is reported as MSG_ERROR_SPEECH, and the start event still
                    // passes on.
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = exception;
                        message.what = VivoRecognizer.MSG_ERROR_SPEECH;
                        handler.sendMessage(message);
                    }
                }
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                if (lastReceived) {
                    LogUtil.d(TAG, "已经接收到ASR last，丢弃这一帧音频");
                    // Returning inside the lock also keeps the dropped frame from the next
                    // context.
                    return;
                }
                if (data instanceof byte[] && client != null) {
                    // Non-byte[] data and events after release skip sending but are still
                    // forwarded.
                    client.sendAudio((byte[]) data);
                }
            } else if ("event_recognize_close".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_RECOGNIZE_CLOSE事件");
                // Closing leaves fields intact here; state is cleared only in release.
                if (client != null) {
                    client.close();
                }
            } else if ("event_asr_stop".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_ASR_STOP事件");
                // After telling the server audio has ended, the ASR timer is armed so a missing
                // final result is reported; if the final result already came, no timer is needed.
                if (client != null) {
                    client.finishAudio();
                }
                if (handler != null && !lastReceived) {
                    handler.removeMessages(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(VivoRecognizer.MSG_ASR_RESULT_TIMEOUT, asrResultTimeout);
                }
            }
            handlerContext.sendEvent(event, data);
        }
    }
}
