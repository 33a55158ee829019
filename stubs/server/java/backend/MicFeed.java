package backend;

import android.media.AudioRecord;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the watch's microphone under Robolectric: a source for ShadowAudioRecord that plays a
 * sound file (WAV, 16-bit PCM; other rates and stereo are resampled to 16 kHz mono) into every
 * AudioRecord the app makes, from its start, and then silence, as a microphone in a quiet room would.
 * Reads are paced by the app's clock (SystemClock.uptimeMillis, Robolectric's): a read of n bytes
 * blocks until n/32000 s more has passed on it since the first read, so the record thread gets audio at
 * the rate a microphone gives it, in step with the app's own timers. The clock moves only when the test
 * or the start moves it (e.g. ShadowLooper.idleFor along with the real time). An interrupted read
 * returns 0.
 */
public final class MicFeed implements ShadowAudioRecord.AudioRecordSourceProvider {
    private static final int RATE = 16000;

    private final byte[] pcm;
    private AudioRecord record;
    private Source source;

    private MicFeed(byte[] pcm) {
        this.pcm = pcm;
    }

    /** Feeds the WAV file to every AudioRecord made from now on. */
    public static void install(File wav) throws IOException {
        try (InputStream in = new FileInputStream(wav)) {
            install(in);
        }
    }

    public static void install(InputStream wav) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = wav.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        ShadowAudioRecord.setSourceProvider(new MicFeed(toPcm16kMono(out.toByteArray())));
    }

    /** Silence only. */
    public static void installSilence() {
        ShadowAudioRecord.setSourceProvider(new MicFeed(new byte[0]));
    }

    /**
     * The AudioRecord's sample rate, channel mask and encoding are never looked at: every record
     * gets the same 16 kHz mono 16-bit little-endian samples, whereas Android's AudioRecord
     * delivers data in the format it was built with.
     */
    @Override
    public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
        if (audioRecord != record) {
            record = audioRecord;
            source = new Source();
        }
        return source;
    }

    private final class Source implements ShadowAudioRecord.AudioRecordSource {
        private long start = -1;
        private long position;

        /**
         * isBlocking is ignored: the read always waits in pace until all its audio is due, unlike
         * Android's AudioRecord, whose non-blocking read returns at once with only what has
         * already been captured.
         */
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            int size = sizeInBytes & ~1;
            if (!pace(size)) {
                return 0;
            }
            for (int i = 0; i < size; i++, position++) {
                audioData[offsetInBytes + i] = position < pcm.length ? pcm[(int) position] : 0;
            }
            return size;
        }

        /**
         * Here too isBlocking is ignored, so even a non-blocking read waits for the whole request.
         */
        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (!pace(sizeInShorts * 2)) {
                return 0;
            }
            for (int i = 0; i < sizeInShorts; i++, position += 2) {
                audioData[offsetInShorts + i] = position + 1 < pcm.length
                        ? (short) ((pcm[(int) position] & 0xff) | (pcm[(int) position + 1] << 8)) : 0;
            }
            return sizeInShorts;
        }

        /** Waits until the audio up to position + bytes has been "spoken"; false when interrupted. */
        private boolean pace(int bytes) {
            if (start < 0) {
                start = SystemClock.uptimeMillis();
            }
            long due = start + (position + bytes) * 1000L / (RATE * 2);
            try {
                while (SystemClock.uptimeMillis() < due) {
                    Thread.sleep(1);
                }
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The samples of a 16-bit PCM WAV file as 16 kHz mono little-endian bytes. */
    static byte[] toPcm16kMono(byte[] wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file");
        }
        int channels = 0;
        int rate = 0;
        for (int at = 12; at + 8 <= wav.length; ) {
            int id = b.getInt(at);
            int size = b.getInt(at + 4);
            if (id == 0x20746d66) { // "fmt "
                if (b.getShort(at + 8) != 1 || b.getShort(at + 22) != 16) {
                    throw new IOException("WAV must be 16-bit PCM");
                }
                channels = b.getShort(at + 10);
                rate = b.getInt(at + 12);
            } else if (id == 0x61746164 && rate > 0) { // "data"
                // a streamed WAV (e.g. espeak-ng --stdout) leaves the size unset: the rest of the file
                int avail = wav.length - at - 8;
                int frames = (size < 0 || size > avail ? avail : size) / (2 * channels);
                int outFrames = (int) ((long) frames * RATE / rate);
                ByteBuffer out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < outFrames; i++) {
                    int frame = (int) ((long) i * rate / RATE);
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += b.getShort(at + 8 + (frame * channels + c) * 2);
                    }
                    out.putShort((short) (sum / channels));
                }
                return out.array();
            }
            at += 8 + size + (size & 1);
        }
        throw new IOException("WAV without fmt/data");
    }
}
