/*
 * Two small helpers that build strings by concatenation.
 */
package util;

/**
 * String joining for paths and log lines (one class; the tree also calls it as helpers.PathUtil,
 * paths.PathUtil and app.text.PathUtil).
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** sb + a + b, as a String. */
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** A new builder holding a + b, for more to be appended. */
    public static StringBuilder concat(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
