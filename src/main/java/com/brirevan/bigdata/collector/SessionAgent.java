/*
 * Keeps one static session id that is built on first read, replaced by refreshSessionId, and
 * cleared by clean so that the next read builds a new one.
 */
package com.brirevan.bigdata.collector;

import app.util.AppLog;
import app.util.Logger;

import android.text.TextUtils;

import com.brirevan.bigdata.common.constants.Constants;
import com.brirevan.bigdata.common.utils.SystemUtils;

/**
 * 大数据中done用以判断事件所属session
 */
public class SessionAgent {

    private static final String TAG = "SessionAgent";

    private static String mSessionId;

    public static void refreshSessionId() {
        if (Constants.isDebug) {
            AppLog.logger.log(Logger.Level.Verbose, "SessionAgent", "refresh session Id", null);
        }
        // The id is the current millisecond time, an underscore, then the SystemUtils UUID.
        mSessionId = System.currentTimeMillis() + "_" + SystemUtils.getUUID();
    }

    private SessionAgent() {
    }

    public static void clean() {
        if (Constants.isDebug) {
            Logger.info("life", "清除sessionId");
        }
        mSessionId = null;
    }

    public static String getSessionId() {
        // A null id after clean(), or an empty one, is rebuilt here, so callers never get null.
        if (TextUtils.isEmpty(mSessionId)) {
            refreshSessionId();
        }
        return mSessionId;
    }
}
