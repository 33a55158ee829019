/*
 * Gates audio on voice activity in an event chain. Incoming PCM frames go to a VadProcessor
 * instead of downstream, and the detector hands frames back through its listener. Until the
 * detector first reports speech, those frames are held in a bounded cache. After that the cache is
 * flushed and each frame is sent to the stored next context as a PCM event. Chain events set the
 * check mode and schedule messages 2 and 3 on the session's handler, and a stop or close turns the
 * handler into a pass-through.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.os.Message;
import android.os.SystemClock;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizer;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadCheck;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadListener;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadProcessor;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class VadChainHandler implements EventHandler {
    private static final String TAG = "VadChainHandler";

    public static final String MODE_VAD_BEGIN_CHECK = "mode_vad_begin_check";

    public static final String MODE_VAD_END_CHECK = "mode_vad_end_check";

    private static final String EVENT_PROCESS_VAD_AUDIO_DATA = "event_process_vad_audio_data";

    // 最多缓存数据
    private static final int MAX_CACHED_FRAMES = 14;

    /**
     * Cleared when speech end is reported; each use checks for null, so later feeds and finishes
     * are skipped.
     */
    public VadProcessor vadDetector;

    /**
     * Written by chain events and read in onSpeechStart, which restarts message 3 only while it
     * equals MODE_VAD_END_CHECK.
     */
    public volatile String vadMode;

    /**
     * Detector output is sent through this context; while it is null, onAudioData discards frames.
     */
    public volatile HandlerContext nextHandler;

    public volatile ConcurrentLinkedDeque<byte[]> cacheQueue;

    /**
     * Set at the first detected speech start and never reset here; it decides whether returned
     * frames are cached or forwarded.
     */
    public volatile boolean started = false;

    /**
     * Once set, processEvent forwards every event unchanged, raw PCM frames included.
     */
    private volatile boolean stopped = false;

    private final Object lock = new Object();

    public VivoRecognizer session;

    /**
     * Reduced by the VAD inner delay at recognize start before it becomes the message 3 delay,
     * e.g. 1000 ms with a 200 ms delay gives 800 ms.
     */
    public int vadEndTime;

    private int vadBeginTime;

    /**
     * The listener field is initialized before this body runs, so the detector receives a non-null
     * callback; the two times are millisecond delays for messages 2 and 3.
     */
    public VadChainHandler(int vadBeginTime, int vadEndTime, String engineName,
            VivoRecognizer session) {
        vadDetector = new VadProcessor(vadListener, engineName);
        this.vadBeginTime = vadBeginTime;
        this.vadEndTime = vadEndTime;
        this.session = session;
        cacheQueue = new ConcurrentLinkedDeque<>();
    }

    private VadListener vadListener = new VadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onAudioData(byte[] data) {
            // Frames arriving after onSpeechEnd find nextHandler null and are dropped.
            if (nextHandler != null) {
                LogUtil.i(TAG, "onVadData data =" + data);
                // The cache is flushed before the new frame so audio heard before speech was
                // confirmed reaches the next handler first and in order.
                if (started) {
                    flushCache();
                    processEvent(nextHandler, EVENT_PROCESS_VAD_AUDIO_DATA, data);
                } else {
                    LogUtil.v(TAG, "onVadData 缓存数据 data=" + data);
                    if (cacheQueue != null) {
                        // With 14 frames already cached the oldest is removed before adding, so
                        // the queue holds at most the latest 14.
                        if (cacheQueue.size() == MAX_CACHED_FRAMES) {
                            cacheQueue.removeFirst();
                        }
                        cacheQueue.add(data);
                    }
                }
            }
        }

        @Override
        public void onSpeechStart() {
            if (session != null) {
                LogUtil.v(TAG, "vad 算法连续3个1，onVadSpeech ， vadMode =" + vadMode);
                // Only the first speech start posts message 1 with the phase string and records
                // the start time.
                if (!started) {
                    LogUtil.i(TAG, "VAD算法前端检测生效");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "phase_recognize_asr_start";
                    session.getHandler().sendMessage(msg);
                    started = true;
                    session.vadSpeakStartTime = SystemClock.elapsedRealtime();
                }
                // Each speech start in end-check mode cancels and re-arms message 3, so it fires
                // only after vadEndTime ms pass with no new speech start.
                if (MODE_VAD_END_CHECK.equals(vadMode)) {
                    session.getHandler().removeMessages(3);
                    session.getHandler().sendEmptyMessageDelayed(3, vadEndTime);
                }
            }
        }

        @Override
        public void onSpeechEnd() {
            // Reports MSG_VAD_CLOSED, then drops the detector, session, next context and cache so
            // later frames and feeds are ignored.
            session.getHandler().obtainMessage(VivoRecognizer.MSG_VAD_CLOSED).sendToTarget();
            vadDetector = null;
            session = null;
            nextHandler = null;
            cacheQueue.clear();
            cacheQueue = null;
        }

        @Override
        public void onStop() {
        }
    };

    /**
     * Sends cached frames oldest first through processEvent, stopping if the next context is
     * cleared meanwhile.
     */
    private void flushCache() {
        if (cacheQueue != null && !cacheQueue.isEmpty()) {
            LogUtil.d(TAG, "缓存音频队列大小 size=" + cacheQueue.size());
            byte[] data;
            while ((data = cacheQueue.poll()) != null && nextHandler != null) {
                LogUtil.v(TAG, "送缓存队列数据 data=" + data);
                processEvent(nextHandler, EVENT_PROCESS_VAD_AUDIO_DATA, data);
            }
        }
    }

    private void release() {
        vadDetector = null;
        session = null;
        nextHandler = null;
        cacheQueue.clear();
        cacheQueue = null;
    }

    @Override
    public void handle(HandlerContext handlerContext, String event, Object eventData) {
        processEvent(handlerContext, event, eventData);
    }

    /**
     * Java locks are reentrant, so listener callbacks made on the same thread during feed can call
     * back into this method.
     */
    public void processEvent(HandlerContext handlerContext, String event, Object data) {
        synchronized (lock) {
            if (stopped) {
                handlerContext.sendEvent(event, data);
                return;
            }
            if ("event_recognize_start".equals(event)) {
                if (vadDetector != null) {
                    vadDetector.start();
                }
                int vadInnerDelay = VadCheck.getVadInnerDelay();
                // A negative inner delay counts as zero so vadEndTime is never increased.
                if (vadInnerDelay < 0) {
                    vadInnerDelay = 0;
                }
                vadEndTime -= vadInnerDelay;
                if (nextHandler == null) {
                    nextHandler = handlerContext;
                }
                LogUtil.i(TAG, "VadHandler recognize start" + " VadBeginTime =" + vadBeginTime
                        + " VadEndTime=" + vadEndTime + " vadInnerDelay= " + vadInnerDelay);
            } else if ("event_recognize_recorder_start".equals(event)) {
                vadMode = MODE_VAD_BEGIN_CHECK;
                if (session != null) {
                    LogUtil.i(TAG, "接收到录音开始的事件，开始VAD前端检测");
                    session.getHandler().sendEmptyMessageDelayed(2, vadBeginTime);
                }
            } else if ("event_recognize_start_speak".equals(event)) {
                LogUtil.i(TAG, "接收到开始说话的事情，，去除VAD前端检测，开启VAD后端检测和兜底");
                if (session != null) {
                    session.getHandler().removeMessages(2);
                    vadMode = MODE_VAD_END_CHECK;
                    session.getHandler().sendEmptyMessageDelayed(3, vadEndTime);
                }
            } else if ("event_recognize_process_pcm_data".equals(event)
                    && data instanceof byte[]) {
                // PCM frames go only to the detector and are not forwarded here; they reach the
                // chain later as detector output.
                if (vadDetector != null) {
                    vadDetector.feed((byte[]) data);
                }
                return;
            } else if ("event_recognize_ws_result_asr".equals(event)) {
                // 直接向下传递
            } else if ("event_asr_stop".equals(event) || "event_recognize_close"
                    .equals(event)) {
                // A close after a stop does not finish the detector again; both events still pass
                // downstream.
                if (!stopped) {
                    if (session != null) {
                        session.getHandler().removeMessages(2);
                        session.getHandler().removeMessages(3);
                    }
                    if (vadDetector != null) {
                        vadDetector.finish();
                    }
                    stopped = true;
                }
            } else if (EVENT_PROCESS_VAD_AUDIO_DATA.equals(event)) {
                // Detector output is relabelled as a PCM event, and the early return keeps the
                // internal event name from also being forwarded.
                handlerContext.sendEvent("event_recognize_process_pcm_data", data);
                return;
            }
            handlerContext.sendEvent(event, data);
        }
    }
}
