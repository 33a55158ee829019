/*
 * Cuts the PCM stream into 1280-byte frames, encodes each frame with Opus and forwards the encoded
 * frame down the chain under the same event name. Bytes that do not fill a frame stay in a buffer
 * and are joined to the front of the next chunk. Other events pass through unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.audio.opus.Opus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @Description: PCM 数据 Opus 编码处理
 */
public final class OpusEncodeHandler implements EventHandler {

    private final Object lock = new Object();

    /**
     * Holds the partial frame carried over between calls; its position is the count of leftover
     * bytes, which is always below 1280 when a call ends.
     */
    private volatile ByteBuffer buffer;

    private final static String LOG_TAG = "OpusChainHandler";


    // 每帧编码的字节数
    private static final int FRAME_BYTES = 1280;


    /**
     * Example: with 300 leftover bytes and a 2000-byte chunk, the 2300 joined bytes yield one
     * 1280-byte frame, which is encoded and sent, and the last 1020 bytes are kept for the next
     * call.
     */
    private void encodeFrames(@NonNull HandlerContext ctx, String event, @Nullable byte[] src) {
        synchronized (lock) {
            if (src == null) {
                return;
            }
            if (buffer == null) {
                buffer = ByteBuffer.allocate(FRAME_BYTES);
            }
            int remainDataLength = buffer.position();
            int dataLength = src.length;
            int allEncodeDataLength = remainDataLength + dataLength;
            byte[] sourceData = new byte[allEncodeDataLength];
            LogUtil.i(LOG_TAG, "remainDataLength =" + remainDataLength + " dataLength =" + dataLength);
            if (remainDataLength != 0) {
                System.arraycopy(buffer.array(), 0, sourceData, 0, remainDataLength);
                buffer.clear();
            }
            System.arraycopy(src, 0, sourceData, remainDataLength, dataLength);
            int totalLength = allEncodeDataLength;
            int dataPos = 0;
            while (totalLength > 0) {
                if (totalLength >= FRAME_BYTES) {
                    buffer.put(sourceData, dataPos, FRAME_BYTES);
                    totalLength -= FRAME_BYTES;
                    dataPos += FRAME_BYTES;
                    // The backing array is full at this point, so toShorts turns all 1280 bytes
                    // into 640 little-endian 16-bit samples.
                    ctx.sendEvent(event, Opus.encode(toShorts(buffer.array())));
                    LogUtil.i(LOG_TAG, "totalLength =" + totalLength + " dataPos =" + dataPos + " position =" + buffer.position());
                    buffer.clear();
                } else {
                    // 不足一帧的数据留到下次拼接
                    buffer.put(sourceData, dataPos, totalLength);
                    totalLength = 0;
                }
            }
        }
    }

    private static short[] toShorts(@Nullable byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        // Integer division ignores a trailing odd byte.
        short[] vals = new short[buffer.length / 2];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(vals);
        return vals;
    }

    /**
     * 处理责任链事件，PCM 数据编码为 Opus 后向下传递，其余事件直接传递
     */
    @Override
    public final void handle(@NonNull HandlerContext ctx, @NonNull String event, Object param) {
        if ("event_recognize_process_pcm_data".equals(event)) {
            // A PCM event whose payload is not a byte array is dropped rather than forwarded.
            if (param instanceof byte[]) {
               encodeFrames(ctx, event, (byte[]) param);
            }
        } else {
            ctx.sendEvent(event, param);
        }
    }
}
