/*
 * Logger that filters by level, can echo to logcat, and appends every accepted line to a per-day
 * file. Each public level method calls log, which checks the level and does the logcat output. log
 * then calls writeFile, which holds the object lock while it rotates, writes and flushes. The
 * writer, its day, the failure flag and the destroyed flag are all guarded by that lock.
 */
package com.vivo.speechsdk.base.utils.log;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's configured logger. Messages below logLevel are dropped; the rest are appended to a
 * daily file "speechsdk_yyyyMMdd.log" in logPath and, with printCatLog, also printed to logcat. If
 * the file cannot be opened, file output stops and logcat output goes on.
 */
public class XLogger extends Logger {

    private static final String TAG = "XLogger";

    private final boolean mPrintCatLog;
    /**
     * SimpleDateFormat is not thread-safe, so both formatters are used only inside the
     * synchronized writeFile.
     */
    private final SimpleDateFormat mLineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat mFileDay = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private Writer mWriter;
    private String mWriterDay;
    /**
     * Set on the first IOException and never cleared, so a single failure turns file output off
     * for the rest of this logger's life.
     */
    private boolean mFileFailed;
    private boolean mDestroyed;

    public XLogger(Application application, String logPath, int logLevel, boolean printCatLog) {
        super(logPath, logLevel);
        mPrintCatLog = printCatLog;
    }

    private void log(int priority, String level, String tag, String msg, Throwable t) {
        if (priority < getLogLevel()) {
            return;
        }
        String text = String.valueOf(msg);
        if (mPrintCatLog) {
            if (t != null) {
                Log.println(priority, tag, text + '\n' + Log.getStackTraceString(t));
            } else {
                Log.println(priority, tag, text);
            }
        }
        writeFile(level, tag, text, t);
    }

    private synchronized void writeFile(String level, String tag, String msg, Throwable t) {
        if (mFileFailed || mDestroyed || getLogPath() == null) {
            return;
        }
        Date now = new Date();
        try {
            String day = mFileDay.format(now);
            // The writer is reopened when none is open or when the date has changed. A message at
            // 00:00:01 that follows one at 23:59:59 therefore closes the old file and starts the
            // next day's file.
            if (mWriter == null || !day.equals(mWriterDay)) {
                closeWriter();
                File dir = new File(getLogPath());
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // Opened in append mode, so a restart on the same day continues the existing file
                // instead of truncating it.
                mWriter = new FileWriter(new File(dir, "speechsdk_" + day + ".log"), true);
                mWriterDay = day;
            }
            StringBuilder line = new StringBuilder().append(mLineTime.format(now)).append(' ')
                    .append(level).append('/').append(tag).append(": ").append(msg).append('\n');
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            mWriter.write(line.toString());
            mWriter.flush();
        } catch (IOException e) {
            // Any I/O failure ends here, including a directory that mkdirs could not create. The
            // warning goes straight to Log so it cannot recurse into this logger.
            mFileFailed = true;
            closeWriter();
            Log.w(TAG, "log file disabled: " + e);
        }
    }

    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
                // nothing left to do with a writer that cannot close
            }
            mWriter = null;
        }
    }

    @Override
    public void d(String tag, String msg) {
        log(DEBUG, "D", tag, msg, null);
    }

    @Override
    public synchronized void destroy() {
        // Set under the lock before the writer closes, so a writeFile waiting on the lock sees the
        // flag and does not reopen the file.
        mDestroyed = true;
        closeWriter();
    }

    @Override
    public void e(String tag, String msg) {
        log(ERROR, "E", tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        log(ERROR, "E", tag, msg, t);
    }

    @Override
    public void i(String tag, String msg) {
        log(INFO, "I", tag, msg, null);
    }

    @Override
    public void v(String tag, String msg) {
        log(VERBOSE, "V", tag, msg, null);
    }

    @Override
    public void w(String tag, String msg) {
        log(WARN, "W", tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        log(WARN, "W", tag, msg, t);
    }
}
