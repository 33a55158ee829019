/*
 * Runs voice-activity detection off the caller's thread. feed hands audio chunks to a worker
 * queue, and with the "opus" codec each chunk is decoded before it is queued. The worker runs on
 * the SDK thread pool once start submits it. It cuts the stream into 512-byte frames, checks each
 * with VadCheck and hands a copy of each frame to the listener. finish queues a poison marker that
 * also drops chunks not yet taken. The worker then reports onSpeechEnd and releases its queue,
 * buffer and listener, and any feed after that is ignored.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import android.os.SystemClock;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.audio.opus.Opus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

public final class VadProcessor {

    private static final String TAG = "VadProcess";
    /**
     * The worker compares this by identity (==), so only this exact array ends it; another array
     * with the same bytes would be treated as audio.
     */
    private static final byte[] POISON = "i am a poison".getBytes();
    private volatile VadWorker worker;

    public VadProcessor(VadListener listener, String audioCodec) {
        worker = new VadWorker(audioCodec);
        worker.listener = listener;
    }

    public static byte[] getPoison() {
        return POISON;
    }

    /**
     * Frames are processed only after the worker has been submitted here; until then fed chunks
     * simply wait in the queue.
     */
    public synchronized void start() {
        if (worker != null) {
            VivoAsrSpeechCore.getThreadPoolExecutor().execute(worker);
        }
    }

    /**
     * Null chunks are ignored. Opus decoding happens inside enqueue, so it runs on the caller's
     * thread while the caller holds this lock.
     */
    public synchronized void feed(byte[] data) {
        if (data != null && worker != null) {
            worker.enqueue(data);
        }
    }

    /**
     * The poison is routed through feed and enqueue, which clear the queue first, so audio fed but
     * not yet taken by the worker is discarded.
     */
    public synchronized void finish() {
        if (worker != null) {
            feed(POISON);
        }
    }

    public static final class VadWorker implements Runnable {

        /**
         * Bytes per VadCheck call: 512 bytes of little-endian PCM give 256 samples.
         */
        private static final int FRAME_SIZE = 512;
        private static final int FLAG_SILENCE = 0;
        private static final int FLAG_SPEECH = 1;
        private static final int WINDOW_SIZE = 3;
        private String codec;
        /**
         * Index of the last written slot in the three-flag ring; starting at -1 makes the first
         * valid flag land in slot 0.
         */
        private int ridx = -1;
        /**
         * Slots start as 0 (silence), so onSpeechStart needs three real speech frames before it
         * can fire.
         */
        private volatile int[] flags = new int[WINDOW_SIZE];
        public VadListener listener;
        private volatile LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        private volatile ByteBuffer buffer = ByteBuffer.allocate(FRAME_SIZE);
        public VadWorker(String codec) {
            this.codec = codec;
        }

        /**
         * Synchronized with enqueue, which drops what comes once the queue is gone.
         */
        private synchronized void release() {
            queue.clear();
            queue = null;
            buffer = null;
            listener = null;
        }

        /**
         * Records a valid flag in the three-slot ring and fires onSpeechStart each time all three
         * slots hold speech. Flags other than 0 or 1 are logged and left out of the ring. The
         * frame is still delivered as a copy either way.
         */
        private void dispatchFrame(int flag, byte[] data) {
            if (flag == FLAG_SILENCE || flag == FLAG_SPEECH) {
                ridx++;
                if (ridx >= WINDOW_SIZE) {
                    ridx = 0;
                }
                flags[ridx] = flag;
                if (flags[0] == FLAG_SPEECH && flags[1] == FLAG_SPEECH && flags[2] == FLAG_SPEECH) {
                    if (listener != null) {
                        listener.onSpeechStart();
                    }
                }
            } else {
                LogUtil.w(TAG, "VADCheck VSFPA FLAG NOT 0 OR 1, VADCheck==" + String.valueOf(flag));
            }
            if (listener != null) {
                byte[] clone = new byte[data.length];
                System.arraycopy(data, 0, clone, 0, data.length);
                listener.onAudioData(clone);
            }
        }

        private void setListener(VadListener l) {
            this.listener = l;
        }

        /**
         * Reads byte pairs as little-endian shorts; an odd trailing byte is dropped. For example,
         * 512 bytes give 256 shorts.
         */
        private static short[] toShorts(byte[] data) {
            if (data == null) {
                return null;
            }
            short[] ret = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(ret);
            return ret;
        }

        /**
         * Joins the bytes left over from the last call with the new chunk and emits every full
         * 512-byte frame. Example: 100 bytes left over plus a 1000-byte chunk gives 1100 bytes.
         * That yields two frames (1024 bytes), and the remaining 76 bytes stay in buffer for the
         * next call.
         */
        private void processData(byte[] data) {
            if (data != null) {
                int remain = buffer.position();
                int dataPos = 0;
                int dataLength = remain + data.length;
                byte[] dst = new byte[dataLength];
                LogUtil.i(TAG, "remainDataLength =" + remain + " dataLength =" + data.length);
                if (remain != 0) {
                    System.arraycopy(buffer.array(), 0, dst, dataPos, remain);
                    // Resets the position to 0 so the next frame is written from the start of the
                    // backing array.
                    buffer.clear();
                }
                System.arraycopy(data, 0, dst, dataPos + remain, data.length);
                while (dataLength > 0) {
                    if (dataLength >= FRAME_SIZE) {
                        buffer.put(dst, dataPos, FRAME_SIZE);
                        dataLength -= FRAME_SIZE;
                        dataPos += FRAME_SIZE;
                        // After a full put, the backing array holds exactly this frame, so the
                        // whole array is passed to the check.
                        int flag = VadCheck.check(toShorts(buffer.array())); //返回vad flag
                        byte[] frame = buffer.array();
                        if (flag == FLAG_SILENCE || flag == FLAG_SPEECH) {
                            // This is the same ring update and three-in-a-row rule as
                            // dispatchFrame; onSpeechStart repeats for every frame while the last
                            // three valid flags are speech.
                            ridx++;
                            if (ridx >= WINDOW_SIZE) {
                                ridx = 0;
                            }
                            flags[ridx] = flag;
                            if (flags[0] == FLAG_SPEECH && flags[1] == FLAG_SPEECH && flags[2] == FLAG_SPEECH) {
                                if (listener != null) {
                                    listener.onSpeechStart();
                                }
                            }
                        } else {
                            LogUtil.w(TAG, "VADCheck VSFPA FLAG NOT 0 OR 1, VADCheck==" + String.valueOf(flag));
                        }
                        if (listener != null) {
                            // The frame is copied because buffer's array is overwritten by the
                            // next frame.
                            byte[] clone = new byte[frame.length];
                            System.arraycopy(frame, 0, clone, 0, frame.length);
                            listener.onAudioData(clone);
                        }
                        buffer.clear();
                    } else {
                        // Fewer than 512 bytes are left, so they are kept. buffer's position
                        // records their count, which becomes remain on the next call.
                        buffer.put(dst, dataPos, dataLength);
                        LogUtil.i(TAG, "remain = " + dataLength + " dataPos =" + dataPos);
                        dataLength = 0;
                    }
                }
            }
        }

        /**
         * Synchronized with release: once the queue is nulled, data is dropped. The poison clears
         * the queue before it is added, so the worker stops after the chunk it is currently
         * processing.
         */
        public synchronized void enqueue(byte[] data) {
            if (data != null && queue != null) {
                if (data == VadProcessor.getPoison()) {
                    queue.clear();
                    queue.add(data);
                } else {
                    if ("opus".equals(codec)) {
                        long start = SystemClock.elapsedRealtime();
                        // The decoded PCM replaces the encoded chunk, so the worker only ever sees
                        // raw samples.
                        data = Opus.decode(data);
                        long end = SystemClock.elapsedRealtime();
                        LogUtil.v(TAG, "vad opus decode time =" + (end - start) + "length =" + data.length);
                    }
                    queue.add(data);
                }
            }
        }

        @Override
        public final void run() {
            try {
                LogUtil.i(TAG, "VadCheckThread线程开始");
                while (true) {
                    if (Thread.interrupted()) { //判断线程是否被中断
                        LogUtil.i(TAG, "VadCheckThread线程收到中断，返回");
                        break;
                    }
                    // Blocks until a chunk or the poison arrives.
                    byte[] data = queue.take();
                    if (data != null) {
                        if (data == VadProcessor.getPoison()) {
                            LogUtil.i(TAG, " VadCheckThread线程 get poison data");
                            break;
                        }
                        processData(data);
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "VadCheckThread线程 中断");
                // Restores the interrupt status that the InterruptedException cleared, so the pool
                // thread can still see it.
                Thread.currentThread().interrupt();
            } finally {
                // Read once into a local, because release below nulls the field.
                VadListener l = listener;
                if (l != null) {
                    l.onSpeechEnd();
                }
                release();
                LogUtil.i(TAG, "VadCheckThread线程关闭");
            }
        }
    }
}
