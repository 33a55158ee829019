package reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines terminated by '\n' or "\r\n" from a stream.
 */
public final class LineReader implements Closeable {

    public final InputStream stream;
    public final Charset charset;

    // [buf] holds the bytes read from [stream]; it is null once closed.
    // [end] is the number of bytes in [buf].
    // [pos] is the current position in [buf].

    public byte[] buf;
    public int pos;
    public int end;

    /**
     * Only US-ASCII is accepted, so the charset name cannot fail to decode later.
     */
    public LineReader(FileInputStream in, Charset charset) {
        if (null == charset) {
            throw new NullPointerException();
        }
        if (!charset.equals(java.nio.charset.StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.stream = in;
        this.charset = charset;
        this.buf = new byte[8192];
    }

    /**
     * Closes this reader. This implementation closes the underlying stream.
     */
    @Override
    public final void close() throws IOException {
        // close and readLine lock the same stream, so closing waits for a read in progress.
        synchronized (stream) {
            if (buf != null) {
                buf = null;
                stream.close();
            }
        }
    }

    /**
     * The first call fills the buffer because pos and end both start at 0. A last line that has no
     * '\n' is never returned, and EOFException is thrown instead.
     */
    public final String readLine() throws IOException {
        synchronized (stream) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            if (pos >= end) {
                // Just fill the buffer.
                int capacity = buf.length;
                int bytesRead = stream.read(buf, 0 /* byteOffset */, capacity);
                // This is one of the rare cases where we treat EOF as an exception.
                if (bytesRead == -1) {
                    throw new EOFException();
                }
                pos = 0;
                end = bytesRead;
            }

            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // The i > pos check keeps a '\r' that belongs to the previous line from being
                    // stripped.
                    int lineEnd = (i > pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those
            // already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                // buf and count here are the output stream's own fields, not the reader's buffer.
                @Override
                public String toString() {
                    // This drops a '\r' that ended one buffer fill when its '\n' began the next
                    // one.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unfilled because we want to force an EOF on a previous EOF.
                end = -1;
                // If this read throws, end stays -1, so the next call refills the buffer instead
                // of copying the same bytes again.
                int bytesRead = stream.read(buf, 0 /* byteOffset */, buf.length);
                // This is one of the rare cases where we treat EOF as an exception.
                if (bytesRead == -1) {
                    throw new EOFException();
                }
                pos = 0;
                end = bytesRead;

                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // When '\n' is the first byte of the new fill, there is nothing more to
                        // append.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
