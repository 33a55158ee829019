/*
 * Package-private helper for closing several streams at once.
 */
package app.storage;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for FileUtil.
 */
final class IoUtil {
    private IoUtil() {
    }

    /** Closes each non-null argument, ignoring failures. */
    static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                // Only IOException is swallowed; a runtime exception escapes and leaves the
                // remaining arguments unclosed.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
