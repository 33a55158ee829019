package app.util;

import logging.DefaultLogger;

public final class Log2 {

    /**
     * This field is public and mutable, so the sink can be swapped. Each logError call uses
     * whatever logger is current.
     */
    public static Logger logger = DefaultLogger.Instance;

    public static void logError(String tag, String message, Throwable exception) {
        logger.log(Logger.Level.Error, tag, message, exception);
    }
}
