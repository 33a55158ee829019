/*
 * Computes a volume value from 16-bit little-endian PCM bytes through a native library named
 * volume, loaded once when the class initializes. A lazily created single instance offers init,
 * calculate and destroy. Each of these calls native code only if loading succeeded, and otherwise
 * returns false, returns 0 or does nothing.
 */
package com.vivo.speechsdk.volume;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Volume算法.
 *
 */
public class VolumeCalculater {

    private static final int DEF_INTERVAL = 40;

    private static VolumeCalculater sInstance = null;

    private static boolean sVolumeLoaded = false;

    private VolumeCalculater() {

    }

    static {
        // Catching the link error lets the class load without the library; the flag then keeps
        // every public method away from the unbound native methods.
        try {
            System.loadLibrary("volume");
            sVolumeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            sVolumeLoaded = false;
        }
    }

    public static VolumeCalculater getInstance() {
        if (sInstance == null) {
            synchronized (VolumeCalculater.class) {
                if (sInstance == null) {
                    sInstance = new VolumeCalculater();
                }
            }
        }
        return sInstance;
    }

    public boolean init() {
        if (sVolumeLoaded) {
            return init(DEF_INTERVAL);
        }
        return false;
    }

    public int calculate(byte[] data) {
        if (sVolumeLoaded) {
            return calculate(bytesToShort(data));
        }
        return 0;
    }

    public void destroy() {
        if (sVolumeLoaded) {
            release();
        }
    }

    private short[] bytesToShort(byte[] byData) {
        if (byData == null) {
            return null;
        }
        // Two bytes make one sample, low byte first: {0x10, 0x02} becomes 0x0210, that is 528. An
        // odd trailing byte is dropped.
        short[] shorts = new short[byData.length / 2];
        ByteBuffer bb = ByteBuffer.wrap(byData);
        bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;

    }

    private static native boolean init(int interval);

    private static native int calculate(short[] shorts);

    private static native void release();


}
