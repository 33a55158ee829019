/*
 * Static front for error logging: each call goes through the logger field at Error level, with the
 * tag, message and throwable.
 */
package app.util;

public final class AppLog {

    /**
     * This field is public and mutable, so the sink can be swapped. Each logError call uses
     * whatever logger is current.
     */
    public static Logger logger = new Logger();

    public static void logError(String tag, String message, Throwable exception) {
        logger.log(Logger.Level.Error, tag, message, exception);
    }
}
