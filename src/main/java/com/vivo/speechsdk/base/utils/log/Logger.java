/*
 * Abstract base for the loggers LogUtil delegates to. Subclasses supply the five level methods and
 * destroy; the base only holds the log path and level fixed at construction.
 */
package com.vivo.speechsdk.base.utils.log;

import android.util.Log;

public abstract class Logger {

    /**
     * Same numbers as android.util.Log, so a level can be compared with either set of constants.
     */
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    private int logLevel;
    private String logPath;

    public Logger(String logPath, int logLevel) {
        this.logPath = logPath;
        this.logLevel = logLevel;
    }

    public abstract void d(String tag, String msg);

    public abstract void destroy();

    public abstract void e(String tag, String msg);

    public abstract void e(String tag, String msg, Throwable t);

    public int getLogLevel() {
        return logLevel;
    }

    public String getLogPath() {
        return logPath;
    }

    public abstract void i(String tag, String msg);

    public abstract void v(String tag, String msg);

    public abstract void w(String tag, String msg);
    
    public abstract void w(String tag, String msg, Throwable t);

}
