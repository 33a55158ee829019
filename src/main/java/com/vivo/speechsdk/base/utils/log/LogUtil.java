/*
 * Routes all SDK logging through one static Logger and prefixes every tag with "_V_Speech_", so a
 * tag "NetworkUtil" is logged as "_V_Speech_NetworkUtil". Calls before init go to a DebugLogger;
 * init swaps in an XLogger once.
 */
package com.vivo.speechsdk.base.utils.log;

import android.app.Application;

/** LogUtil 将记录log封装， 实际实现由Logger完成
 *  通过{@link #init(Application, int, String, boolean)} 方法初始化
 */

public class LogUtil {

    private static final String TAG = "_V_Speech_";
    private static Logger logger = new DebugLogger();
    private static boolean hasInit;

    public static void d(String tag, String msg) {
        logger.d(TAG + tag, msg);
    }

    public static void destroy() {
        if(hasInit) {
            logger.destroy();
            // Flipping hasInit back to false lets a later init create a fresh XLogger; until then,
            // logger still points at the destroyed one.
            hasInit = !hasInit;
        }
    }

    public static void e(String tag, String msg) {
        logger.e(TAG + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        logger.e(TAG + tag, msg, e);
    }

    public static void i(String tag, String msg) {
        logger.i(TAG + tag, msg);
    }

    /**
     * 初始化log日志记录
     */
    public static void init(Application application,int logLevel, String logPath, boolean printCatLog) {
        if (!hasInit) {
            logger = new XLogger(application, logPath, logLevel, printCatLog);
            hasInit = !hasInit;
        }
    }

    /**
     * 日志级别是否为DEBUG
     */
    public static boolean isPrivateLog() {
        // An exact match, so a VERBOSE level still returns false even though it logs more.
        return logger.getLogLevel() == Logger.DEBUG;
    }

    public static void v(String tag, String msg) {
        logger.v(TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        logger.w(TAG + tag, msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        logger.w(TAG + tag, msg, e);
    }

}
