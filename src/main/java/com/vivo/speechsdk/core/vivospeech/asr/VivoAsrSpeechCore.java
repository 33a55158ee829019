/*
 * Holds process-wide SDK state in static fields. init copies the device, app and credential
 * strings and switches, resolves a user id, starts the VAD and Opus modules when enabled and sets
 * WebSocket connection options; the getters then serve these values to the rest of the SDK. init
 * returns 0 on success or an error code, and sets hasInit only on full success, so a failed call
 * can be retried while a successful one makes later calls return 0 with no effect. Directory
 * getters build paths from SDK_LOG_DIR and the stored package name.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.base.utils.security.HmacMD5;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.vivospeech.asr.audio.opus.Opus;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadCheck;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class VivoAsrSpeechCore {

    private static final String TAG = "VivoAsrSpeechCore";

    /**
     * Evaluated once at class load; every directory getter below appends the package name and a
     * subfolder to this root.
     */
    public static final String SDK_LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "vivoSpeechSdk";

    private static Context applicationContext;

    /**
     * Shared pool returned by getThreadPoolExecutor; it is taken at class load and not replaced
     * anywhere in this class.
     */
    private static volatile ThreadPoolExecutor executor = DefaultThreadCachePool.getInstance();

    private static volatile boolean hasInit = false;

    private static String imei = "";
    private static String userId = "";
    private static String location = "";
    private static String model = "";
    private static String sysVer = "";
    private static String appVer = "";
    private static String product = "";
    /**
     * Unlike the other strings this one has no initial value, so getAnVer returns null until init
     * assigns it.
     */
    private static String anVer;
    private static String pkg = "";
    private static String appId = "";
    private static String apiKey = "";
    private static String vadMode = "";
    private static boolean vadModuleEnable = true;
    private static boolean opusModuleEnable = true;
    private static boolean debugMode = false;

    private VivoAsrSpeechCore() {
    }

    public static int init(
            Context context,
            String imei,
            String model,
            String sysVer,
            String appVer,
            String product,
            String anVer,
            String pkg,
            String appId,
            String apiKey,
            String userId,
            String location,
            long connKeepTime,
            boolean vadModuleEnable,
            boolean opusModuleEnable,
            boolean debugMode,
            String vadMode) {

        // A repeat call after success returns 0 and ignores every new argument, including a
        // different userId or connKeepTime.
        if (hasInit) {
            return 0;
        }

        int errCode = 0;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        } else {
            // Without a context nothing is stored, the failure is reported to DataTracker with
            // engine type 1, and 20101 is returned.
            errCode = 20101;
            dataTrackSdkFailed(1, errCode);
            return errCode;
        }

        // These assignments happen before the VAD step, so if VAD later fails the getters already
        // return the new values while isInit stays false.
        VivoAsrSpeechCore.imei = imei;
        VivoAsrSpeechCore.model = model;
        VivoAsrSpeechCore.sysVer = sysVer;
        VivoAsrSpeechCore.appVer = appVer;
        VivoAsrSpeechCore.product = product;
        VivoAsrSpeechCore.anVer = anVer;

        VivoAsrSpeechCore.pkg = pkg;
        VivoAsrSpeechCore.appId = appId;
        VivoAsrSpeechCore.apiKey = apiKey;
        VivoAsrSpeechCore.userId = userId;
        VivoAsrSpeechCore.location = location;
        VivoAsrSpeechCore.vadModuleEnable = vadModuleEnable;
        VivoAsrSpeechCore.opusModuleEnable = opusModuleEnable;
        VivoAsrSpeechCore.debugMode = debugMode;
        VivoAsrSpeechCore.vadMode = vadMode;

        // User id resolution: an empty argument falls back to the id saved in SharedPrefsUtil,
        // while a non-empty one overwrites the saved id. Example: passing "" on a device that
        // saved "u1" earlier yields "u1".
        if (TextUtils.isEmpty(userId)) {
            VivoAsrSpeechCore.userId = SharedPrefsUtil.getInstance().getUserId();
        } else {
            SharedPrefsUtil.getInstance().setUserId(VivoAsrSpeechCore.userId);
        }
        LogUtil.i(TAG, "userId: " + VivoAsrSpeechCore.userId);

        // Only when neither the argument nor storage gives an id is one derived as an HMAC-MD5 of
        // imei and saved, so later runs read it back instead of computing it again.
        if (TextUtils.isEmpty(VivoAsrSpeechCore.userId)) {
            VivoAsrSpeechCore.userId = HmacMD5.hmacMD5(VivoAsrSpeechCore.imei);
            LogUtil.i(TAG, "userId: " + VivoAsrSpeechCore.userId);
            SharedPrefsUtil.getInstance().setUserId(VivoAsrSpeechCore.userId);
        }

        if (vadModuleEnable) {
            long st = SystemClock.elapsedRealtime();
            // VadCheck gets vadMode when it is set and appId otherwise; for example vadMode ""
            // with appId "a" passes "a".
            boolean initSuccess = VadCheck.init(TextUtils.isEmpty(vadMode) ? appId : vadMode);
            LogUtil.d(TAG, "VadCheck.init spent time: " + (SystemClock.elapsedRealtime() - st) + " init: " + initSuccess);
            if (!initSuccess) {
                LogUtil.d(TAG, "vad引擎初始化失败");
                // VAD failure returns 20010 before the Opus and connection steps run, leaving
                // hasInit false.
                errCode = 20010;
                dataTrackSdkFailed(1, errCode);

                return errCode;
            }
        }

        if (opusModuleEnable) {
            long st = SystemClock.elapsedRealtime();
            Opus.init();
            LogUtil.d(TAG, "Opus.init spent time: " + (SystemClock.elapsedRealtime() - st));
        }

        // A zero connKeepTime leaves OkHttpWsUtils untouched; any other value is passed to
        // setConnPoolConnKeepTime after setConnPoolEnable(false).
        if (connKeepTime != 0) {
            OkHttpWsUtils.getInstance().setConnPoolEnable(false);
            OkHttpWsUtils.getInstance().setConnPoolConnKeepTime(connKeepTime);
        }

        // Set last, so isInit reports true only after every enabled module has started.
        hasInit = true;
        LogUtil.d(TAG, "VivoSpeechCore 初始化成功");
        return errCode;
    }

    /**
     * Builds a two-entry map, enginetype and errmsg, holding the numbers as text, and uploads it
     * under a fixed event name.
     */
    private static void dataTrackSdkFailed(int enginetype,int errorcode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("enginetype", String.valueOf(enginetype));
        params.put("errmsg", String.valueOf(errorcode));
        DataTracker.getInstance().upload("S33|10002", params);
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static boolean isInit() {
        return hasInit;
    }

    public static String getImei() {
        return imei;
    }

    public static String getLocation() {
        return location;
    }

    public static String getModel() {
        return model;
    }

    public static String getSysVer() {
        return sysVer;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getProduct() {
        return product;
    }

    public static String getAnVer() {
        return anVer;
    }

    public static String getPkg() {
        return pkg;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static boolean getVadModuleEnable() {
        return vadModuleEnable;
    }

    public static boolean getOpusModuleEnable() {
        return opusModuleEnable;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * With pkg p the result is SDK_LOG_DIR/p/log; the asr, pcm and opus getters below differ only
     * in the last segment.
     */
    public static String getSdkLogDir() {
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "log";
    }

    public static String getVivoAsrLogDir() {
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "asr";
    }

    public static ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    public static String getPcmFileCacheDir() {
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "pcm";
    }

    public static String getOpusFileCacheDir() {
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "opus";
    }

    /**
     * Version values come from this module's generated BuildConfig constants.
     */
    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
