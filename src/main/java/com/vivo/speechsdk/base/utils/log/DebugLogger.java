/*
 * Fallback Logger that writes straight to Android logcat and never to a file. Its level is fixed
 * by the constructor, and it holds no resources, so destroy has nothing to release.
 */
package com.vivo.speechsdk.base.utils.log;

import android.util.Log;

/**
 * Logcat logger used until LogUtil.init installs the configured one; it prints DEBUG and above.
 */
public class DebugLogger extends Logger {

    public DebugLogger() {
        // No log path is passed because this logger has no file output.
        super(null, Logger.DEBUG);
    }

    @Override
    public void d(String tag, String msg) {
        if (getLogLevel() <= DEBUG) {
            // String.valueOf prints a null message as the text null instead of handing null on to
            // logcat.
            Log.d(tag, String.valueOf(msg));
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void e(String tag, String msg) {
        // Errors are not gated by the level, so they always reach logcat.
        Log.e(tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    @Override
    public void i(String tag, String msg) {
        if (getLogLevel() <= INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    @Override
    public void v(String tag, String msg) {
        if (getLogLevel() <= VERBOSE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (getLogLevel() <= WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        if (getLogLevel() <= WARN) {
            Log.w(tag, String.valueOf(msg), t);
        }
    }
}
